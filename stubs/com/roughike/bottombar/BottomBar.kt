// Stand-in for the BottomBar library: one button a tab of an R.xml tabs file (<tab id= title= />);
// selecting another tab tells the listener.
package com.roughike.bottombar

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import org.xmlpull.v1.XmlPullParser

class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: OnTabSelectListener? = null
    private var selectedId = 0

    fun setItems(xmlRes: Int) {
        removeAllViews()
        selectedId = 0
        val parser = resources.getXml(xmlRes)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "tab") continue
            val tabId = parser.getAttributeResourceValue(null, "id", 0)
            addView(Button(context).apply {
                id = tabId
                setText(parser.getAttributeResourceValue(null, "title", 0))
                setOnClickListener { selectTabWithId(tabId) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        // Unlike BottomBar, which calls a new listener at once with the selected tab, this stays
        // silent until a tab changes.
        this.listener = listener
    }

    fun selectTabWithId(tabId: Int) {
        if (tabId == selectedId || findViewById<Button>(tabId) == null) return
        selectedId = tabId
        for (i in 0 until childCount) getChildAt(i).isSelected = getChildAt(i).id == tabId
        listener?.onTabSelected(tabId)
    }
}

fun interface OnTabSelectListener {
    fun onTabSelected(tabId: Int)
}
