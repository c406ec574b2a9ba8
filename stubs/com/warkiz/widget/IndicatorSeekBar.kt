// Stand-in for the IndicatorSeekBar view library, which the registries here do not serve: a plain
// SeekBar that reports each move of its value, and the start and end of a drag, to its listener.
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class IndicatorSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {
    fun setOnSeekChangeListener(listener: OnSeekChangeListener) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            // fromUser is dropped here, though the library's SeekParams carries it.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                listener.onSeeking(SeekParams(progress))

            override fun onStartTrackingTouch(seekBar: SeekBar) = listener.onStartTrackingTouch(this@IndicatorSeekBar)

            override fun onStopTrackingTouch(seekBar: SeekBar) = listener.onStopTrackingTouch(this@IndicatorSeekBar)
        })
    }
}

interface OnSeekChangeListener {
    /** The value moved. */
    fun onSeeking(seekParams: SeekParams)

    /** A drag started. */
    fun onStartTrackingTouch(seekBar: IndicatorSeekBar)

    /** A drag ended. */
    fun onStopTrackingTouch(seekBar: IndicatorSeekBar)
}

/** [progress] is the current value. */
class SeekParams(val progress: Int)
