/*
 * Reports a page only when the snapped position changes, because selected holds the last position
 * reported; plain scrolling within one page stays silent. The snap view comes from the
 * PagerSnapHelper, and its position from the RecyclerView's current layout manager. A missing
 * layout manager or snap view skips the event.
 */
package com.alvato.flashlight.core.pager

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells [listener] the adapter position of the item that [snapHelper] snaps to, each time it
 * changes while the list scrolls or is laid out ([ScrollMode.NOTIFY_ON_SCROLL]).
 */
class PagerScrollListener(
    private val snapHelper: PagerSnapHelper,
    scrollMode: ScrollMode,
    private val listener: PageSelectListener?
) : RecyclerView.OnScrollListener() {

    enum class ScrollMode { NOTIFY_ON_SCROLL }

    /**
     * Starts at NO_POSITION, so the first snapped item is always reported.
     */
    private var selected = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager ?: return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != selected) {
            selected = position
            listener?.onPageSelected(position)
        }
    }
}
