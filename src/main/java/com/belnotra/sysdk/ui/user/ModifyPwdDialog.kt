/*
 * Shows a change-password dialog that checks the old, new and confirm fields in order and stops at
 * the first failing check with a toast. If all checks pass, it sends a request carrying an MD5
 * signature and, on success, updates the locally stored password and goes back to the account
 * dialog. A link to change the password by mobile appears only when the current user has a
 * non-empty mobile number. Three flags record whether each field is in plain-text mode, and each
 * one drives its field and its eye icon.
 */
package com.belnotra.sysdk.ui.user

import android.widget.EditText
import android.widget.ImageView
import android.view.View
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils

class ModifyPwdDialog : BaseDialog() {
	// 显示原密码
	private var mOldPwdVisibility = false
	// 显示密码
	private var mPwdVisibility = false
	// 显示确认密码
	private var mConfirmPwdVisibility = false

	/**
	 * Each field is looked up on first access, not when the dialog is constructed.
	 */
	private val mEtOldPwd: EditText by lazy { findView("mw_et_old_pwd") }
	private val mEtPwd: EditText by lazy { findView("mw_et_pwd") }
	private val mEtConfirmPwd: EditText by lazy { findView("mw_et_confirm_pwd") }

	override fun getLayoutName(): String {
		return "mw_modify_pwd"
	}

	override fun initView() {
		// 设置按钮
		setClickListener("mw_tv_ok") {
			setPwd()
		}
	}

	private fun setPwd() {
		// 输入原密码
		val oldPwd = mEtOldPwd.getText().toString().trim()
		// Input is trimmed first, so a field holding only spaces counts as empty.
		if (oldPwd.length == 0) {
			showToast("请输入原密码")
			return
		}
		// 输入密码
		val pwd = mEtPwd.getText().toString().trim()
		if (pwd.length == 0) {
			showToast("请输入新密码")
			return
		} else if (pwd.length < 6) {
			showToast("密码长度不能小于6位")
			return
		}
		// 输入确认密码
		val confirmPwd = mEtConfirmPwd.getText().toString().trim()
		if (confirmPwd.length == 0) {
			showToast("请输入确认密码")
			return
		} else if (confirmPwd.length < 6) {
			showToast("确认密码长度不能小于6位")
			return
		} else if (pwd != confirmPwd) {
			showToast("两次密码输入不一致")
			return
		}

		// The signed text is the fields joined with '&' and the client key appended with no
		// separator, for example "id=7&appid=A&password=old123&newpassword=new456" followed by the
		// key.
		val sign = "id=" + UserHelper.getUserInfo()?.uid + "&appid=" + SdkConstants.APP_ID +
				"&password=" + oldPwd + "&newpassword=" + pwd + SdkConstants.CLIENT_KEY
		// 第一个参数使用接口默认值
		request(RetrofitClient.api.modifyPwd(password = oldPwd, newpassword = pwd, sign = MD5Util.md5(sign)), success = {
			showToast("修改成功")
			// 修改本地数据库密码
			if (PermissionUtils.hasReadStoragePermission(mActivity)) {
				// The stored password is updated only with read-storage permission, and the DAO is
				// closed right after that one update.
				val userInfoDao = UserInfoDao(mActivity)
				userInfoDao.updatePwd(UserHelper.getUserInfo()?.uid, pwd)
				userInfoDao.closeDataBase()
			}
			onBackPressed()
		})
	}

	/**
	 * Both the back arrow and a successful change come here, so the account dialog is shown again
	 * before the base back handling runs.
	 */
	override fun onBackPressed() {
		DialogUtils.showAccountDialog(mActivity)
		super.onBackPressed()
	}

	override fun initListener() {
		setClickListener("mw_iv_back") {
			// 返回
			onBackPressed()
		}
		setClickListener("mw_tv_dismiss") {
			// 退出
			dismissAllowingStateLoss()
		}
		setClickListener("mw_tv_to_modify_pwd_by_mobile") {
			// 通过手机修改密码
			DialogUtils.showModifyPwdByMobileDialog(mActivity)
			dismissAllowingStateLoss()
		}

		// 未绑定手机则隐藏通过手机修改密码
		findView<View>("mw_tv_to_modify_pwd_by_mobile").visibility =
				if (UserHelper.getUserInfo()?.mobile?.length?:0 > 0) View.VISIBLE else View.GONE
		// The placeholder is the inverse of the mobile link: a null or empty mobile hides the link
		// and shows the placeholder.
		findView<View>("mw_placeholder").visibility =
				if (UserHelper.getUserInfo()?.mobile?.length?:0 > 0) View.GONE else View.VISIBLE

		// 点击原密码明文、暗文
		setClickListener("mw_iv_old_pwd_visible") {
			mOldPwdVisibility = !mOldPwdVisibility
			changeVisible(mEtOldPwd, mOldPwdVisibility)
			(it as ImageView).setImageResource(ResourceUtils.getDrawableId(
					mActivity, if (mOldPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
			// 光标设置到最后
			mEtOldPwd.setSelection(mEtOldPwd.length())
		}
		// 点击密码明文、暗文
		setClickListener("mw_iv_pwd_visible") {
			// The toggle flips the flag first, then the field's visibility and icon follow the new
			// value.
			mPwdVisibility = !mPwdVisibility
			changeVisible(mEtPwd, mPwdVisibility)
			(it as ImageView).setImageResource(ResourceUtils.getDrawableId(
					mActivity, if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
			mEtPwd.setSelection(mEtPwd.length())
		}
		// 点击确认密码明文、暗文
		setClickListener("mw_iv_confirm_pwd_visible") {
			mConfirmPwdVisibility = !mConfirmPwdVisibility
			changeVisible(mEtConfirmPwd, mConfirmPwdVisibility)
			(it as ImageView).setImageResource(ResourceUtils.getDrawableId(
					mActivity, if (mConfirmPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
			mEtConfirmPwd.setSelection(mEtConfirmPwd.length())
		}
	}

	override fun initData() {
	}
}
