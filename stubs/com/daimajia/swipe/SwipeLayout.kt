// Stand-in for the SwipeLayout library: open() is a finished swipe, and tells the listeners.
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SwipeLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val listeners = mutableListOf<SwipeListener>()

    fun addSwipeListener(listener: SwipeListener) {
        listeners += listener
    }

    /**
     * Fires both open callbacks at once and moves nothing; the library animates the swipe.
     */
    fun open() {
        listeners.forEach { it.onStartOpen(this); it.onOpen(this) }
    }

    interface SwipeListener {
        fun onStartOpen(layout: SwipeLayout)
        fun onOpen(layout: SwipeLayout)
        fun onStartClose(layout: SwipeLayout)
        fun onClose(layout: SwipeLayout)
        fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int)
        fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float)
    }
}
