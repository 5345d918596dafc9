/*
 * Shows a paged, optionally tabbed list of gifts inside a dialog and keeps each row's claimed code
 * up to date. initData loads the first page and, when the floating view reports a new package,
 * marks it read. getGiftList signs each request with an MD5 over the query fields plus the client
 * key, then replaces or appends rows in mGiftDataList, which the adapter reads directly.
 * currentPage and mType hold the paging state: a tab click changes mType and restarts at page 1,
 * and load-more requests the next page. A claimed code reaches a row through the adapter's own
 * claim callback or through a broadcast that initView registers and onDestroyView unregisters.
 */
package com.belnotra.sysdk.ui.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.GiftDataEntity
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.entity.GiftTabEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView
import java.text.NumberFormat

/**
 * 礼包列表
 */
class GiftListDialog : BaseDialog() {

    private val mwListView: LoadMoreListView by lazy { findView<LoadMoreListView>("mw_listView") }
    private val mTvState: TextView by lazy { findView<TextView>("mw_tv_state") }
    private val mLlTab by lazy { findView<LinearLayout>("ll_tab") }
    /**
     * Single backing list for the adapter: mGiftAdapter holds this same instance, so rows update
     * by clearing or appending here and then calling notifyDataSetChanged.
     */
    private val mGiftDataList = mutableListOf<GiftEntity>()
    private val mGiftAdapter by lazy { GiftAdapter(mGiftDataList) }
    /**
     * Matches rows whose id equals the pid extra and stores the card extra on them. It must be
     * registered in initView and unregistered in onDestroyView on the same activity.
     */
    private val mGetGiftReceiver =
        (object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "gift_get_success_action") {
                    val pid = intent.getStringExtra("pid")
                    val card = intent.getStringExtra("card")
                    mGiftDataList.forEach { item: GiftEntity ->
                        if (item.id == pid) {
                            item.card = card
                            mGiftAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    /**
     * Page to request next: it starts at 1, advances only after a non-empty page is appended, and
     * onRefresh resets it to 1.
     */
    private var currentPage = 1 //当前的页码
    /**
     * Gift category sent as type in each list request; it starts at 1 and takes a tab's type when
     * that tab is clicked.
     */
    private var mType = 1

    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity, 320f)

    override fun getLayoutName(): String = "mw_gift_list"

    override fun initView() {
        findView<LinearLayout>("mw_ll_content").background =
            ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_shape_dialog_gift_list_bg"))
        findView<FrameLayout>("mw_fl_title").background =
            ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_shape_gift_title_bg"))
        mwListView.adapter = mGiftAdapter
        findView<TextView>("mw_tv_title").text = "福利礼包"
        findView<TextView>("mw_tv_state").text = "暂无礼包"
        // Load-more just calls getGiftList again; because currentPage already points past the last
        // loaded page, this fetches the next one.
        mwListView.setOnLoadMoreListener { getGiftList() }
        // Opens the detail dialog for the tapped gift's id, then closes this list; position
        // indexes mGiftDataList directly.
        mwListView.setOnItemClickListener { parent, view, position, id ->
            DialogUtils.showGiftDetailDialog(mActivity, mGiftDataList[position].id)
            dismissAllowingStateLoss()
        }
        val filter = IntentFilter("gift_get_success_action")
        // Sent by the gift detail screen in this app; from Android 14 a host targeting 34 must say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mGetGiftReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else mActivity.registerReceiver(mGetGiftReceiver, filter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the registration made in initView, so the activity does not keep this dialog's
        // receiver after the view is gone.
        mActivity.unregisterReceiver(mGetGiftReceiver)
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun onBackPressed() {
        // Going back from this list leads to the float home dialog; the home dialog is requested
        // before the base back handling runs.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    override fun initData() {
        getGiftList()
        readGift()
    }

    /**
     * Restarts paging from the first page, so the success path clears the list before adding rows
     * and the loading dialog is shown.
     */
    fun onRefresh() {
        currentPage = 1
        getGiftList()
    }

    private fun readGift() {
        // Reports the newest gift package as read, and only when the floating view's red point
        // carries a positive new_package_id.
        val redPointEntity = FloatViewManager.getInstance().floatView.redPointEntity
        if (redPointEntity != null && redPointEntity.new_package_id > 0) {
            // The signed string is appid, target_id, type=3 and uid in that order, with the client
            // key appended right after uid and no separator. Type 3 matches the type argument sent
            // in the call.
            val sb = StringBuilder()
            sb.append("appid=").append(SdkConstants.APP_ID)
                .append("&target_id=").append(redPointEntity.new_package_id)
                .append("&type=").append(3)
                .append("&uid=").append(UserHelper.getUserInfo()?.uid)
                .append(SdkConstants.CLIENT_KEY)
            // In the complete callback the id is cleared to 0, so later calls do not report it
            // again, and the floating view is asked to update its new-info UI.
            request(
                call = RetrofitClient.api.readActivity(
                    target_id = "${redPointEntity.new_package_id}", type = 3,
                    sign = MD5Util.getMD5(sb.toString())
                ),
                isShowDialog = false,
                isShowErrorToast = false,
                complete = {
                    redPointEntity.new_package_id = 0
                    FloatViewManager.getInstance().floatView?.handleNewInfoUI()
                }
            )
        }
    }

    internal fun getGiftList() {
        // The signed fields are appid, channel, uid, username, system=1, machine_code and page,
        // followed by the client key. mType is sent as type but is not in this signed string. A
        // null user puts the text null in place of uid and username.
        val sb = StringBuilder()
        sb.append("appid=").append(SdkConstants.APP_ID)
            .append("&channel=").append(SdkConstants.getChannelId())
            .append("&uid=").append(UserHelper.getUserInfo()?.uid)
            .append("&username=").append(UserHelper.getUserInfo()?.username)
            .append("&system=1")
            .append("&machine_code=").append(DeviceConstant.mathine_code)
            .append("&page=").append(currentPage)
            .append(SdkConstants.CLIENT_KEY)
        // The loading dialog appears only for the first page, so load-more requests stay inline in
        // the list.
        request(
            call = RetrofitClient.api.getGiftList(
                page = currentPage,
                type = mType,
                sign = MD5Util.md5(sb.toString())
            ),
            isShowDialog = currentPage <= 1,
            errorBlock = { exception: ApiException ->
                if (currentPage > 1) mwListView.loadMoreError() else {
                    // A first-page failure turns the state text into a retry prompt that calls
                    // getGiftList again with currentPage still at 1. Failures on later pages go to
                    // the list footer through loadMoreError.
                    mTvState.visibility = View.VISIBLE
                    mTvState.text = "加载失败，点我重试"
                    mTvState.setOnClickListener { getGiftList() }
                }
                mwListView.setLoadCompleted()
            }) { giftEntityData: GiftDataEntity ->

            if (giftEntityData.classify.size > 1 && mLlTab.childCount <= 0) {
                // Tabs are built only once, on the first response with more than one category,
                // because later responses find mLlTab already filled.
                val viewList = mutableListOf<LinearLayout>()
                val tvList = mutableListOf<TextView>()
                giftEntityData.classify.forEachIndexed { index: Int, entity: GiftTabEntity ->
                    val item = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_gift_tab"), null)
                    val tvName = item.findView<TextView>("mw_tv_name")
                    val llContent = item.findView<LinearLayout>("mw_ll_content")
                    viewList.add(llContent)
                    tvList.add(tvName)
                    val redPoint = item.findView<View>("mw_red_point")
                    tvName.text = entity.name
                    redPoint.setVisibleOrGone(entity.isRead.not())
                    // The first tab is only marked as selected; mType keeps its current value,
                    // which starts at 1.
                    if (index == 0) {
                        tvName.isSelected = true
                        llContent.isSelected = true
                    }
                    mLlTab.addView(item)
                    tvName.setOnClickListener {
                        // Clicking the tab that is already active does nothing. Otherwise
                        // selection moves to this tab, its red point is hidden, and the list
                        // restarts at page 1 for the new type.
                        if (mType != entity.type) {
                            viewList.forEach { it.isSelected = false }
                            tvList.forEach { it.isSelected = false }
                            llContent.isSelected = true
                            tvName.isSelected = true
                            redPoint.gone()
                            mType = entity.type
                            mwListView.hideLoadMoreAllView()
                            onRefresh()
                        }
                    }
                }
            }

            mwListView.setLoadCompleted()
            mTvState.visibility = View.GONE

            val data = giftEntityData.list
            // Example: page 1 with 10 items replaces the list and moves currentPage to 2. If page
            // 2 then comes back empty or null, loadMoreEnd is called and currentPage stays 2.
            if (data != null && data.isNotEmpty()) {
                if (currentPage <= 1) mGiftDataList.clear()
                mGiftDataList.addAll(data)
                mGiftAdapter.notifyDataSetChanged()
                currentPage += 1
            } else {
                // An empty first page clears old rows, such as those of a previous tab, shows the
                // empty text and removes any retry click set by an earlier failure.
                if (currentPage <= 1) {
                    mGiftDataList.clear()
                    mGiftAdapter.notifyDataSetChanged()
                    mTvState.text = "暂无礼包"
                    mTvState.visibility = View.VISIBLE
                    mTvState.setOnClickListener(null)
                } else mwListView.loadMoreEnd()
            }
        }
    }

    /**
     * Reads giftList, which is the same list as mGiftDataList, so calling notifyDataSetChanged
     * after changing that list is enough to redraw.
     */
    inner class GiftAdapter(val giftList: List<GiftEntity>) : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: VHolder
            val view: View
            // Row views are recycled: a new view looks up its child views once and stores them in
            // a VHolder tag, and a reused convertView gets them back from that tag.
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(
                        mActivity,
                        "mw_item_gift"
                    ), parent, false
                )
                holder.tvName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_gift_name"))
                holder.tvContent = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_gift_content"))
                holder.tvProgress = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_progress"))
                holder.tvGet = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_get"))
                holder.pbGift = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_pb_gift"))
                holder.llGiftProgress = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_gift_progress"))
                holder.tvGiftCode = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_gift_code"))
                holder.llGiftCode = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_gift_code"))
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as VHolder
            }
            val giftEntity = giftList[position]
            holder.tvName?.text = giftEntity.pack_name
            holder.tvContent?.text = giftEntity.pack_abstract
            // Shows the share still available, (pack_counts - pack_used_counts) / pack_counts,
            // with zero pack_counts handled separately to avoid dividing by zero. Example: 200
            // total with 50 used gives 150 / 200 * 100 = 75, shown as 75%.
            holder.tvProgress?.text = if (giftEntity.pack_counts == 0) "0%" else
                getPercentStr(giftEntity.pack_counts - giftEntity.pack_used_counts, giftEntity.pack_counts)
            val card = giftEntity.card
            Logger.i("card", card ?: "")

            // A non-empty card puts the row in claimed mode: the code row is shown, the progress
            // row is hidden, and the button reads 复制 with the white text and solid blue background
            // resources. Otherwise the button reads 领取 in blue with the stroke background.
            holder.llGiftCode?.visibility = if (!card.isNullOrEmpty()) View.VISIBLE else View.GONE
            holder.tvGiftCode?.text = "礼包码：${card}"

            holder.llGiftProgress?.visibility = if (card.isNullOrEmpty()) View.VISIBLE else View.GONE
            // The bar uses the same remaining-over-total ratio as the percent text.
            holder.pbGift?.max = giftEntity.pack_counts
            holder.pbGift?.progress = giftEntity.pack_counts - giftEntity.pack_used_counts
            holder.tvGet?.text = if (!card.isNullOrEmpty()) "复制" else "领取"
            holder.tvGet?.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, if (!card.isNullOrEmpty()) "mw_white" else "mw_blue")))
            holder.tvGet?.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (!card.isNullOrEmpty()) "mw_shape_solid_blue_4" else "mw_shape_stroke_blue_6"))
            // The button calls getGift in both modes, and the row's entity is looked up again by
            // position when it is clicked.
            holder.tvGet?.setOnClickListener { getGift(position, giftList[position]) }
            return view
        }

        /**
         * Passes the entity to claimGift with the gift-list source. When a code comes back, it is
         * stored on the same entity object held in the list and the rows are redrawn.
         */
        fun getGift(position: Int, entity: GiftEntity) {
            claimGift(entity, BindMobileDialog.FROM_GIFT_LIST, null) { code: String ->
                entity.card = code
                mGiftAdapter.notifyDataSetChanged()
            }
        }

        inner class VHolder {
            var tvName: TextView? = null
            var tvContent: TextView? = null
            var tvProgress: TextView? = null
            var tvGet: TextView? = null
            var pbGift: ProgressBar? = null
            var llGiftProgress: LinearLayout? = null
            var tvGiftCode: TextView? = null
            var llGiftCode: LinearLayout? = null
        }

        /**
         * Builds a new NumberFormat for the default locale on each call. With no fraction digits
         * the value is rounded to a whole number, so 2 of 3 gives 66.67, shown as 67%.
         */
        private fun getPercentStr(num: Int, total: Int): String {
            val numberFormat = NumberFormat.getInstance()
            // 设置精确到小数点后0位
            numberFormat.maximumFractionDigits = 0
            val result = numberFormat.format(num.toDouble() / total.toDouble() * 100).toString()
            return "$result%"
        }

        override fun getItem(position: Int): GiftEntity = giftList[position]

        /**
         * Row ids are just positions, so they change whenever the list is cleared or refilled.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = giftList.size

    }
}
