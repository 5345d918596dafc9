/*
 * Lets the normal WebView measuring run first, then clips only the height to the cap.
 */
package com.belnotra.sysdk.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView whose measured height is capped by setMaxHeight; 0 (the default) means no cap.
 */
class MaxHeightWebView : WebView {

    private var mMaxHeight = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * requestLayout makes a new cap take effect on the next measure pass.
     */
    fun setMaxHeight(maxHeight: Int) {
        mMaxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The cap only shrinks: with a cap of 300, a measured 500 becomes 300 while 200 stays 200.
        // The measured width is kept.
        if (mMaxHeight > 0 && measuredHeight > mMaxHeight) {
            setMeasuredDimension(measuredWidth, mMaxHeight)
        }
    }
}
