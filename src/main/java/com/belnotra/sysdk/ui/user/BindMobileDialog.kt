/*
 * A dialog lets the signed-in user bind a phone number: it checks the number, asks the server to
 * send an SMS code, then submits the number and code in a signed request. Each request builds a
 * parameter string, appends the client key, hashes it with MD5Util.md5 and sends the result as
 * sign. On a successful bind, the cached user info is updated, and the local database too when
 * read-storage permission is granted. The dialog then reopens its source dialog, chosen by
 * fromType, and dismisses itself. Back press returns to the same source, so instances should be
 * built through newInstance.
 */
package com.belnotra.sysdk.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 *绑定手机号码弹窗
 */
class BindMobileDialog : BaseDialog() {

    companion object {
        //绑定手机号码来源的
        const val FROM_FLOAT_HOME = 1 //来源于浮标首页
        const val FROM_ACCOUNT = 2 //来自账号管理
        const val FROM_GIFT_LIST = 3 //来源于福利中心
        const val FROM_GIFT_DETAIL = 4 //来源于福利详情界面
        const val FROM_CHANGE_BIND_MOBILE = 5 //来自修改绑定手机号码

        /**
         * Both values go into the arguments bundle; pid is only read when fromType is
         * FROM_GIFT_DETAIL, where it is passed on to the gift detail dialog.
         */
        fun newInstance(fromType: Int, pid: String? = null): BindMobileDialog {
            val dialog = BindMobileDialog()
            val bundle = Bundle()
            bundle.putInt("fromType", fromType)
            bundle.putString("pid", pid)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutName(): String = "mw_bind_mobile"

    /**
     * getInt returns 0 when the key is absent, and 0 matches no source constant, so neither
     * navigation branch runs and the bind type sent is 0; the value is null only when arguments
     * itself is null.
     */
    private val fromType: Int? by lazy {
        var ft: Int? = null
        arguments?.let {
            ft = it.getInt("fromType")
        }
        ft
    }
    private val pid: String? by lazy {
        var id: String? = null
        arguments?.let {
            id = it.getString("pid")
        }
        id
    }

    //手机号码输入框
    private val mEtMobile: EditText by lazy {
        findView("mw_et_mobile")
    }
    //短信验证码输入框
    private val mEtCode: EditText by lazy {
        findView("mw_et_code")
    }

    //发个短信使用
    private val mTvGetCode: CountDownTimerTextView by lazy {
        findView("mw_tv_get_code")
    }
    //手机号码清除按钮
    val mIvMobileClear: ImageView by lazy {
        findView("mw_iv_username_clear")
    }
    override fun initView() {
        //当前游戏账号显示
        (findView("mw_tv_username") as TextView).text = "当前账号：${UserHelper.getUserInfo()?.username}"
    }

    override fun initListener() {
        //根据输入内容显示或隐藏清除按钮
        mEtMobile.addTextChangedListenerDsl {
            afterTextChanged { s ->
                mIvMobileClear.visibility = if (s != null) {
                    if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        }
        //清空手机号码
        mIvMobileClear.setOnClickListener {
            mEtMobile.setText(null)
        }

        //关闭弹窗页面
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        //返回上一级
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        //提交验证
        setClickListener("mw_btn_bind") {
            bindMobile()
        }
        //发送验证码
        mTvGetCode.clickListener {
            getCode()
        }
    }

    private fun bindMobile() {
        val mobile = mEtMobile.text.toString().trim()
        // checkPhoneNumLegal is given the activity, so any message for an invalid number comes
        // from that helper; this method just stops.
        if (checkPhoneNumLegal(mobile, mActivity)) {
            val code = mEtCode.text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.showToast(mActivity, "请输入短信验证码")
            } else {
                val uid = UserHelper.getUserInfo()?.uid
                // The signed order is uid, mobile, appid, code, with the client key appended
                // directly after code without a separator; if no user is cached, uid is null and
                // StringBuilder appends the text "null".
                val sign = StringBuilder()
                    .append("uid=").append(uid)
                    .append("&mobile=").append(mobile)
                    .append("&appid=").append(SdkConstants.APP_ID)
                    .append("&code=").append(code)
                    .append(SdkConstants.CLIENT_KEY)
                    .toString()
                request(
                    RetrofitClient.api.bindMobile(
                        mobile = mobile,
                        code = code,
                        type = if (fromType == FROM_CHANGE_BIND_MOBILE) 1 else 0,
                        sign = MD5Util.md5(sign)
                    ), success = {
                        showToast("绑定手机号成功")
                        //更新本地保存的手机号码
                        UserHelper.getUserInfo()?.let {
                            it.mobile = mobile
                            // The cached copy gets the new number in every case; the database row
                            // is only rewritten when read-storage permission is held, and the DAO
                            // is closed after each single update.
                            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                                val dao = UserInfoDao(mActivity)
                                dao.updateMobile(it.uid, mobile)
                                dao.closeDataBase()
                            }
                            UserHelper.setUserInfo(it)
                        }
                        //跳转回之前的来源界面
                        when (fromType) {
                            FROM_FLOAT_HOME -> DialogUtils.showFloatHomeDialog(mActivity)
                            FROM_ACCOUNT, FROM_CHANGE_BIND_MOBILE -> DialogUtils.showAccountDialog(mActivity)
                            FROM_GIFT_LIST -> DialogUtils.showGiftListDialog(mActivity)
                            FROM_GIFT_DETAIL -> DialogUtils.showGiftDetailDialog(mActivity, pid!!)
                        }
                        dismissAllowingStateLoss()
                    })
            }
        }
    }

    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        if (checkPhoneNumLegal(mobile, mActivity)) {
            // This signature uses a different field order than bindMobile (appid, mobile, type,
            // then key), and type is the bind-mobile SMS constant in both the hash and the
            // request.
            val sign = StringBuilder()
                .append("appid=").append(SdkConstants.APP_ID)
                .append("&mobile=").append(mobile)
                .append("&type=").append(Constant.SMS_TYPE_BIND_MOBILE)
                .append(SdkConstants.CLIENT_KEY)
                .toString()
            request(
                RetrofitClient.api.sendSms(
                    mobile = mobile, type = Constant.SMS_TYPE_BIND_MOBILE,
                    sign = MD5Util.md5(sign)
                ), success = {
                    ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
                    mTvGetCode.startCountDown()
                })
        }
    }

    override fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown view is released together with the dialog's view so its timer does not
        // keep running after the dialog is gone.
        mTvGetCode.release()
    }

    override fun onBackPressed() {
        //跳转回之前的来源界面
        when (fromType) {
            FROM_FLOAT_HOME -> DialogUtils.showFloatHomeDialog(mActivity)
            FROM_ACCOUNT, FROM_CHANGE_BIND_MOBILE -> DialogUtils.showAccountDialog(mActivity)
            FROM_GIFT_LIST -> DialogUtils.showGiftListDialog(mActivity)
            FROM_GIFT_DETAIL -> DialogUtils.showGiftDetailDialog(mActivity, pid!!)
        }
        // The source dialog is shown first, then the base class handles the back press for this
        // dialog.
        super.onBackPressed()
    }

}
