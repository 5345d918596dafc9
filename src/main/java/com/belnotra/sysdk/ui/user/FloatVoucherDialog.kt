/*
 * Shows the voucher list opened from the floating menu and reloads it from the server each time
 * the dialog resumes. When the user has no card, it can place a card-offer header above the list.
 * During data setup it also reports the newest voucher as read, so the floating view can clear its
 * new-info marker. The adapter is built on mVoucherDataList, and each load clears and refills that
 * same list before notifying the adapter. Tapping a card row hands off to the external app named
 * by Constant.MWZS_PACKAGE_NAME, or offers a download page when that app is missing.
 */
package com.belnotra.sysdk.ui.user

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.adapter.GameVoucherAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadMoreListView

class FloatVoucherDialog : BaseDialog() {
    private val mwListView: LoadMoreListView by lazy { findView("mw_listView") }

    override fun getLayoutName(): String = "mw_common_list"

    /**
     * A fixed 320 dp converted to pixels for the screen density; for example, 960 px at a density
     * of 3.0.
     */
    override fun getDialogHeight(): Int =
            ScreenUtils.dp2px(mActivity, 320f)

    private val mTvState: TextView by lazy {
        findView("mw_tv_state")
    }

    /**
     * Passed to the adapter when it is created, so loads change this same instance in place rather
     * than assigning a new list.
     */
    private val mVoucherDataList: ArrayList<Voucher> = ArrayList()

    private val mVoucherAdapter: GameVoucherAdapter by lazy {
        GameVoucherAdapter(mActivity, mVoucherDataList)
    }

    /**
     * Inflated once and reused on every reload, so the header keeps the contents it was last
     * given.
     */
    private val mHeaderView: View by lazy {
        LayoutInflater.from(mActivity)
                .inflate(ResourceUtils.getLayoutId(mActivity, "mw_header_gcc"),
                        null)
    }

    override fun initView() {
        (findView("mw_tv_title") as TextView).text = "代金券领取"
        mwListView.adapter = mVoucherAdapter
        mTvState.visible()
        mTvState.text = "加载中..."
    }

