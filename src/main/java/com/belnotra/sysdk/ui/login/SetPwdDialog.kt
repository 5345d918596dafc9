/*
 * Shows a dialog where the user enters and confirms a new password, and can switch each field
 * between shown and hidden text. On submit, setPwd validates both fields and sends a signed
 * request built from the SetPwdEntity passed in through newInstance. On success it saves the
 * password to the local user database when read-storage permission is granted, sets
 * Constant.HAS_SET_PWD, and closes the dialog. Both the success path and the "later" button end by
 * showing the small username dialog.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils

class SetPwdDialog : BaseDialog() {
    /**
     * Nothing in this class changes this, so getCancelAble always returns false.
     */
    private var cancelAble = false
    companion object {
        //参数封装
        fun newInstance(setPwdEntity: SetPwdEntity): SetPwdDialog {
            // The entity is stored under "key_set_pwd", the same key mSetPwdEntity reads, so the
            // dialog should be created through this factory.
            val dialog = SetPwdDialog()
            val bundle = Bundle()
            bundle.putSerializable("key_set_pwd", setPwdEntity)
            dialog.arguments = bundle
            return dialog
        }
    }

    private val mSetPwdEntity by lazy {
        arguments?.getSerializable("key_set_pwd") as SetPwdEntity
    }
    /**
     * Both fields are looked up lazily, on first use by a click handler, not while the class is
     * being built.
     */
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    private val mEtConfirmPwd by lazy { findView("mw_et_confirm_pwd") as EditText }
    private var mPwdVisibility = false
    private var mConfirmPwdVisibility = false

    override fun getCancelAble(): Boolean = cancelAble
    override fun getLayoutName(): String ="mw_set_pwd"
    override fun initView() {}

    override fun initListener() {
        // 设置密码
        setClickListener("mw_tv_ok") { setPwd() }

        // 暂不设置
        setClickListener("mw_tv_later") {
            DialogUtils.showSmallUsernameDialog(mActivity)
            dismissAllowingStateLoss()
        }

        // 密码可见状态切换
        setClickListener("mw_iv_pwd_visible") {
            // The flag is flipped first, and both the text mode and the icon are then chosen from
            // its new value.
            mPwdVisibility = !mPwdVisibility
            changeVisible(mEtPwd, mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(mActivity,
                    if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
                )
            )
            // Keeps the cursor at the end of the text after the display mode changes.
            mEtPwd.setSelection(mEtPwd.length())
        }

        setClickListener("mw_iv_confirm_pwd_visible") {
            mConfirmPwdVisibility = !mConfirmPwdVisibility
            changeVisible(mEtConfirmPwd,mConfirmPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(mActivity,
                    if (mConfirmPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
                )
            )
            mEtConfirmPwd.setSelection(mEtConfirmPwd.length())
        }
    }

    /**
     * 设置密码
     */
    private fun setPwd(){
        // 校验密码格式
        val pwd = mEtPwd.text.toString().trim()
        // checkPwdLegal rules on the first field. The confirm field gets only empty and length
        // checks before the equality test, so "abc123" against "abc12" fails the six-character
        // check.
        if (!pwd.checkPwdLegal(mActivity)) return
        val confirmPwd = mEtConfirmPwd.text.toString().trim()
        if (confirmPwd.isEmpty()) {
            showToast("请输入密码")
            return
        }
        if (confirmPwd.length < 6) {
            showToast("确认密码长度不能小于6位")
            return
        }
        if (pwd != confirmPwd) {
            showToast("两次输入密码不一致")
            return
        }
        // 密码修改接口
        val sign = StringBuffer()
            .append("id=").append(mSetPwdEntity.id)
            .append("&password=").append(pwd)
            .append("&token=").append(mSetPwdEntity.token)
            .append("&appid=").append(SdkConstants.APP_ID)
            .append(SdkConstants.CLIENT_KEY)
            .toString()
        // The signature is the MD5 of id, password, token and appid joined in this fixed order,
        // with the client key appended with no separator. Reordering fields or changing separators
        // changes the hash.
        val call = RetrofitClient.api.setPwd(mSetPwdEntity.id,pwd, mSetPwdEntity.token, MD5Util.md5(sign))
        // The success block runs in order: toast, local save, flag set, dismiss, then the username
        // dialog.
        request(call,success = {
            showToast("设置密码成功")
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                // 更新密码到本地数据库
                UserInfoDao(mActivity).apply {
                    // The database is closed right after the single update.
                    updatePwd(mSetPwdEntity.id, pwd)
                    closeDataBase()
                }
            }
            Constant.HAS_SET_PWD = true
            dismissAllowingStateLoss()
            DialogUtils.showSmallUsernameDialog(mActivity)
        })
    }

    /**
     * No data loading is needed here, because the entity is read lazily from the arguments.
     */
    override fun initData() {}
}
