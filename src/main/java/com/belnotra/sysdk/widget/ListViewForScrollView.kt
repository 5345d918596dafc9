package com.belnotra.sysdk.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * ListView placed inside a ScrollView: it measures every row so the whole list is laid out and the
 * outer ScrollView does the scrolling.
 */
class ListViewForScrollView : ListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The top two bits of a MeasureSpec hold the mode, so the size must fit in 30 bits.
        // Int.MAX_VALUE shr 2 is 536870911. With AT_MOST and this size, every row is measured and
        // none are recycled.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
