/*
 * Provides a base for SDK dialog fragments that resolve their style, layout and view ids by
 * resource name, run subclass setup hooks, and start network requests with an optional loading
 * dialog. onAttach stores the activity, and every later resource lookup depends on it. onCreate
 * applies the named style, and onCreateView inflates the layout once and then reuses it.
 * onViewCreated runs initView, initListener and initData in that order, registers with
 * DialogManager and routes the back key. onStart sizes the window, and onDestroyView detaches the
 * root, clears stored calls and unregisters.
 */
package com.belnotra.sysdk.ui.base

import android.app.Activity
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.CallStores
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog

import retrofit2.Call

abstract class BaseDialog : DialogFragment() {

    /**
     * Assigned in onAttach, so using it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
        protected set
    /**
     * Kept across view destruction, so a recreated view reuses this same inflated tree.
     */
    private var mRootView: View? = null
    private var mLoadingDialog: LoadingDialog? = null

    abstract fun initView()

    abstract fun initListener()

    abstract fun initData()

    abstract fun getLayoutName(): String

    /**
     * 相应的style名
     */
    open fun getStyleName() = "mw_style_common_dialog"

    /**
     * 按返回键是否可以取消dialog
     */
    open fun getCancelAble(): Boolean = true

    /**
     * 遮罩层的透明度
     */
    open val dimAmount = 0.5f

    /**
     * dialog高度
     */
    open fun getDialogHeight() = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * Lazy, so clearing it in onDestroyView creates an empty store if no call was ever added.
     */
    private val mCallStores: CallStores by lazy { CallStores() }

    private fun <T> manageCall(call: Call<T>) {
        mCallStores.add(call)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
        Logger.d("dialog_name:${javaClass.simpleName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style id is looked up by name, so getStyleName must match a style resource in the
        // host app.
        setStyle(DialogFragment.STYLE_NO_TITLE, ResourceUtils.getStyleId(mActivity, getStyleName()))
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only on the first call and returns the cached view afterwards.
        if (mRootView==null)mRootView = inflater.inflate(ResourceUtils.getLayoutId(mActivity,getLayoutName()),container,false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initListener()
        initData()
        DialogManager.addBaseDialog(this)
        // Only the back key release calls onBackPressed and is consumed, so getCancelAble decides
        // whether back closes the dialog.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event != null && event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
                true
            } else {
                false
            }
        }
    }

    /**
     * 点击返回时调用
     */
    open fun onBackPressed() {
        if (getCancelAble()) {
            dismissAllowingStateLoss()
        }
    }

    fun showToast(msg:String) {
        ToastUtils.showToast(mActivity,msg)
    }

    override fun onStart() {
        super.onStart()
        // Outside touches never cancel the dialog, and back cancellation follows getCancelAble.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(getCancelAble())
        //设置窗口宽高和遮罩透明度
        val params = dialog?.window?.attributes
        params?.height = getDialogHeight()
        params?.width =  getDialogWidth()
        params?.dimAmount = dimAmount
        // The modified attributes are assigned back so the window applies the new size and dim.
        dialog?.window?.attributes = params
    }

    open fun getDialogWidth(): Int {
        // For example, when SCREEN_TYPE is 1 and the screen height is 1080, the width is 572
        // (572.4 truncated). Otherwise, a screen width of 1000 gives 900.
        return if (SdkConstants.SCREEN_TYPE == 1){
            (SdkConstants.getScreenHeight() * 0.53f).toInt()
        }else
            (SdkConstants.getScreenWidth() * 0.9f).toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (mRootView?.parent as? ViewGroup)?.removeView(mRootView)
        mCallStores.clear()
        DialogManager.removeBaseDialog(this)
    }

    fun setClickListener(viewIdName: String, block: (View) -> Unit) {
        findView<View>(viewIdName).clickListener(block = block)
    }

    fun <T : View> findView(viewIdName: String): T {
        // The !! throws if the root is not inflated yet or the id is not found.
        return mRootView?.findViewById<T>(ResourceUtils.getViewId(mActivity, viewIdName))!!
    }

    fun <T : View> View.findView(viewIdName: String): T {
        // Searches the receiver's subtree instead of the dialog root.
        return findViewById(ResourceUtils.getViewId(mActivity,viewIdName))

    }

    fun show(activity: Activity) {
        // Skips showing when the fragment is already added, visible or being removed.
        if (!isAdded && !isVisible && !isRemoving) {
            show(activity.fragmentManager, this.javaClass.simpleName)
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // Any exception from showing, such as an IllegalStateException after state is saved,
            // is printed and swallowed, so the dialog simply does not appear.
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showLoadingDialog() {
        // Created on first use and reused for later requests.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(mActivity)
        }
        mLoadingDialog?.show()
    }

    /**
     * 关闭加载动画
     */
    private fun dismissLoadingDialog() {
        try {
            mLoadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param isShowDialog 是否显示加载dialog
     * @param isShowErrorToast 是否弹出错误提示
     * @param   codeSuccessBlock: () -> Unit 网络请求成功回调 在dataSuccess之前调用
     */
    fun <T> request(call: Call<BaseResp<T>>,
                    errorBlock: (ApiException) -> Unit = {},
                    isShowDialog: Boolean = true,
                    isShowErrorToast: Boolean = true,
                    codeSuccessBlock: () -> Unit = {},
                    complete: () -> Unit = {},
                    dataSuccess: (BaseResp<T>) -> Unit = {},
                    success: (T) -> Unit = {}) {
        if (isShowDialog) showLoadingDialog()
        // On success, codeSuccessBlock runs, then dataSuccess, then success only when data is
        // non-null.
        call.asyncCall({
            codeSuccessBlock()
            dataSuccess(it)
            it.data?.let(success)
        }, {
            // The toast shows the ApiException message before errorBlock runs.
            if (isShowErrorToast) ToastUtils.showToast(mActivity, it.msg)
            errorBlock(it)
        }, {
            // Hides the loading dialog only if this request showed it, then calls complete.
            if (isShowDialog) dismissLoadingDialog()
            complete()
        })
    }
}
