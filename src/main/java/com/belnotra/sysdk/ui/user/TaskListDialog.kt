/*
 * Shows a dialog listing the user's tasks, the current integral count and a card offer, with
 * buttons that open pages of a companion app. Each time the dialog resumes it sends a signed
 * request for the task data. On success it refills the list that the adapter reads and redraws the
 * card section; on failure the status text becomes a retry button. Every jump to the companion app
 * goes through launchApp, which opens a named activity with the user's details when the app is
 * installed and otherwise offers a download link.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.PurchaseCard
import com.belnotra.sysdk.entity.TaskItemEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.adapter.TaskAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.TimeUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.ListViewForScrollView
import com.squareup.picasso.Picasso

class TaskListDialog : BaseDialog() {
    companion object {
        /**
         * 领取魔豆页面
         */
        private const val CLASS_NAME_TO_INTEGRAL_TODAY_TASK =
            "com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity"
        /**
         * 积分商城
         */
        private const val CLASS_NAME_TO_SHOP = "com.shanling.mwzs.ui.mine.integral.shop.IntegralShopActivity"
        /**
         * 省钱卡
         */
        private const val CLASS_NAME_TO_SMC = "com.shanling.mwzs.ui.mine.save_money.SaveMoneyCardActivity"

        /**
         * Each prompt is shown by showDownloadMwzsDialog, and its <br> splits the message across
         * two lines.
         */
        private const val DOWNLOAD_MWZS_TIPS_INTEGRAL_TODAY_TASK = "领取魔豆需安装魔玩助手！<br>是否前去下载？"
        private const val DOWNLOAD_MWZS_TIPS_SHOP = "去兑换需安装魔玩助手！<br>是否前去下载？"
        private const val DOWNLOAD_MWZS_TIPS_SMC = "领取平台币需安装魔玩助手！<br>是否前去下载？"
    }
    /**
     * Starts as the loading label, is hidden on a successful load, and on a failed load is reused
     * as a retry button.
     */
    internal val mTvState: TextView by lazy { findView("mw_tv_state") }
    private val mSvContent by lazy { findView("mw_scrollView") as ScrollView }
    private val mwListView: ListViewForScrollView by lazy { findView("mw_listView") }
    /**
     * The adapter holds this same list instance, so getTaskList changes it in place and then
     * notifies the adapter instead of handing it a new list.
     */
    private val mTaskDataList = arrayListOf<TaskItemEntity>()
    private val mTaskAdapter by lazy { TaskAdapter(mActivity, mTaskDataList) }
    private val mTvSmcUpdateTime: TextView by lazy { findView("tv_smc_time") }
    private val mTvGetStatus: TextView by lazy { findView("mw_tv_get_status") }

    /**
     * Sets a fixed height of 320dp, converted to pixels for the current screen density.
     */
    override fun getDialogHeight() = ScreenUtils.dp2px(mActivity, 320f)

    override fun getLayoutName() = "mw_task_list"

    override fun initView() {
        mwListView.adapter = mTaskAdapter
        mTvState.visible()
        // The scroll content stays hidden until a load succeeds, so the user sees only this label
        // at first.
        mTvState.text = "加载中..."
    }

    override fun onBackPressed() {
        // Shows the float home dialog before the base class handles back, so this dialog is
        // replaced rather than just closed.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The list is loaded again on every resume, for example after the user returns from the
        // companion app, so claimed or finished tasks are refreshed.
        getTaskList()
    }

    override fun initListener() {
        // 去领取魔豆
        setClickListener("mw_to_app") {
            launchApp(CLASS_NAME_TO_INTEGRAL_TODAY_TASK, DOWNLOAD_MWZS_TIPS_INTEGRAL_TODAY_TASK)
        }
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        // 去兑换
        setClickListener("mw_tv_to_exchange") {
            launchApp(CLASS_NAME_TO_SHOP, DOWNLOAD_MWZS_TIPS_SHOP)
        }
    }

    /**
     * The target activity and the download prompt are passed in by each caller, so the task, shop
     * and card buttons share the same install check and fallback.
     */
    internal fun launchApp(className: String, downloadMsg: String) {
        val packageName = Constant.MWZS_PACKAGE_NAME
        // 判断是否有魔玩助手，跳转到指定页
        if (AppUtils.checkAppInstalled(mActivity, packageName)) {
            try {
                val intent = Intent()
                // The intent targets another app's activity by explicit package and class name,
                // and the new task flag is set on it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName(packageName, className)
                // The extra from the stored last login is added only when storage read permission
                // is granted. Without it, only the extras below are sent.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val userDao = UserInfoDao(mActivity)
                    val lastLoginUserInfo = userDao.lastLoginUserInfo
                    // 魔玩助手加入快速登录
                    intent.putExtra("sdk_pwd", lastLoginUserInfo.pwd)
                    userDao.closeDataBase()
                }
                val userInfo = UserHelper.getUserInfo()
                intent.putExtra("sdk_user_name", userInfo?.username)
                intent.putExtra("sdk_mobile", UserHelper.getUserInfo()?.mobile)
                intent.putExtra("game_package_name", mActivity.packageName)
                mActivity.startActivity(intent)
            } catch (e: Exception) {
                Logger.i("launchApp: e" + e.message)
                AppUtils.launchApp(mActivity, packageName)
            }
        } else {
            // 安装引导
            showDownloadMwzsDialog(downloadMsg) { _, dialog ->
                dialog.dismissAllowingStateLoss()
                // 跳转下载
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    /**
     * Shows the common dialog with a fixed title and a "download app" confirm button. The caller's
     * listener runs on confirm.
     */
    private fun showDownloadMwzsDialog(msg: String, confirmListener: (textView: TextView, commonDialog: CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(
            mActivity,
            "温馨提示",
            msg, confirmText = "下载APP", confirmListener = confirmListener
        )
    }

    override fun initData() {
    }

    internal fun getTaskList() {
        // The signed string joins appid, token and uid as query pairs in that order and then
        // appends the client key with no separator, before hashing.
        val sign = MD5Util.getMD5("appid=" + SdkConstants.APP_ID
                + "&token=" + UserHelper.getUserInfo()?.token
                + "&uid=" + UserHelper.getUserInfo()?.uid
                + SdkConstants.CLIENT_KEY
        )
        // The first lambda handles a failed request by turning the status label into a retry
        // control that calls this method again. The trailing lambda handles the response.
        request(RetrofitClient.api.getTaskList(sign = sign), {
            mTvState.visibility = View.VISIBLE
            mTvState.text = "加载失败，点我重试"
            mTvState.setOnClickListener { getTaskList() }
        }, false) {
            mTvState.gone()
            mSvContent.visible()
            (findView("mw_tv_integral") as TextView).text = "当前魔豆：${it.current_integral}"
            // Clearing before adding replaces the old rows, so repeated resumes do not duplicate
            // tasks.
            mTaskDataList.clear()
            mTaskDataList.addAll(it.task_list)
            mTaskAdapter.notifyDataSetChanged()
            handleSmc(it.purchase_card)
        }
    }

    /**
     * 控制充值卡UI逻辑
     */
    @SuppressLint("SetTextI18n")
    private fun handleSmc(purchaseCard: PurchaseCard) {
        // isReceive drives the label, background and text color below, and decides whether a click
        // does anything.
        mTvGetStatus.text = if (purchaseCard.isReceive) "已领取" else "立即领取"
        (findView("mw_tv_name") as TextView).text = purchaseCard.name
        // A zero or negative expire value is treated as not activated. Any positive value is
        // formatted as a date and time.
        if (purchaseCard.expire <= 0L)
            mTvSmcUpdateTime.text = "未开通"
        else
            mTvSmcUpdateTime.text = "过期时间：${TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss", purchaseCard.expire) }"
        Picasso.with(mActivity).load(purchaseCard.img_url)
            .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
            .into(findView("mw_iv_card_logo") as ImageView)
        mTvGetStatus.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (purchaseCard.isReceive) "mw_shape_task_no_complete" else "mw_common_btn_blue_bg"))
        mTvGetStatus.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, if (purchaseCard.isReceive) "mw_BDBDBD" else "mw_white")))
        // The listener is replaced on each refresh and keeps the card from that load. Once the
        // card has been received, clicks do nothing.
        mTvGetStatus.setOnClickListener {
            if (!purchaseCard.isReceive) {
                launchApp(CLASS_NAME_TO_SMC, DOWNLOAD_MWZS_TIPS_SMC)
            }
        }
    }
}
