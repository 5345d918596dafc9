/*
 * Shows the signed-in user's payment history as a paged list inside a dialog, loading one page per
 * request and appending it to the list. initView attaches the adapter and makes load-more
 * scrolling call getPayList, and initData fetches the first page. currentPage is the state they
 * share: it goes into each signed request and decides whether a failure or an empty result is
 * shown in the state text or in the list footer.
 */
package com.belnotra.sysdk.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayHistoryEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView

class PayListDialog : BaseDialog() {

    internal val mTvState by lazy { findView<TextView>("mw_tv_state") }
    internal val mwListView by lazy { findView<LoadMoreListView>("mw_listView") }

    private val mPayDataList = ArrayList<PayHistoryEntity>()
    private val mPayAdapter by lazy {
        PayAdapter(mPayDataList)
    }
    /**
     * Page number of the next request. It starts at 1 and grows only after a non-empty page, so a
     * failed or empty load retries the same page.
     */
    internal var currentPage = 1

    override fun getDialogHeight(): Int {
        return ScreenUtils.dp2px(mActivity, 280f)
    }

    override fun getLayoutName(): String {
        return "mw_pay_list"
    }

    override fun initView() {
        mwListView.adapter = mPayAdapter
        mwListView.setOnLoadMoreListener(object : LoadMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                getPayList()
            }
        })
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    /**
     * Opens the account dialog first, then lets the base class do its normal back handling.
     */
    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

    override fun initData() {
        getPayList()
    }

    internal fun getPayList() {
        // Signature: MD5 of the query parameters followed by the client key
        val sign =
            "appid=${SdkConstants.APP_ID}&uid=${UserHelper.getUserInfo()?.uid}&page=${currentPage}${SdkConstants.CLIENT_KEY}"
        // True only while the first page is loading; later pages rely on the list's own load-more
        // footer.
        val requestShow = currentPage <= 1
        request(
            RetrofitClient.api
                .getPayList(page = currentPage, sign = MD5Util.md5(sign)),
            {
                // Once at least one page has loaded, the failure goes to the list footer.
                // Otherwise the state text becomes a tap-to-retry control that calls getPayList
                // again for the same page.
                if (currentPage > 1) {
                    mwListView.loadMoreError()
                } else {
                    mTvState.visibility = View.VISIBLE
                    mTvState.text = "加载失败，点我重试"
                    mTvState.setOnClickListener { getPayList() }
                }
            }, requestShow
        ) { data ->
            mwListView.setLoadCompleted()
            mTvState.visibility = View.GONE
            if (data.list.isNotEmpty()) {
                // The page number is advanced only when rows arrived. For example, after page 1
                // returns 10 rows, the next load-more asks for page 2.
                currentPage++
                mPayDataList.addAll(data.list)
                mPayAdapter.notifyDataSetChanged()
                // An empty list cannot reach here, so this catches exactly one row, and that page
                // is treated as the last one.
                if (data.list.size < 2) {
                    mwListView.loadMoreEnd()
                }
            } else {
                // An empty first page means there are no records. Clearing the click listener
                // stops the message acting as a retry button left over from an earlier failure.
                if (currentPage <= 1) {
                    mTvState.text = "暂无充值记录"
                    mTvState.visibility = View.VISIBLE
                    mTvState.setOnClickListener(null)
                } else {
                    // An empty later page means the previous page was the last, so paging stops.
                    mwListView.loadMoreEnd()
                }
            }
        }
    }

    /**
     * Holds the same list instance as mPayDataList, so adding rows and calling
     * notifyDataSetChanged is enough to refresh the display.
     */
    private inner class PayAdapter(private val payList: List<PayHistoryEntity>) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val vHolder: VHolder
            val view: View
            // Only new rows are inflated and have their views looked up; recycled rows get their
            // holder back from the view's tag.
            if (convertView == null) {
                vHolder = VHolder()
                view = LayoutInflater.from(mActivity)
                    .inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_pay"), parent, false)
                vHolder.tvProduct =
                    view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_product"))
                vHolder.tvTime =
                    view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_time"))
                vHolder.tvMoney =
                    view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_money"))
                view.tag = vHolder
            } else {
                view = convertView
                vHolder = view.tag as VHolder
            }
            vHolder.tvProduct?.text = payList[position].productNAME
            vHolder.tvTime?.text = payList[position].create_time
            // The amount is shown as spent, so a money value of 6 displays as "-6".
            vHolder.tvMoney?.text = "-${payList[position].money}"
            return view
        }

        override fun getItem(position: Int): PayHistoryEntity {
            return payList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return payList.size
        }

        inner class VHolder {
            var tvProduct: TextView? = null
            var tvTime: TextView? = null
            var tvMoney: TextView? = null
        }
    }
}
