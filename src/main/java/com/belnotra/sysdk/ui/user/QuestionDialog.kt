/*
 * Shows a help dialog that loads question groups from the server and builds a two-level list. Each
 * group gets a row with its name and logo, holding a column of its entry rows. Tapping an entry
 * hides the list and the customer-service label, then shows that entry in the WebView as an HTML
 * page built from its name and content. The tap also sets showDetail, which onBackPressed reads to
 * choose between restoring the list and closing the dialog. View fields are looked up by resource
 * name the first time they are used.
 */
package com.belnotra.sysdk.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.AppRetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.squareup.picasso.Picasso

class QuestionDialog : BaseDialog() {

    /**
     * Each view is found through findView by its resource name on first access, and the lazy
     * delegate keeps that result for later uses.
     */
    val mLlContent by lazy { findView("mw_ll_content") as LinearLayout }
    val tvTitle by lazy { findView("mw_tv_title") as TextView }
    val tvState by lazy { findView("mw_tv_state") as TextView }
    val webView by lazy { findView("mw_webView") as WebView }
    val scrollView by lazy { findView("mw_scrollView") as ScrollView }
    val tvKf by lazy { findView("mw_tv_kf") as TextView }

    /**
     * When SCREEN_TYPE is 1 the width comes from the screen height, for example a height of 1080
     * gives 1080 * 0.53 = 572.4, truncated to 572. Otherwise it is 90% of the screen width, so a
     * width of 720 gives 648.
     */
    override fun getDialogWidth(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1)
            (SdkConstants.getScreenHeight() * 0.53f).toInt()
        else (SdkConstants.getScreenWidth() * 0.9f).toInt()
    }

    /**
     * This mirrors the width rule: with SCREEN_TYPE 1 the height is 90% of the screen width,
     * otherwise half the screen height, so 1920 gives 960.
     */
    override fun getDialogHeight(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1)
            (SdkConstants.getScreenWidth() * 0.9f).toInt()
        else (SdkConstants.getScreenHeight() * 0.5f).toInt()
    }

    override fun getLayoutName(): String {
        return "mw_question"
    }

    /**
     * JavaScript is on so scripts inside entry content can run. The settings allow zoom with
     * hidden controls, but the generated page's viewport tag fixes the scale at 1.0.
     */
    override fun initView() {
        webView.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = false
            displayZoomControls = false
        }
    }

    /**
     * The back icon goes through onBackPressed, so from a detail page it returns to the list. The
     * dismiss button closes the dialog whatever state it is in.
     */
    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }
    }

    /**
     * An empty response only reveals the state text and adds no rows. Otherwise one group view per
     * item is appended to mLlContent in response order.
     */
    override fun initData() {
        request(AppRetrofitClient.api.getQuestionData()) {
            if (it.isEmpty()) {
                tvState.visible()
            } else {
                // Rows are built by index so the click handler below can read the entry back from
                // the response by position.
                for ((groupIndex, _) in it.withIndex()) {
                    val groupView = LayoutInflater.from(mActivity)
                        .inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_question"), null)

                    val quName =
                        groupView.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_qu_name"))
                    quName.text = it[groupIndex].name
                    val rightContent =
                        groupView.findViewById<LinearLayout>(ResourceUtils.getViewId(mActivity, "mw_ll_right_content"))
                    // Picasso shows the placeholder color while the group image loads into the
                    // logo view.
                    Picasso.with(mActivity)
                        .load(it[groupIndex].img)
                        .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
                        .into(groupView.findViewById<View>(ResourceUtils.getViewId(mActivity, "mw_iv_logo")) as ImageView)
                    for ((entryIndex, _) in it[groupIndex].list.withIndex()) {
                        val entryView = LayoutInflater.from(mActivity)
                            .inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_question_right"), null)
                        val tvName =
                            entryView.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_name"))
                        tvName.text = it[groupIndex].list[entryIndex].name
                        val div =
                            entryView.findViewById<View>(ResourceUtils.getViewId(mActivity, "mw_div"))
                        // The divider is hidden under the last entry of a group. For example, in a
                        // group of 3 entries only entries 0 and 1 show one.
                        div.visibility =
                            if (entryIndex == it[groupIndex].list.size - 1) View.GONE else View.VISIBLE
                        // Every entry in the last group keeps its divider, including its final
                        // entry, which undoes the rule above.
                        if (groupIndex == it.size - 1) {
                            div.visibility = View.VISIBLE
                        }

                        // The handler captures groupIndex and entryIndex, so each row opens its own entry.
                        // Setting showDetail here lets onBackPressed return to the list instead of
                        // closing the dialog.
                        entryView.setOnClickListener { _ ->
                            showDetail = true
                            scrollView.gone()
                            tvKf.gone()
                            webView.visible()
                            tvTitle.text = it[groupIndex].list[entryIndex].name
                            // The entry name goes into a paragraph, so any <p tags it contains get
                            // the margin style from addParagraphMargin first.
                            val question = it[groupIndex].list[entryIndex].name.addParagraphMargin()
                            // The styled name is placed in a paragraph and the entry content is
                            // placed unchanged in the text-content div. The img rule stretches
                            // images to full width and turns off touch callouts, selection and
                            // pointer events on them.
                            val html =
                                "<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\">\n" +
                                        "  <head>\n" +
                                        "   \n" +
                                        "    <title>帮助</title>\n" +
                                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,user-scalable=0,minimum-scale=1.0, maximum-scale=1.0\">\n" +
                                        "    <style>\n" +
                                        "         img{\n" +
                                        "            width: 100%;\n" +
                                        "            height: auto;\n" +
                                        "            display: block;\n" +
                                        "             -webkit-touch-callout: none;\n" +
                                        "            user-select: none;\n" +
                                        "            pointer-events: none;\n" +
                                        "         }\n" +
                                        "        #content{\n" +
                                        "            margin-top: 5px;\n" +
                                        "            margin-right: 23px;\n" +
                                        "          font-size: 28px;\n" +
                                        "            color: #2A2A2A;\n" +
                                        "          line-height: 20px;\n" +
                                        "         }\n" +
                                        "        .text{\n" +
                                        "          font-size: 28px;\n" +
                                        "          color: #2A2A2A;\n" +
                                        "          word-wrap: break-word;\n" +
                                        "            word-break: break-all;\n" +
                                        "            overflow:hidden;\n" +
                                        "         }\n" +
                                        "         .text-content{\n" +
                                        "            margin-top: 27px;\n" +
                                        "            font-size: 28px;\n" +
                                        "            color: #2A2A2A;\n" +
                                        "            line-height: 40px;\n" +
                                        "         }\n" +
                                        "         strong{\n" +
                                        "          font-size: 28px;\n" +
                                        "          color: #2A2A2A;\n" +
                                        "            word-wrap: break-word;\n" +
                                        "            word-break: break-all;\n" +
                                        "        }\n" +
                                        "    </style>\n" +
                                        "  </head>\n" +
                                        "  <body>\n" +
                                        "    <div id=\"content\">\n" +
                                        "        <p>$question</p>\n" +
                                        "        <div class=\"text-content \">\n" +
                                        it[groupIndex].list[entryIndex].content +
                                        "        </div>\n" +
                                        "    </div>\n" +
                                        "  </body>\n" +
                                        "</html>"
                            // A blank page is loaded before the generated HTML, which is then
                            // loaded with a null base URL and a null history URL.
                            webView.loadUrl("about:blank")
                            webView.loadDataWithBaseURL(
                                null,
                                html,
                                "text/html",
                                "utf-8",
                                null
                            )
                        }
                        // Entry rows fill the width of the group's right column and take their own
                        // height.
                        rightContent.addView(
                            entryView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                    mLlContent.addView(
                        groupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }


    }

    // 给段落加上统一的外边距
    fun String.addParagraphMargin(): String {
        // The match is case-sensitive because ignoreCase is false. For example, "<p>Hi</p>"
        // becomes "<p style="margin:4px auto;">Hi</p>", while "<P>" is left as it is.
        return replace("<p", "<p style=\"margin:4px auto;\"", false)
    }


    /**
     * An entry click sets this to true and onBackPressed clears it. Because it starts false, a
     * back press before any entry is opened closes the dialog.
     */
    private var showDetail = false


    // 正在显示详情时返回问题列表，否则关闭对话框
    override fun onBackPressed() {
        // In detail mode, back reverses the entry click: it hides the WebView, shows the list and
        // the customer-service label again, and restores the fixed title.
        if (showDetail) {
            showDetail = false
            webView.gone()
            scrollView.visible()
            tvKf.visible()
            tvTitle.text = "帮助与反馈"
            // Loading empty data clears the detail page, so a later entry does not briefly show
            // the old page.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

        } else {
            // Before the dialog closes, the floating home dialog is shown.
            DialogUtils.showFloatHomeDialog(mActivity)
            super.onBackPressed()
        }
    }

}
