/*
 * Shows at most one notice per dialog, chosen from the stored SmallUserInfoEntity in a fixed
 * priority: an unseen entry of notice_info2, then the notice_info1 rebate reminder, then an unseen
 * entry of notice_info3. Views are looked up lazily by resource name. Notice IDs already shown are
 * kept in PreferencesHelper, so each list entry appears once. Showing a notice_info3 entry also
 * reports it as read to the server. If no branch applies, the dialog dismisses itself.
 */
package com.belnotra.sysdk.ui.user

import android.text.Html
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.MaxHeightWebView

class NoticeDialog : BaseDialog() {

    private val webView: MaxHeightWebView by lazy { findView("mw_webView") }
    private val tvTitle: TextView by lazy { findView("mw_tv_notice_title") }
    private val viewPlaceHolder: View by lazy { findView("mw_placeholder") }
    private val checkBox: CheckBox by lazy { findView("mw_cb") }
    private val tvKf: TextView by lazy { findView("mw_tv_kf") }
    private val tvNoticeContent1: TextView by lazy { findView("mw_tv_notice1_content") }
    private val tvOk: TextView by lazy { findView("mw_tv_ok") }

    override fun getLayoutName(): String = "mw_notice"

    override fun getDialogWidth(): Int {
        // With SCREEN_TYPE 1 the width comes from screen height, e.g. 1080 px height gives (1080 ×
        // 0.53).toInt() = 572 px; otherwise a 720 px width gives 612 px.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenHeight() * 0.53f).toInt()
        } else {
            (SdkConstants.getScreenWidth() * 0.85f).toInt()
        }
    }

    /**
     * getCancelAble returns this flag, and the shown code never sets it to anything but false.
     */
    private var cancelAble = false
    override fun getCancelAble(): Boolean {
        return cancelAble
    }

    override fun initView() {
        initWebView()
        val smallUserInfo: SmallUserInfoEntity? = UserHelper.getSmallUserInfo()
        // Branch order sets priority: notice_info1 is reached only when the notice2 check fails,
        // and notice_info3 only when both earlier checks fail.
        if (smallUserInfo != null && smallUserInfo.isShowNotice2Dialog()) {
            Logger.d("notice_isShowNotice2Dialog")
            smallUserInfo.notice_info2?.let {
                val notice2Ids = PreferencesHelper.getNotice2Ids()
                Log.i("notice_info2", notice2Ids.toString())
                // Entries whose id is already stored are dropped, and only the first remaining one
                // is used. If every entry was seen, no content is loaded, but tvOk is still made
                // visible.
                val filter = it.filter {
                    !notice2Ids.contains(it.id)
                }
                if (filter.isNotEmpty()) {
                    // The id is stored before loading, so this entry is skipped when the dialog
                    // opens again.
                    PreferencesHelper.setNotice2Ids(filter[0].id)
                    tvTitle.text = filter[0].title
                    webView.loadDataWithBaseURL(
                        null,
                        WEB_STYLE + imageAdaptation(filter[0].content),
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            }
            tvOk.visible()
        } else if (smallUserInfo?.notice_info1 != null && PreferencesHelper.isShowNotice1()) {
            Logger.d("notice_showInitNotice1")
            viewPlaceHolder.gone()
            checkBox.visible()
            tvKf.visible()
            tvNoticeContent1.visible()
            // Checking the box stores false, hiding the reminder on later opens. Unchecking it
            // stores true again.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                PreferencesHelper.setShowNotice1(!isChecked)
            }
            tvTitle.text = "${UserHelper.getUserInfo()?.game_name}返利申请提醒"
            tvNoticeContent1.text = Html.fromHtml(smallUserInfo?.notice_info1?.content.toString())
            tvKf.setOnClickListener {
                AppUtils.toQQChat(mActivity, smallUserInfo?.notice_info1?.qq.toString())
            }
        } else if (smallUserInfo != null && smallUserInfo.isShowNotice3Dialog()) {
            smallUserInfo.notice_info3?.let {
                val notice3Ids = PreferencesHelper.getNotice3Ids()
                Log.i("notice_info3", notice3Ids.toString())
                val filter = it.filter {
                    !notice3Ids.contains(it.id)
                }
                if (filter.isNotEmpty()) {
                    // The entry is reported as read and its id stored before it is displayed.
                    readActivity(filter[0].id)
                    PreferencesHelper.setNotice3Ids(filter[0].id)
                    tvTitle.text = filter[0].title
                    webView.loadDataWithBaseURL(
                        null,
                        WEB_STYLE + imageAdaptation(filter[0].content),
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            }
            tvOk.visible()
        } else {
            // Reached when no notice qualifies, so the dialog closes without showing anything.
            dismissAllowingStateLoss()
        }
    }

    private fun readActivity(id: String) {
        // The fields are joined in alphabetical key order with CLIENT_KEY appended directly, and
        // their MD5 is sent as sign. type=1 here must match the type passed to the request.
        val params =
            "appid=${SdkConstants.APP_ID}&target_id=${id}&type=1&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}"
        val sign: String = MD5Util.getMD5(params)
        request(
            RetrofitClient.api
                .readActivity(target_id = id, type = 1, sign = sign),
            isShowDialog = false,
            isShowErrorToast = false
        )
    }

    /**
     * Each "<p" gets an inline style, e.g. "<p>hi</p>" becomes "<p style=\"margin:0
     * auto;\">hi</p>".
     */
    private fun imageAdaptation(content: String): String {
        return content.replace("<p", "<p style=\"margin:0 auto;\"")
    }

    private fun initWebView() {
        //竖屏显示时限制文本内容最大高度
        if (SdkConstants.SCREEN_TYPE == 2) {
            // Caps the web content at 300 dp so long notices scroll inside the view.
            webView.setMaxHeight(ScreenUtils.dp2px(mActivity, 300f))
        }
        webView.initSetting()
    }

    override fun initListener() {
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        (findView("mw_tv_ok") as TextView).text = "联系客服"
        setClickListener("mw_tv_ok") {
            DialogUtils.showKfDialog(mActivity, true)
        }
    }

    override fun initData() {

    }

    companion object {
        /**
         * Prepended to every loaded notice, it colours paragraph text grey.
         */
        private const val WEB_STYLE = "<style>p {color:#929292;} </style>"

        /**
         * Plain factory with no arguments, since all content comes from UserHelper and
         * PreferencesHelper in initView.
         */
        fun newInstance(): NoticeDialog = NoticeDialog()
    }

}
