/*
 * Account-security dialog. Its cancel-account entry opens the cancellation dialog and then
 * dismisses itself, while back reopens the account dialog and the dismiss tap only closes.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 账号安全认证
 */
class FloatAccountSafeDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_float_account_safe"

    override fun initView() {}

    override fun initListener() {
        setClickListener("ll_to_cancel_account") {
            DialogUtils.showCancelAccountDialog(mActivity)
            dismissAllowingStateLoss()
        }

        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun onBackPressed() {
        // Reopens the account dialog before the base back handling runs.
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

    override fun initData() {}
}
