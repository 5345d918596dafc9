/*
 * Shows a paged list of server-opening entries fetched from the API. initData requests the first
 * page, and each load-more event from the list requests the next page. Every page with data is
 * appended to mKaiFuDataList, which the adapter reads directly. currentPage decides which page is
 * requested, whether the loading dialog shows, whether the tips header is added, and how errors or
 * empty results are reported: in the state text on the first page, or through the list's load-more
 * footer on later pages.
 */
package com.belnotra.sysdk.ui.user

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.KaiFuDataEntity
import com.belnotra.sysdk.entity.KaiFuEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.TimeUtils
import com.belnotra.sysdk.widget.LoadMoreListView
import android.support.v4.content.ContextCompat

class KaiFuDialog : BaseDialog() {
    private val mwListView by lazy { findView("mw_listView") as LoadMoreListView }
    private val mTvState by lazy { findView("mw_tv_state") as TextView }
    /**
     * The page number the next request asks for. It starts at 1 and advances only after a
     * non-empty page arrives, so a failed or empty request asks for the same page again.
     */
    var currentPage = 1

    private val mKaiFuDataList = mutableListOf<KaiFuEntity>()
    /**
     * The adapter keeps a reference to the same mutable list, so appending and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private val mKaiFuAdapter by lazy { KaiFuAdapter(mKaiFuDataList) }

    override fun getDialogHeight() = ScreenUtils.dp2px(mActivity, 320f)

    override fun getLayoutName() = "mw_common_list"

    override fun initView() {
        (findView("mw_tv_title") as TextView).text = "开服信息"
        (findView("mw_tv_state") as TextView).text = "暂无数据"

        mwListView.setAdapter(mKaiFuAdapter)
        mwListView.setOnLoadMoreListener(object : LoadMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                getKaiFuList()
            }
        })

    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    /**
     * Back first calls DialogUtils.showFloatHomeDialog and then runs the base handling. The
     * dismiss button skips this call and only dismisses.
     */
    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    override fun initData() {
        getKaiFuList()
    }


    /**
     * Requests the page in currentPage. The signature is the MD5 of the query string with the
     * client key appended and no separator. For page 2 the hashed text is "appid=" + APP_ID +
     * "&page=2" + CLIENT_KEY.
     */
    fun getKaiFuList() {
        Log.i("getKaiFuList", "getKaiFuList")
        // Request signature: MD5 of the query string followed by the client key
        val sign =
            "appid=" + SdkConstants.APP_ID + "&page=" + currentPage + SdkConstants.CLIENT_KEY

        // The blocking loading dialog is shown only for the first page. Later pages rely on the
        // list's own load-more footer.
        request(
            RetrofitClient.api.getKaiFu(currentPage, sign = MD5Util.md5(sign)), {
                mwListView.setLoadCompleted()
                if (currentPage > 1) {
                    mwListView.loadMoreError()
                } else {
                    mTvState.visibility = View.VISIBLE
                    mTvState.text = "加载失败，点我重试"
                    // Tapping the state text retries. currentPage has not advanced, so the retry
                    // asks for the same page.
                    mTvState.setOnClickListener { getKaiFuList() }
                }
            }, isShowDialog = currentPage <= 1, success = { it: KaiFuDataEntity ->
                mwListView.setLoadCompleted()
                mTvState.visibility = View.GONE

                val list = it.list
                if (!list.isNullOrEmpty()) {
                    // The tips header is added only on a non-empty first page. currentPage then
                    // becomes 2, so the header is never added twice.
                    if (currentPage == 1) {
                        val headerView = TextView(mActivity)
                        headerView.text = "仅供参考，具体开服信息以游戏实际开服为准"
                        headerView.textSize = 12f
                        headerView.setTextColor(
                            ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_text_tips"))
                        )
                        headerView.setPadding(
                            ScreenUtils.dp2px(mActivity, 14f),
                            ScreenUtils.dp2px(mActivity, 14f),
                            ScreenUtils.dp2px(mActivity, 14f),
                            0
                        )
                        mwListView.addHeaderView(headerView)
                    }

                    // The increment comes before the append so the next load-more asks for the
                    // page after this one.
                    currentPage++
                    mKaiFuDataList.addAll(list)
                    mKaiFuAdapter.notifyDataSetChanged()
                } else {
                    // An empty first page shows the no-data text and clears any earlier retry
                    // click listener. An empty later page marks the list as having no more data.
                    if (currentPage <= 1) {
                        mTvState.text = "暂无数据"
                        mTvState.visibility = View.VISIBLE
                        mTvState.setOnClickListener(null)
                    } else {
                        mwListView.loadMoreEnd()
                    }
                }
            })
    }

    /**
     * Binds entries to rows and reuses recycled views through a holder kept in the view's tag.
     */
    private inner class KaiFuAdapter(private val kaiFuList: List<KaiFuEntity>) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: VHolder
            val view: View
            // The layout is inflated and its children are looked up only when no recycled view is
            // supplied. Otherwise the cached holder is reused.
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(mActivity, "mw_item_kaifu"), parent, false
                )
                holder.tvTime = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_time"))
                holder.tvDate = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_date"))
                holder.tvServerName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_server_name"))
                holder.llContent = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_content"))
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as VHolder
            }

            val kaiFu = kaiFuList[position]
            Logger.i("kaiFutList", TimeUtils.isToday(kaiFu.start_time).toString())
            holder.tvDate?.text = kaiFu.hi
            holder.tvTime?.text = kaiFu.ymd
            holder.tvServerName?.text = kaiFu.server_name

            // Both backgrounds are set on every bind, so a recycled row never keeps the styling of
            // its previous entry. Entries whose start_time TimeUtils.isToday reports as today get
            // the blue and today drawables, and all others get the not-started and grey ones.
            holder.tvServerName?.background =
                ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (TimeUtils.isToday(kaiFu.start_time)) "mw_shape_solid_blue_4" else "mw_shape_bg_kaifu_no_start"))
            holder.llContent?.background =
                ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (TimeUtils.isToday(kaiFu.start_time)) "mw_shape_bg_kaifu_today" else "mw_shape_f5f5f5_4"))

            return view
        }

        override fun getItem(position: Int) = kaiFuList[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = kaiFuList.size

        /**
         * The fields are nullable and every bind uses safe calls, so a view id that findViewById
         * does not resolve leaves that field unset instead of crashing.
         */
        inner class VHolder {
            var tvTime: TextView? = null
            var tvDate: TextView? = null
            var tvServerName: TextView? = null
            var llContent: LinearLayout? = null
        }
    }

}