    /**
     * Opens the floating home dialog before closing, so the back arrow and the system back key
     * both lead there, while the dismiss button closes without it.
     */
    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from an activity started by toMWZSGcc, so the
        // header follows the latest is_card value.
        getVoucherList()
    }

    override fun initData() {
        readVoucher()
    }

    /**
     * Sends nothing when the red-point entity is null or new_voucher_id is 0 or below.
     */
    private fun readVoucher() {
        val floatView = FloatViewManager.getInstance().getFloatView()
        val redPointEntity = floatView.redPointEntity
        if (redPointEntity != null) {
            Logger.i("readVoucher:${redPointEntity.new_voucher_status}")
            if (redPointEntity.new_voucher_id > 0) {
                // Parameters are joined as key=value with &, in alphabetical key order, and the
                // client key is appended directly before hashing. With no logged-in user, uid
                // renders as the text "null".
                val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&target_id=${redPointEntity.new_voucher_id}&type=4&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}")
                // Runs with no loading dialog and no error toast. Only a success code resets
                // new_voucher_status to 0 and redraws the float view's markers, so a failed call
                // leaves the marker as it was.
                request(
                        RetrofitClient.api.readActivity(target_id = redPointEntity.new_voucher_id.toString(), type = 4, sign = sign),
                        isShowDialog = false,
                        isShowErrorToast = false,
                        codeSuccessBlock = {
                            redPointEntity.new_voucher_status = 0
                            floatView.handleNewInfoUI()
                        },
                )
            }
        }
    }

    private fun getVoucherList() {
        // Uses the same signing scheme as readVoucher, over appid, token and uid.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.getUserInfo()?.token}&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}")
        // On failure the state text becomes a retry button that calls this method again, and the
        // list and header stay unchanged.
        request(
                RetrofitClient.api.getGameVoucherList(sign = sign),
                errorBlock = {
                    mTvState.visibility = View.VISIBLE
                    mTvState.text = "加载失败，点我重试"
                    mTvState.setOnClickListener { getVoucherList() }
                },
                isShowDialog = false,
                success = { data ->
                    // The savings-card header is only shown to users without a card
                    if (!data.is_card && data.card.size >= 2 && mwListView.headerViewsCount < 1) {
                        // The header is added only when is_card is false, there are at least two
                        // cards and no header exists yet; that last check stops repeated resumes
                        // from stacking a second copy. For example, with a week card and a month
                        // card, those two rows show and the season and year rows are hidden.
                        mwListView.addHeaderView(mHeaderView)
                        val llToGccWeek = mHeaderView.findView("mw_ll_to_gcc_week") as LinearLayout
                        val llToGccMonth = mHeaderView.findView("mw_ll_to_gcc_month") as LinearLayout
                        val llToGccSeason = mHeaderView.findView("mw_ll_to_gcc_season") as LinearLayout
                        val llToGccYear = mHeaderView.findView("mw_ll_to_gcc_year") as LinearLayout
                        // A period row is visible only if some card has that type, so a missing
                        // period shows no empty row.
                        llToGccWeek.setVisibleOrGone(data.card.any { it.isWeekType() })
                        llToGccMonth.setVisibleOrGone(data.card.any { it.isMonthType() })
                        llToGccSeason.setVisibleOrGone(data.card.any { it.isSeasonType() })
                        llToGccYear.setVisibleOrGone(data.card.any { it.isYearType() })
                        // If several cards share a type, find takes the first, and only that
                        // card's price, name, description and id fill the row.
                        data.card.find { it.isWeekType() }?.let {
                            (mHeaderView.findView("mw_tv_money") as TextView).text = "￥${it.price}"
                            (mHeaderView.findView("mw_tv_value1") as TextView).text = it.goods_name
                            (mHeaderView.findView("mw_tv_sub1_title1") as TextView).text = it.description
                            // The card id is sent as text in the mDefaultSelectCardId extra.
                            llToGccWeek.setOnClickListener { _ -> toMWZSGcc(it.id.toString()) }
                        }
                        data.card.find { it.isMonthType() }?.let {
                            (mHeaderView.findView("mw_tv_money2") as TextView).text = "￥${it.price}"
                            (mHeaderView.findView("mw_tv_value2") as TextView).text = it.goods_name
                            (mHeaderView.findView("mw_tv_sub2_title1") as TextView).text = it.description
                            llToGccMonth.setOnClickListener { _ -> toMWZSGcc(it.id.toString()) }
                        }
                        data.card.find { it.isSeasonType() }?.let {
                            (mHeaderView.findView("mw_tv_money3") as TextView).text = "￥${it.price}"
                            (mHeaderView.findView("mw_tv_value3") as TextView).text = it.goods_name
                            (mHeaderView.findView("mw_tv_sub3_title1") as TextView).text = it.description
                            llToGccSeason.setOnClickListener { _ -> toMWZSGcc(it.id.toString()) }
                        }
                        data.card.find { it.isYearType() }?.let {
                            (mHeaderView.findView("mw_tv_money4") as TextView).text = "￥${it.price}"
                            (mHeaderView.findView("mw_tv_value4") as TextView).text = it.goods_name
                            (mHeaderView.findView("mw_tv_sub4_title1") as TextView).text = it.description
                            llToGccYear.setOnClickListener { _ -> toMWZSGcc(it.id.toString()) }
                        }
                    } else if (data.is_card && mwListView.headerViewsCount >= 1) {
                        // A user who now has a card loses the header. With no card and fewer than
                        // two offers, an existing header stays and keeps its earlier contents.
                        mwListView.removeHeaderView(mHeaderView)
                    }
                    if (data.list.isEmpty() && data.card.isEmpty()) {
                        // This branch needs both the voucher list and the card offers to be empty.
                        // Clearing the click listener stops a retry handler left by an earlier
                        // failure from firing.
                        mVoucherDataList.clear()
                        mVoucherAdapter.notifyDataSetChanged()
                        mTvState.text = "暂无代金券"
                        mTvState.visibility = View.VISIBLE
                        mTvState.setOnClickListener(null)
                    } else {
                        // This also runs when only card offers exist, which leaves the list empty
                        // under the header with the state text hidden.
                        mTvState.visibility = View.GONE
                        mVoucherDataList.clear()
                        mVoucherDataList.addAll(data.list)
                        mVoucherAdapter.notifyDataSetChanged()
                    }

                })
    }

    /**
     * The default empty id sends an empty mDefaultSelectCardId.
     */
    private fun toMWZSGcc(selectedCardId: String = "") {
        Logger.d("selectedCardId=$selectedCardId")

        val packageName = Constant.MWZS_PACKAGE_NAME
        if(AppUtils.checkAppInstalled(mActivity, packageName)){
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("mDefaultSelectCardId", selectedCardId)
                intent.putExtra("mOpenType", 1)
                intent.setClassName(packageName, "com.shanling.mwzs.ui.mine.smcgcc.GCCPayActivity")

                // The password from the last login is attached only when read-storage permission
                // is held, and the database is closed right after that read. Without the
                // permission, the extras carry only the user name, mobile number and this game's
                // package name.
                if(PermissionUtils.hasReadStoragePermission(mActivity)){
                    val dao = UserInfoDao(mActivity)
                    val loginUserInfo = dao.getLastLoginUserInfo()
                    intent.putExtra("sdk_pwd", loginUserInfo.pwd)
                    dao.closeDataBase()
                }
                intent.putExtra("sdk_user_name", UserHelper.getUserInfo()?.username)
                intent.putExtra("sdk_mobile", UserHelper.getUserInfo()?.mobile)
                intent.putExtra("game_package_name",mActivity.packageName)

                mActivity.startActivity(intent)
            }catch (e :Exception){
                // Any exception while building or starting the explicit intent falls back to
                // launching the app by its package name.
                AppUtils.launchApp(mActivity, packageName)
            }
        }else{
            // Confirming closes the prompt and opens box_url from SdkRepositoryInterface through
            // AppUtils.toWeb.
            showDownloadMwzsDialog { _, commonDialog ->
                commonDialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }
    /**
     * Follows the same flow as toMWZSGcc but targets a different activity in the same package and
     * always sends an empty card id.
     */
    private fun toMWZSSmc(){
        val packageName = Constant.MWZS_PACKAGE_NAME
        if(AppUtils.checkAppInstalled(mActivity, packageName)){
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("mDefaultSelectCardId", "")
                intent.putExtra("mOpenType", 1)
                intent.setClassName(packageName, "com.shanling.mwzs.ui.mine.save_money.SMCPayActivity")

                if(PermissionUtils.hasReadStoragePermission(mActivity)){
                    val dao = UserInfoDao(mActivity)
                    val loginUserInfo = dao.getLastLoginUserInfo()
                    intent.putExtra("sdk_pwd", loginUserInfo.pwd)
                    dao.closeDataBase()
                }
                intent.putExtra("sdk_user_name", UserHelper.getUserInfo()?.username)
                intent.putExtra("sdk_mobile", UserHelper.getUserInfo()?.mobile)
                intent.putExtra("game_package_name",mActivity.packageName)

                mActivity.startActivity(intent)
            }catch (e :Exception){
                AppUtils.launchApp(mActivity, packageName)
            }
        }else{
            showDownloadMwzsDialog { _, commonDialog ->
                commonDialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    /**
     * The caller supplies the confirm action and receives the dialog, so it can dismiss the prompt
     * itself.
     */
    private fun showDownloadMwzsDialog(confirmListener: ((TextView, CommonDialog) -> Unit)) {
        DialogUtils.showCommonDialog(mActivity, "温馨提示", "开通省钱卡需安装魔玩助手！<br>是否前去下载？",
                confirmText = "下载APP", confirmListener = confirmListener)
    }
}
