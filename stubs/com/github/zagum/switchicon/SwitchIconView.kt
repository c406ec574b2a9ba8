// Stand-in for the SwitchIcon view library, which the registries here do not serve: an icon with
// an on and an off state, shown dimmed while off. It starts off.
package com.github.zagum.switchicon

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SwitchIconView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    /** Whether the icon is on. */
    var isIconEnabled = false
        /**
         * The setter is private here, while the library also lets callers set the state directly.
         */
        private set

    init {
        alpha = OFF_ALPHA
    }

    /** Switches the state. */
    fun switchState() {
        isIconEnabled = !isIconEnabled
        alpha = if (isIconEnabled) 1f else OFF_ALPHA
    }

    private companion object {
        const val OFF_ALPHA = 0.5f
    }
}
