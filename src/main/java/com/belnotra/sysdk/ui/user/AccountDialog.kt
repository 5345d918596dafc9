/*
 * Shows the account panel, styling its rows from the stored user info and Constant.HAS_SET_PWD
 * when the view is created. Each row click goes to another dialog through DialogUtils, and most of
 * them dismiss this one. Back returns to the float home dialog. The app row launches an installed
 * package or falls back to a web page.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils

class AccountDialog : BaseDialog() {
    override fun getLayoutName(): String {
        return "mw_float_account"
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Without a set password, the tip changes to a setup prompt, and the modify-password row
        // opens the by-mobile flow instead.
        if (!Constant.HAS_SET_PWD) {
            findView<TextView>("mw_tv_modify_pwd_tips").text = "去设置"
        }

        findView<TextView>("mw_tv_version").text = "v8.2.080418"
        // 绑定手机
        val tvBindMobileTips = findView<TextView>("mw_tv_bind_mobile_tips")
        val mobile = UserHelper.getUserInfo()?.mobile ?: ""
        if (mobile.isNotEmpty()) {
            // Keeps the first three characters and everything from index 7 on, so 12345678901
            // becomes 123****8901.
            tvBindMobileTips.text = "${mobile.substring(0, 3)}****${mobile.substring(7, mobile.length)}"
        } else {
            tvBindMobileTips.text = "去绑定"
        }
        // A bound mobile is shown in grey, and an unbound one in orange.
        val mobileColorId = if (mobile.isNotEmpty()) {
            ResourceUtils.getColorId(mActivity, "mw_BDBDBD")
        } else {
            ResourceUtils.getColorId(mActivity, "mw_orange")
        }
        tvBindMobileTips.setTextColor(ContextCompat.getColor(mActivity, mobileColorId))
        // 实名认证
        val tvRealName = findView<TextView>("mw_tv_real_name_tips")
        // Status values 0, 1 and 2 each get their own label; null user info or any other value
        // falls through to the prompt label.
        tvRealName.text = when (UserHelper.getUserInfo()?.real_name_status) {
            0 -> "已认证"
            1 -> "认证中"
            2 -> "认证失败"
            else -> "去认证"
        }
        val realNameColorId = ResourceUtils.getColorId(
            mActivity, if (UserHelper.getUserInfo()?.isRealName() == true ||
                UserHelper.getUserInfo()?.isRealNaming() == true
            ) {
                "mw_BDBDBD"
            } else {
                "mw_orange"
            }
        )
        tvRealName.setTextColor(ContextCompat.getColor(mActivity, realNameColorId))
        // The arrow is hidden for the same states that get grey text, so only rows that still need
        // action show it.
        val arrowIcon = if (UserHelper.getUserInfo()?.isRealName() == true ||
            UserHelper.getUserInfo()?.isRealNaming() == true
        ) {
            null
        } else {
            ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_right"))
        }
        tvRealName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowIcon, null)
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_app") {
            launchApp()
        }
        setClickListener("mw_ll_pay_list") {
            DialogUtils.showPayListDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_cancel_account") {
            FloatAccountSafeDialog().show(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_bind_mobile") {
            // With no mobile this opens the binding dialog; otherwise it opens the verify-code
            // dialog.
            if (UserHelper.getUserInfo()?.mobile.isNullOrEmpty()) {
                DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_ACCOUNT)
            } else {
                DialogUtils.showVerifyCodeDialog(mActivity)
            }
            dismissAllowingStateLoss()
        }
        // This is checked once, when listeners are set, so for an already verified user the row
        // gets no click listener at all.
        if (UserHelper.getUserInfo()?.isRealName() != true) {
            setClickListener("mw_ll_real_name") {
                // A pending verification only shows a toast and leaves this dialog open.
                if (UserHelper.getUserInfo()?.isRealNaming() == true) {
                    showToast("实名认证中，请耐心等待结果")
                } else {
                    dismissAllowingStateLoss()
                    DialogUtils.showRealNameDialog(
                        mActivity, SmallUsername(UserHelper.getSmallUserInfo()?.app_uid ?: "",
                            UserHelper.getSmallUserInfo()?.username ?: ""),
                        RealNameDialog.FROM_FLOAT_ACCOUNT)
                }
            }
        }
        setClickListener("ll_tv_modify_pwd") {
            if (!Constant.HAS_SET_PWD) {
                DialogUtils.showModifyPwdByMobileDialog(mActivity)
            } else {
                DialogUtils.showModifyPwdDialog(mActivity)
            }
            dismissAllowingStateLoss()
        }
    }

    private fun launchApp() {
        val packageName = if (Config.IS_TO_MWSY) {
            Constant.MWSY_PACKAGE_NAME
        } else {
            Constant.MWZS_PACKAGE_NAME
        }
        // The package comes from Config.IS_TO_MWSY; when that package is not installed, the
        // box_url web page opens instead.
        if (AppUtils.checkAppInstalled(mActivity, packageName)) {
            AppUtils.launchApp(mActivity, packageName)
        } else {
            AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
        }
    }


    override fun initData() {

    }

    override fun onBackPressed() {
        // The home dialog is shown before the base back handling runs.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
