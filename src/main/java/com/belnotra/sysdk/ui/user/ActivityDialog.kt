/*
 * Shows activity and announcement entries in a dialog as a paged list, fetching each page from the
 * server with an MD5-signed request. The first page arrives in the response's top field and later
 * pages in its list field. Each fetched page is appended to one shared list that the inner adapter
 * reads directly. currentPage advances only after a non-empty page, so a failed or empty load asks
 * for the same page again. Tapping a row opens its detail dialog and closes this one.
 */
package com.belnotra.sysdk.ui.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.TimeUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView

class ActivityDialog : BaseDialog() {
    private val mwListView: LoadMoreListView by lazy { findView("mw_listView") }
    private val mTvState: TextView by lazy { findView<TextView>("mw_tv_state") }
    private val mActivityDataList = arrayListOf<ActivityEntity>()
    private val mActivityAdapter: ActivityAdapter by lazy { ActivityAdapter(mActivityDataList) }

    private val levelColorMap = mapOf(
        1 to "#cdFF7A00",
        2 to "#cd00DABF",
        3 to "#cdA870FF",
        4 to "#cd0092FF",
        5 to "#cdF7B500"
    )

    override fun getDialogHeight(): Int {
        // When SCREEN_TYPE is 1 the height is 85% of the screen width (1080 px wide gives 918),
        // otherwise half the screen height.
        return if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenWidth() * 0.85f).toInt() else (SdkConstants.getScreenHeight() * 0.5f).toInt()
    }

    override fun getLayoutName(): String {
        return "mw_activity_list"
    }

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "活动公告"
        findView<TextView>("mw_tv_state").text = "暂无活动"
        mwListView.adapter = mActivityAdapter
        // Scrolling to the end asks for currentPage, which the last successful load has already
        // advanced.
        mwListView.setOnLoadMoreListener {
            getActivityList()
        }
        // The adapter wraps this same list, so the click position indexes it directly.
        mwListView.setOnItemClickListener { _, _, position, _ ->
            DialogUtils.showActivityDetailDialog(mActivity, mActivityDataList[position])
            dismissAllowingStateLoss()
        }
    }

    /**
     * Colors arrive as strings accepted by Color.parseColor; a null falls back to the fixed
     * default, and the corners are rounded by 2 dp.
     */
    private fun getShape(colorString: String?): GradientDrawable {
        val gd = GradientDrawable()
        gd.setColor(Color.parseColor(colorString ?: "#2D9E98"))
        gd.cornerRadius = ScreenUtils.dp2px(mActivity, 2f).toFloat()
        return gd
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }
    override fun initData() {
        getActivityList()
    }

    var currentPage = 1

    private var newId = ""

    /**
     * Only the first page reports errors with a toast and a tap-to-retry state label; later pages
     * signal loadMoreError on the list instead. Every path first ends the list's loading state.
     */
    internal fun getActivityList() {
        // request parameters followed by the client key, hashed as the signature
        val sign = "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&page=${currentPage}${SdkConstants.CLIENT_KEY}"
        val call = RetrofitClient.api.getActivityList(
            currentPage,
            sign = MD5Util.md5(sign)
        )
        request(
            call,
            errorBlock = {
                mwListView.setLoadCompleted()
                if (currentPage > 1) {
                    mwListView.loadMoreError()
                } else {
                    mTvState.visibility = View.VISIBLE
                    mTvState.text = "加载失败，点我重试"
                    // Each failure on the first page re-registers this retry listener, and a later
                    // empty result clears it.
                    mTvState.setOnClickListener { getActivityList() }
                }
            }, isShowErrorToast = currentPage <= 1,
            success = {
                mwListView.setLoadCompleted()
                mTvState.visibility = View.GONE
                if (currentPage <= 1) {
                    val top = it.top
                    if (top.isNullOrEmpty()) {
                        mTvState.text = "暂无数据"
                        mTvState.visibility = View.VISIBLE
                        mTvState.setOnClickListener(null)
                    } else {
                        // Page 1 becomes 2 here, so the next load-more request takes the list
                        // branch below.
                        currentPage++
                        mActivityDataList.addAll(top)
                        mActivityAdapter.notifyDataSetChanged()
                        newId = it.is_new_id
                        // The id is kept in newId and passed along, but only the read flags of the
                        // entries decide the outcome.
                        checkLastVisible(top, it.is_new_id)
                    }
                } else {
                    val list = it.list
                    if (!list.isNullOrEmpty()) {
                        // An empty later page leaves currentPage unchanged and tells the list that
                        // no more data exists.
                        currentPage++
                        mActivityDataList.addAll(list)
                        mActivityAdapter.notifyDataSetChanged()
                    } else mwListView.loadMoreEnd()
                }

            })
    }

    /**
     * Checks every first-page entry and clears the repository's new-activity flag only when none
     * is unread. An unread entry leaves the flag untouched, and this is never reached with an
     * empty list because the caller checks that first.
     */
    private fun checkLastVisible(top: List<ActivityEntity>, newId: String) {
        var allRead = true
        top.forEach {
            if (!(it.isRead)) allRead = false
        }
        if (allRead) SdkRepositoryInterface.getInstance().setHasNewActivity(false)
    }

    override fun onBackPressed() {
        // The floating home dialog is shown before the base back handling runs.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * Holds a reference to the dialog's data list, so addAll followed by notifyDataSetChanged is
     * enough to show new rows.
     */
    private inner class ActivityAdapter(private val activityList: List<ActivityEntity>) : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: VHolder
            // Inflates and caches child views in a VHolder stored as the row's tag, and reuses
            // recycled rows by reading that tag back.
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(mActivity, "mw_item_activity"), parent, false
                )
                holder.tvTitle = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_title"))
                holder.tvTime = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_time"))
                holder.tvTag = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_tag"))
                holder.redPoint = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_red_point"))
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as VHolder
            }

            val entity = activityList[position]

            holder.tvTitle?.text = entity.title



            holder.tvTime?.let {
                // Level 0 shows add_time as given, level 9 converts add_time to a Long and formats
                // it with the pattern, and any other level shows the start-to-end range.
                it.text = when (entity.level) {
                    0 -> {
                        "发布时间：${entity.add_time}"
                    }
                    9 -> {
                        "发布时间：${TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss", entity.add_time.toLong())}"
                    }
                    else -> {
                        "活动时间：${entity.start_time} 至 ${entity.end_time}"
                    }
                }
            }

            // Levels outside 1 to 5, such as 0 or 9, find no map entry, so the tag gets getShape's
            // default color.
            holder.tvTag?.background = getShape(levelColorMap[entity.level])

            holder.tvTag?.text = when (entity.level) {
                1 -> {
                    "节日活动"
                }
                2 -> {
                    "开服活动"
                }
                3 -> {
                    "独家活动"
                }
                4 -> {
                    "转游活动"
                }
                5 -> {
                    "充值活动"
                }
                9 -> {
                    "游戏攻略"
                }
                else -> "公告"
            }

            // The red point shows only for unread entries.
            holder.redPoint?.visibility = if (entity.isRead) View.GONE else View.VISIBLE


            return view
        }


        inner class VHolder {
            var tvTitle: TextView? = null
            var tvTag: TextView? = null
            var tvTime: TextView? = null
            var redPoint: View? = null
        }

        override fun getItem(position: Int): ActivityEntity {
            return activityList[position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are just positions, so they are not stable across appends.
            return position.toLong()
        }

        override fun getCount() = activityList.size
    }
}
