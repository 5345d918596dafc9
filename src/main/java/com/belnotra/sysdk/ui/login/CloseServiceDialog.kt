/*
 * Shows a notice that cannot be cancelled, saying the game has stopped operating, and offers two
 * ways out: close the game or open the assistant app. initView adapts the shared notice layout: it
 * shows the right-hand title button, centres the content and sets the title and button texts.
 * initListener wires both buttons and fills the content with a message whose call-to-action
 * segment is coloured from the mw_blue resource. Closing finishes the host activity, then uses the
 * registered exit-game callback if there is one and falls back to the SDK's own exit. If the
 * assistant package is missing, a confirm dialog offers to download it through the box URL.
 */
package com.belnotra.sysdk.ui.login

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.SpannableStringUtils
import com.belnotra.sysdk.widget.CommonDialog

class CloseServiceDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_custom_notice"
    /**
     * Reports the dialog to BaseDialog as not cancelable, leaving the two buttons as the intended
     * ways out.
     */
    override fun getCancelAble(): Boolean = false

    override fun initView() {
        findView<TextView>("mw_tv_right_title").visible()
        (findView<TextView>("mw_tv_content")).gravity = Gravity.CENTER
        (findView<TextView>("mw_tv_title")).text = "温馨提示"
        (findView<TextView>("mw_tv_dismiss")).text = "前往魔玩助手"
    }

    override fun initListener() {
        // The activity is finished first, so the game's exit handler runs while its activity is
        // already finishing.
        setClickListener("mw_tv_right_title") {
            mActivity.finish()
            if (CallbackManager.getInstance().exitGameCallback != null) {
                CallbackManager.getInstance().exitGameCallback?.onExitGame()
            } else {
                AppUtils.exitGame()
            }
        }
        setClickListener("mw_tv_dismiss") {
            // If the package is installed, it is started with the flagged launch intent. Otherwise
            // the download prompt is shown.
            if(AppUtils.checkAppInstalled(mActivity,Constant.MWZS_PACKAGE_NAME)){
                val launchIntent = mActivity.packageManager.getLaunchIntentForPackage(Constant.MWZS_PACKAGE_NAME)
                // Tells the assistant app it was opened from a closed-service game
                launchIntent.putExtra("is_from_bt_close_service",true)
                mActivity.startActivity(launchIntent)
                AppUtils.launchApp(mActivity,Constant.MWZS_PACKAGE_NAME)
            } else{
                showDownloadMwzsDialog("安装魔玩助手APP<br>体验海量精品游戏<br>是否前去下载？"){ _, dialog ->
                    dialog.dismissAllowingStateLoss()
                    AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().getBox_url())
                }
            }
        }
        (findView<TextView>("mw_tv_content")).text =
            SpannableStringUtils.getBuilder("相识的时间总是短暂且美好！\n该游戏已停止运营！\n点击下方")
                .append("【前往魔玩助手】")
                .setForegroundColor(
                    ContextCompat.getColor(
                        mActivity,
                        ResourceUtils.getColorId(mActivity, "mw_blue")
                    )
                )
                .append("体验更多精品游戏！")
                .create()
    }

    override fun initData() {
    }

    /**
     * Wraps DialogUtils.showCommonDialog with a fixed title and a download confirm label.
     * confirmListener receives the clicked view and the dialog, and must dismiss the dialog
     * itself.
     */
    fun showDownloadMwzsDialog(msg: String, confirmListener: ((TextView, CommonDialog) -> Unit)){
        DialogUtils.showCommonDialog(mActivity,"温馨提示",msg, confirmText = "下载APP", confirmListener = confirmListener)
    }
}
