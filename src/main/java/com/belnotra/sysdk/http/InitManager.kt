/*
 * Runs SDK start-up against the server and routes the result to InitCallback. init gathers the
 * machine code, channel and ext, signs them, shows a loading dialog and sends doInit. On a reply
 * with data it copies the returned flags into Config, may load the speed_up library and
 * initializes SdkRepositoryInterface. It then shows a closed-service dialog, calls onSuccess, or
 * first asks the user to accept the privacy agreement. On a network failure it offers a retry
 * dialog that repeats the whole of init.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import android.util.Log
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.ui.login.CloseServiceDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.ChannelUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 初始化参数管理类
 */
object InitManager {
    @JvmStatic
    fun init(activity: Activity, initCallback: InitCallback) {
        Logger.d("魔玩初始化InitManager开始")
        Logger.d("魔玩初始化machineCode开始")
        val machineCode = AppTool.getDeviceId(activity)
        Logger.d("machineCode:${machineCode}")
        // The machine code is stored before the request, so it is set even when init fails.
        SdkRepositoryInterface.getInstance().setMachineCode(machineCode)
        Logger.d("魔玩初始化machineCode结束")
        Logger.d("魔玩初始化Channel开始")
        val channel = SdkConstants.getChannelId()
        Logger.d("channel:${channel}")
        Logger.d("魔玩初始化Channel结束")
        Logger.d("魔玩初始化ext开始")
        val ext = ChannelUtils.getExt(activity)
        Logger.d("ext:${ext}")
        Logger.d("魔玩初始化ext结束")
        // The signed text fixes version 8.2 and system 1, and the client key is appended straight
        // after the machine code. MD5Util.md5 hashes the result before it is sent.
        val sign =
            "appid=" + SdkConstants.APP_ID + "&channel=" + channel + "&version=8.2&system=1&machine_code=" + machineCode + SdkConstants.CLIENT_KEY
        val progressDialog = LoadingDialog(activity)
        progressDialog.show()
        RetrofitClient.api.doInit(ext, MD5Util.md5(sign)).enqueue(object : Callback<BaseResp<InitEntity>> {
            override fun onResponse(call: Call<BaseResp<InitEntity>>, response: Response<BaseResp<InitEntity>>) {
                progressDialog.dismiss()
                Logger.d("魔玩初始化InitManager onSuccess start")
                // A non-2xx reply or a body without data leaves data null and goes to onFailed
                // with a fixed message, with no retry dialog.
                val data = response.body()?.data
                if (data != null) {
                    Logger.d("魔玩初始化InitManager onSuccess结束")
                    // 设置支付模式
                    Config.PAY_MODE_H5 = data.isH5PayMode
                    Config.IS_TO_MWSY = data.isToMwsy
                    Config.UNDER_AGE_MODEL = data.isUnderAgeMod
                    Config.VISITOR_MODEL = data.isVisitorMod
                    Config.FORCE_REAL_NAME = data.isForceRealName
                    // 初始化参数
                    Config.initEntity = data
                    //加速
                    if (data.isSupportAccelerate) {
                        // Catching Throwable is needed because a missing native library raises
                        // UnsatisfiedLinkError, which is an Error rather than an Exception. The
                        // failure is only logged and init continues.
                        try {
                            System.loadLibrary("speed_up")
                        } catch (e: Throwable) {
                            Log.i("BelnoTraGame", "speed_up.so加载失败，请检查是否集成")
                        }
                    }
                    // This runs before the closed-service check, so the repository is initialized
                    // even when the service is closed.
                    SdkRepositoryInterface.getInstance().init(data);
                    //服务器关闭
                    if (data.isCloseService) {
                        val closeServiceDialog = CloseServiceDialog()
                        closeServiceDialog.show(activity)
                        // Returning here calls neither onSuccess nor onFailed, so the caller is
                        // left with only the dialog shown.
                        return
                    }
                    // 是否同意了隐私协议
                    if (PreferencesHelper.isAgreePrivate()) {
                        initCallback.onSuccess()
                    } else {
                        showPrivateAgreeDialog(activity, initCallback)
                    }
                } else {
                    initCallback.onFailed("初始化失败,请重试!")
                }
            }

            override fun onFailure(call: Call<BaseResp<InitEntity>>, t: Throwable) {
                progressDialog.dismiss()
                Logger.d("魔玩初始化InitManager onFailure start")
                val exception = ThrowableHandler.handleThrowable(t)
                val commonDialog = CommonDialog.newInstance("初始化", "初始化失败,请重试!", false, false, "重试")
                commonDialog.setConfirmListener { _, dialog ->
                    dialog.dismissAllowingStateLoss()
                    init(activity, initCallback)
                }
                commonDialog.show(activity)
                // onFailed is called at once while the retry dialog stays up, so a caller may
                // later also get onSuccess from a retry.
                initCallback.onFailed(exception.msg)
                Logger.d("魔玩初始化InitManager onFailure结束")
            }

        })
    }

    // 显示隐私协议对话框
    fun showPrivateAgreeDialog(activity: Activity, initCallback: InitCallback) {
        val privateAgreeDialog = UserPrivateAgreementDialog()
        // onSuccess is tied only to the OK click.
        privateAgreeDialog.setOKClickListener { initCallback.onSuccess() }
        privateAgreeDialog.show(activity)
    }


}
