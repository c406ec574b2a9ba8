/*
 * Makes a RecyclerView scroll without end by wrapping every position modulo itemCount. A layout
 * pass keeps the first child's position and offset, or takes a requested position at offset 0. It
 * then scraps all views, places that one item, and lets fill grow the run both ways. Scrolling
 * shifts every child and calls fill again. All geometry goes through startOf and endOf, which
 * measure from the start edge along the layout direction, so reverse layout flips coordinates only
 * in add and startOf.
 */
package com.alvato.flashlight.common.looping

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the adapter's items out one after another from the start edge along [orientation] (from
 * the end edge when [reverseLayout]), the first item following the last without end, so that the
 * list scrolls without end both ways. [scrollToPosition] puts that item at the start edge.
 */
class LoopingLayoutManager(
    context: Context,
    private val orientation: Int,
    private val reverseLayout: Boolean
) : RecyclerView.LayoutManager() {

    /**
     * Set by scrollToPosition and used once by the next onLayoutChildren; NO_POSITION means keep
     * the current first child.
     */
    private var pendingPosition = RecyclerView.NO_POSITION

    private val horizontal get() = orientation == RecyclerView.HORIZONTAL

    /**
     * The length of the visible span along the scroll axis; fill covers exactly [0, extent).
     */
    private val extent get() = if (horizontal) width else height

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun canScrollHorizontally() = horizontal

    override fun canScrollVertically() = !horizontal

    /**
     * Only records the position; the jump happens in the layout pass that requestLayout triggers.
     */
    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        // The first child stays where it is, unless a position was asked for.
        val first = getChildAt(0)?.takeIf { pendingPosition == RecyclerView.NO_POSITION }
        // With itemCount 5, scrollToPosition(12) anchors position 2. With no children and no
        // request, NO_POSITION (-1) is clamped to 0.
        val anchor = first?.let { getPosition(it) } ?: (pendingPosition.coerceAtLeast(0) % itemCount)
        // Keeps the first child's leading edge in place, so a relayout such as an adapter change
        // does not jump.
        val offset = first?.let { startOf(it) } ?: 0
        // Cleared before laying out, so a request applies to one pass only.
        pendingPosition = RecyclerView.NO_POSITION
        // Scrapped views are handed back first by getViewForPosition, so relayout can reuse them
        // rather than inflate new ones.
        detachAndScrapAttachedViews(recycler)
        // Placing the anchor first gives fill a child to grow from; its !! calls depend on this,
        // and itemCount > 0 guarantees it.
        add(recycler, anchor, offset, false)
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler)

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        if (childCount == 0) {
            return 0
        }
        if (horizontal) offsetChildrenHorizontal(-delta) else offsetChildrenVertical(-delta)
        fill(recycler)
        // Reports the whole delta as consumed, since the ring has no edge to stop at; scrolling
        // with no children consumes nothing.
        return delta
    }

    /** Adds items after the last and before the first until the space is full, and recycles the ones out of sight. */
    private fun fill(recycler: RecyclerView.Recycler) {
        var last = getChildAt(childCount - 1)!!
        // Take extent 1000, items 300 long and the first at 0: items are added at 300, 600 and
        // 900, and the loop stops at end 1200.
        while (endOf(last) < extent) {
            add(recycler, (getPosition(last) + 1) % itemCount, endOf(last), false)
            last = getChildAt(childCount - 1)!!
        }
        var first = getChildAt(0)!!
        while (startOf(first) > 0) {
            // Wraps backwards: before position 0 comes itemCount - 1.
            add(recycler, (getPosition(first) - 1 + itemCount) % itemCount, startOf(first), true)
            first = getChildAt(0)!!
        }
        // Goes from the last index down, so removing a child never shifts one not yet visited.
        // childCount > 1 keeps at least one child as the anchor for the next fill or scroll.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)!!
            if (childCount > 1 && (endOf(child) <= 0 || startOf(child) >= extent)) {
                removeAndRecycleView(child, recycler)
            }
        }
    }

    /** Adds the item at [position] with its leading edge at [edge], or its trailing edge there when [before]. */
    private fun add(recycler: RecyclerView.Recycler, position: Int, edge: Int, before: Boolean) {
        val view = recycler.getViewForPosition(position)
        // Inserting at index 0 keeps child order equal to on-screen order, so getChildAt(0) is
        // always the first item and the last index the last.
        if (before) addView(view, 0) else addView(view)
        measureChildWithMargins(view, 0, 0)
        val size = sizeOf(view)
        // When prepending, edge is the trailing edge, so the item starts size earlier.
        val start = if (before) edge - size else edge
        // Reverse layout measures from the far edge: with extent 1000, start 0 and size 300, the
        // raw coordinate is 700.
        val low = if (reverseLayout) extent - start - size else start
        if (horizontal) {
            // The cross axis is pinned at 0 with the item's measured size.
            layoutDecorated(view, low, 0, low + size, getDecoratedMeasuredHeight(view))
        } else {
            layoutDecorated(view, 0, low, getDecoratedMeasuredWidth(view), low + size)
        }
    }

    private fun sizeOf(view: View) =
        if (horizontal) getDecoratedMeasuredWidth(view) else getDecoratedMeasuredHeight(view)

    /** How far the view's leading edge lies from the start edge, along the layout direction. */
    private fun startOf(view: View): Int {
        val low = if (horizontal) getDecoratedLeft(view) else getDecoratedTop(view)
        // The inverse of the mapping in add: raw 700, size 300 and extent 1000 give 0.
        return if (reverseLayout) extent - low - sizeOf(view) else low
    }

    private fun endOf(view: View) = startOf(view) + sizeOf(view)
}
