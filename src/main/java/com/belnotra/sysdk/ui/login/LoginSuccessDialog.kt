/*
 * Shows the current user's name in a small dialog placed near the top of the screen, with its own
 * window animation. The dialog cannot be cancelled by the user and closes itself 2000 ms after
 * initData runs. Closing it through dismissAllowingStateLoss always goes on to show the small
 * username dialog.
 */
package com.belnotra.sysdk.ui.login

import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import android.widget.TextView

class LoginSuccessDialog : BaseDialog() {

    /**
     * Never reassigned, so getCancelAble always reports false.
     */
    private var cancelAble = false

    override fun getDialogWidth(): Int {
        // The 180 dp width is converted to pixels for the current screen density.
        return ScreenUtils.dp2px(ContextProvider.context, 180f)
    }

    override fun getCancelAble(): Boolean {
        return cancelAble
    }

    override fun getLayoutName(): String {
        return "mw_login_success"
    }


    override fun initView() {
        val tvUsername: TextView = findView("mw_tv_username")
        tvUsername.text = UserHelper.getUserInfo()?.username
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.run {
            setWindowAnimations(ResourceUtils.getStyleId(mActivity,  "mw_style_login_success"))
            val wlp: WindowManager.LayoutParams = attributes
            wlp.gravity = Gravity.TOP
            // The vertical offset is 5% of the screen height, for example a 2000 px screen gives y
            // = 100.
            wlp.y = (ScreenUtils.getScreenHeight(mActivity) * 0.05f).toInt()
            attributes = wlp
        }
    }

    override fun initListener() {

    }

    override fun initData() {
        // The no-argument Handler posts to the looper of the calling thread, and the delayed
        // dismiss runs on that thread.
        Handler().postDelayed(
            {
                dismissAllowingStateLoss()
            }, 2000
        )
    }

    /**
     * The timed close goes through this override, so it also triggers the follow-up dialog.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        DialogUtils.showSmallUsernameDialog(mActivity)
    }

}
