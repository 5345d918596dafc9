package com.belnotra.sysdk.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.utils.ResourceUtils

/**
 * One recharge amount choice: the amount and, when the denomination has a discount, a "n折" tag.
 * Selected is blue with white text, unselected is light grey with dark text.
 */
class PlatCoinAmountSelectView : LinearLayout {

    private val mTvAmount: TextView
    private val mTvDiscount: TextView

    /**
     * Delegates, so both ways of creating the view build the same children.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        mTvAmount = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
        }
        mTvDiscount = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setBackgroundResource(ResourceUtils.getDrawableId(context, "mw_shape_amount_discount"))
            visibility = View.GONE
        }
        addView(mTvAmount, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(mTvDiscount, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The unselected look is set up front, so the background and text colour are right before
        // the first bind.
        setSelect(false)
    }

    fun setSelect(selected: Boolean) {
        isSelected = selected
        setBackgroundResource(
            ResourceUtils.getDrawableId(
                context,
                if (selected) "mw_shape_amount_select_on" else "mw_shape_amount_select_off"
            )
        )
        // The discount tag stays white in both states. Only the amount text changes colour.
        mTvAmount.setTextColor(if (selected) Color.WHITE else Color.parseColor("#333333"))
    }

    fun setAmount(amount: String) {
        mTvAmount.text = "${amount}元"
    }

    /**
     * discount is in 折 (e.g. 9.5 means 95%); 0 or less means no discount and hides the tag.
     */
    fun setDiscount(discount: Float) {
        // 0, a negative value or NaN all fail this test and hide the tag.
        if (discount > 0) {
            // A whole number drops the decimals: 9.0 shows "9折" and 9.5 shows "9.5折".
            mTvDiscount.text = "${if (discount % 1 == 0f) discount.toInt().toString() else discount.toString()}折"
            mTvDiscount.visibility = View.VISIBLE
        } else {
            mTvDiscount.visibility = View.GONE
        }
    }
}
