/*
 * Shows one activity or notice in a dialog whose body is an HTML WebView. Data comes from the
 * ActivityEntity passed to newInstance. Level 0 entities render their own content. Any other level
 * first fetches the detail from the server and then fills in the title, time, tag and body.
 * Opening the dialog always reports the item as read, and the back button reopens the dialog shown
 * by DialogUtils.showActivityDialog before closing.
 */
package com.belnotra.sysdk.ui.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.TimeUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ScreenUtils

class ActivityDetailDialog : BaseDialog() {
    private var mWebView: WebView? = null

    private val tvActivityTitle: TextView by lazy { findView("mw_tv_activity_title") }
    private val tvTime: TextView by lazy { findView("mw_tv_time") }
    private val flWebView: FrameLayout by lazy { findView("fl_webView") }

    /**
     * 1:节日;2:开服;3:其它;4:转游;5:充值
     */
    private val levelColorMap = mapOf(
        1 to "#cdFF7A00",
        2 to "#cd00DABF",
        3 to "#cdA870FF",
        4 to "#cd0092FF",
        5 to "#cdF7B500"
    )

    /**
     * When SCREEN_TYPE is 1, the height is 85% of the screen width (a 1080 px width gives 918).
     * Otherwise it is 55% of the screen height.
     */
    override fun getDialogHeight(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenWidth() * 0.85f).toInt()
        else (SdkConstants.getScreenHeight() * 0.55f).toInt()
    }

    override fun getLayoutName(): String {
        return "mw_activity_detail"
    }

    override fun initView() {
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }
    }

    /**
     * The lazy cast requires that the dialog be built through newInstance, so that the
     * "activityEntity" argument exists.
     */
    private val activityEntity: ActivityEntity by lazy {
        arguments?.getSerializable("activityEntity") as ActivityEntity
    }

    override fun initData() {
        //阅读活动
        readActivity()
        // Level 0 items show the title, raw add_time and content already held in the entity. Every
        // other level skips this and renders only after getDetailInfo succeeds.
        if (activityEntity.level == 0) {
            tvActivityTitle.text = activityEntity.title
            tvTime.text = "发布时间：${activityEntity.add_time}"

            // Clearing the container first keeps a single WebView at index 0. The WebView is
            // created in code, not inflated.
            flWebView.removeAllViews()
            mWebView = WebView(mActivity)
            mWebView?.isVerticalScrollBarEnabled = false
            mWebView?.initSetting()

            val strWeb = WEB_STYLE + adaptation(activityEntity.content)
            mWebView?.loadDataWithBaseURL(null, strWeb, "text/html", "utf-8", null)
            flWebView.addView(mWebView!!, 0, LinearLayout.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))

        } else {
            getDetailInfo(activityEntity)
        }
    }

    private fun readActivity() {
        // The type sent to the server follows the same level split as initData: 1 for level 0 and
        // 2 otherwise.
        val type = if (activityEntity.level != 0) 2 else 1
        // The signature is the MD5 of the sorted query string with CLIENT_KEY appended directly
        // after uid, with no separator.
        var sign = "appid=${SdkConstants.APP_ID}&target_id=${activityEntity.id}&type=$type&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}"
        sign = MD5Util.getMD5(sign)
        // The entity is marked read locally before the request, so the list updates even though
        // errors are not shown; the float view's red point is cleared once the server accepts it.
        activityEntity.is_read = 1
        request(
            RetrofitClient.api.readActivity(target_id = activityEntity.id, type = type, sign = sign),
            isShowDialog = false, isShowErrorToast = false, codeSuccessBlock = {
            val floatView = FloatViewManager.getInstance().floatView
            if (floatView != null && activityEntity.id == floatView.redPointEntity.new_activity_id.toString()) {
                floatView.redPointEntity.readActivity()
                FloatViewManager.getInstance().floatView?.handleNewInfoUI()
            }
        })
    }

    /**
     * 获取详情
     */
    private fun getDetailInfo(activityEntity: ActivityEntity) {
        // The detail signature covers only appid and activity_id, followed by the client key.
        val sign = "appid=${SdkConstants.APP_ID}&activity_id=${activityEntity.id}${SdkConstants.CLIENT_KEY}"

        request(
            RetrofitClient.api.getActivityDetail(activityEntity.id, MD5Util.md5(sign))
        ) {
            tvActivityTitle.visible()
            tvTime.visible()
            tvActivityTitle.text = it.title
            // For non-zero levels the server's add_time is read as a timestamp and formatted.
            // Level 0 keeps the text unchanged.
            tvTime.text = if (it.level != 0)
                "发布时间：" + TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss", it.add_time.toLong())
            else
                "发布时间：${it.add_time}"

            val tvTag = findView("mw_tv_detail_tag") as TextView
            // Levels missing from levelColorMap (for example 9, or 0) pass null, so getShape falls
            // back to its default color.
            tvTag.background = getShape(levelColorMap[it.level])
            // The tag text follows the level codes in levelColorMap's comment, plus 9. Any other
            // level is shown as a notice.
            tvTag.text = when (it.level) {
                1 -> "节日活动"
                2 -> "开服活动"
                3 -> "其它活动"
                4 -> "转游活动"
                5 -> "充值活动"
                9 -> "游戏攻略"
                else -> "公告"
            }

            flWebView.removeAllViews()
            mWebView = WebView(mActivity)
            mWebView?.isVerticalScrollBarEnabled = false
            mWebView?.initSetting()

            val strWeb = WEB_STYLE + adaptation(it.content)
            mWebView?.loadDataWithBaseURL(null, strWeb, "text/html", "utf-8", null)
            flWebView.addView(mWebView!!, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * 调整富文本样式
     */
    private fun adaptation(str: String): String {
        // Inline styles are added by plain string replacement, so every opening img and p tag in
        // the content gets a style attribute.
        return str.replace("<img", "<img style=\"display:        ;max-width:100%;\"").replace("<p", "<p style=\"margin:0 auto;\"");
    }

    private fun getShape(colorString: String?): GradientDrawable {
        val gd = GradientDrawable()
        // The tag background is a solid color with a 2 dp corner radius, converted to pixels for
        // the current screen.
        gd.setColor(Color.parseColor(colorString ?: "#2D9E98"))
        gd.cornerRadius = ScreenUtils.dp2px(mActivity, 2f).toFloat()
        return gd
    }

    override fun initListener() {
        //返回键
        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        //关闭
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The activity dialog is opened before super closes this one, so back returns the user to it
     * rather than to the game.
     */
    override fun onBackPressed() {
        DialogUtils.showActivityDialog(mActivity)
        super.onBackPressed()
    }

    companion object {
        private const val WEB_STYLE = "<style>p {color:#666666;} </style>"
        /**
         * The entity travels as a Serializable argument, so its fields must be serializable for
         * the Bundle to be saved.
         */
        fun newInstance(activityEntity: ActivityEntity): ActivityDetailDialog {
            val dialog = ActivityDetailDialog()
            val bundle = Bundle()
            bundle.putSerializable("activityEntity", activityEntity)
            dialog.arguments = bundle
            return dialog
        }
    }
}
