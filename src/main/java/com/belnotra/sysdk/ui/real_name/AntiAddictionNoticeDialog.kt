/*
 * Shows a notice dialog whose two text fields are filled from Config.initEntity's duration and
 * recharge limit notes; its confirm view only dismisses it.
 */
package com.belnotra.sysdk.ui.real_name

import android.widget.TextView

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog

class AntiAddictionNoticeDialog : BaseDialog() {
    private val styleName = "mw_style_dialog_custom"

    companion object {
        @JvmStatic
        fun newInstance() = AntiAddictionNoticeDialog()
    }

    override fun initData() {

    }

    override fun getDialogHeight(): Int {
        // When SCREEN_TYPE is 1 the height is 85% of the screen width (a width of 1080 gives 918);
        // any other value gives half the screen height.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenWidth() * 0.85f).toInt()
        } else {
            (SdkConstants.getScreenHeight() * 0.5f).toInt()
        }
    }

    override fun getStyleName(): String {
        return styleName
    }

    override fun getLayoutName(): String {
        return "mw_anti_addiction_notice"
    }

    override fun initView() {
        // If initEntity is null, both fields get null text and show empty.
        findView<TextView>("mw_tv_play_time_content").text = Config.initEntity?.duration_limit_note
        findView<TextView>("mw_tv_pay_content").text = Config.initEntity?.recharge_limit_note
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") {
            dismissAllowingStateLoss()
        }
    }
}
