/*
 * Asks the player to confirm leaving the game while promoting one of two companion apps.
 * Config.IS_TO_MWSY picks both the banner image and the package to open. Tapping the banner opens
 * the chosen app if it is installed, or the box URL in a browser otherwise; cancel only dismisses.
 * Confirming calls exitGame: for a logged-in user it first reports the session offline and exits
 * from the success block, while without a user it exits at once. Both paths prefer the exit-game
 * callback over AppUtils.exitGame.
 */
package com.belnotra.sysdk.ui.login

import android.annotation.SuppressLint
import android.widget.ImageView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils

class ExitGameDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_exit_game"
    /**
     * The fixed 340dp width is converted to pixels for the current screen density.
     */
    override fun getDialogWidth(): Int = ScreenUtils.dp2px(mActivity, 340F)

    @SuppressLint("CheckResult")
    override fun initView() {
        findView<ImageView>("mw_iv_content").setImageResource(
            ResourceUtils.getDrawableId(
                mActivity, if (Config.IS_TO_MWSY) "mw_bg_exit_game_sy" else "mw_bg_exit_game_zs"
            )
        )
    }

    override fun initListener() {
        setClickListener("mw_iv_content") {
            // The same flag chooses the package here and in launchApp, so the install check and
            // the launch target the same app.
            if (AppUtils.checkAppInstalled(
                    mActivity, if (Config.IS_TO_MWSY) Constant.MWSY_PACKAGE_NAME else Constant.MWZS_PACKAGE_NAME
                )
            ) {
                AppUtils.launchApp(
                    mActivity,
                    if (Config.IS_TO_MWSY) Constant.MWSY_PACKAGE_NAME else Constant.MWZS_PACKAGE_NAME
                )
            } else {
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().getBox_url())
            }
        }
        setClickListener("mw_tv_exit_game") {
            exitGame()
        }
        setClickListener("mw_tv_cancel") {
            dismissAllowingStateLoss()
        }
    }

    @SuppressLint("CheckResult")
    private fun exitGame() {
        // The offline report needs the uid and token of a logged-in user, so it is skipped when
        // there is no user info.
        if (UserHelper.getUserInfo() != null) {
            // Signature over the offline report parameters, salted with the client key
            val sign =
                MD5Util.getMD5("uid=${UserHelper.getUserInfo()?.uid}&app_uid=${UserHelper.getSmallUserInfo()?.app_uid}&token=${UserHelper.getUserInfo()?.token}&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}")
            // Dismissal and exit sit in codeSuccessBlock, so they run only when request reports a
            // success code.
            request(call = RetrofitClient.api.reportOffline(sign = sign), codeSuccessBlock = {
                dismissAllowingStateLoss()
                if (CallbackManager.getInstance().exitGameCallback != null) {
                    CallbackManager.getInstance().exitGameCallback?.onExitGame()
                } else {
                    AppUtils.exitGame()
                }
            })
        } else {
            // The dialog is dismissed before exiting, so it is gone before the exit handler runs.
            dismissAllowingStateLoss()
            if (CallbackManager.getInstance().exitGameCallback != null) {
                CallbackManager.getInstance().exitGameCallback?.onExitGame()
            } else {
                AppUtils.exitGame()
            }
        }

    }

    override fun initData() {
    }
}
