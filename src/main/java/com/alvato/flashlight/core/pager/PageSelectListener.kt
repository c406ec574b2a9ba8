/*
 * Receives the adapter position of each newly selected page.
 */
package com.alvato.flashlight.core.pager

interface PageSelectListener {
    fun onPageSelected(pos: Int)
}
