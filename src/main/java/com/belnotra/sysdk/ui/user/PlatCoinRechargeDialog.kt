/*
 * Shows the platform-coin top-up dialog. It loads a denomination list and lets the user pick one
 * of six amount tiles or type an amount, then choose a payment type and optionally a saving card.
 * It then sends a signed pay request and opens the returned payment URL in an embedded WebView.
 * Tile clicks, the amount field and card selection write the shared fields mDenomination,
 * mDiscount, mNeedPayAmount and mSelectCardEntity, and pay() reads them for both the request and
 * its MD5 sign. Fragment arguments from newInstance set the starting amount, the goods price, the
 * card data and whether to open on the card panel. The loading text, the pay panels and the
 * WebView panel swap visibility as data arrives, and the WebView is torn down in onDestroyView.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.DenominationEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PlatCoinRechargeEntity
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.adapter.SmcAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.PlatcoinPayInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.PlatCoinAmountSelectView

class PlatCoinRechargeDialog : BaseDialog() {

    /**
     * The pay type codes are sent as payType and are also part of the pay sign string. The shown
     * UI has selectors for the four non-coin types only.
     */
    companion object {
        private const val PAY_TYPE_PLAT_COIN = 10
        private const val PAY_TYPE_ALI_QR = 1
        private const val PAY_TYPE_ALI = 2
        private const val PAY_TYPE_WECHAT_QR = 3
        private const val PAY_TYPE_WECHAT = 4

        private const val KEY_PAY_PARAMS = "key_pay_params"

        /**
         * Only builds the arguments Bundle. The keys are read back later: hint_amount in
         * initListener, goodsPrice and key_pay_entity in handleSMCData, and toSmcPage in
         * handleDenomination.
         */
        fun newInstance(
            amount: Float,
            toSmcPage: Boolean,
            goodsPrice: Float = 0f,
            payInitEntity: PayInitEntity?
        ): PlatCoinRechargeDialog {
            val dialog = PlatCoinRechargeDialog()
            val args = Bundle()
            args.putFloat("hint_amount", amount)
            args.putFloat("goodsPrice", goodsPrice)
            args.putBoolean("toSmcPage", toSmcPage)
            args.putSerializable("key_pay_entity", payInitEntity)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getLayoutName(): String {

        // The layout is found by resource name at runtime, and SCREEN_TYPE 1 selects the landscape
        // variant.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            "mw_dialog_plat_coin_recharge_landscape"
        } else {
            "mw_dialog_plat_coin_recharge_portrait"
        }

    }

    override fun getDialogWidth(): Int {
        // Landscape width is 300dp converted to pixels and scaled by 1.5, so 450dp in effect.
        // Portrait uses 92% of the screen width, for example 1080px gives 993px.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            val baseWidth = ScreenUtils.dp2px(mActivity, 300.0f)
            (baseWidth * 1.5f).toInt()
        } else {
            (ScreenUtils.getScreenWidth(mActivity) * 0.92f).toInt()
        }

    }

    override fun getDialogHeight(): Int {
        // Landscape height is fixed at 300dp. Portrait wraps its content, so the height follows
        // whichever panel is visible.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            ScreenUtils.dp2px(mActivity, 300.0f)
        } else {
            WindowManager.LayoutParams.WRAP_CONTENT
        }

    }

    /**
     * Assigned only in handleDenomination. A tile click before the list has loaded reads an
     * uninitialized lateinit and throws.
     */
    lateinit var mDenominationList: List<DenominationEntity>
    /**
     * Called from onDismiss after the dialog has closed, and set through the chainable
     * setDismissListener.
     */
    private var mDismissListener: (() -> Unit)? = null

    /**
     * Every view is looked up by resource name on first access, so these delegates must not be
     * touched before the layout has been inflated.
     */
    private val mAmount0 by lazy { findView("mw_as_0") as PlatCoinAmountSelectView }
    private val mAmount1 by lazy { findView("mw_as_1") as PlatCoinAmountSelectView }
    private val mAmount2 by lazy { findView("mw_as_2") as PlatCoinAmountSelectView }
    private val mAmount3 by lazy { findView("mw_as_3") as PlatCoinAmountSelectView }
    private val mAmount4 by lazy { findView("mw_as_4") as PlatCoinAmountSelectView }
    private val mAmount5 by lazy { findView("mw_as_5") as PlatCoinAmountSelectView }
    private val mIvWechatChecked by lazy { findView("mw_iv_wechat_checked") as ImageView }
    private val mIvWechatQrChecked by lazy { findView("mw_iv_wechat_qr_checked") as ImageView }
    private val mIvAliChecked by lazy { findView("mw_iv_ali_checked") as ImageView }
    private val mIvAliQrChecked by lazy { findView("mw_iv_ali_qr_checked") as ImageView }
    private val mWebView by lazy { findView("mw_webView") as WebView }
    private val mLlWebContent by lazy { findView("mw_fl_webview_content") as LinearLayout }
    private val mLlPayContent by lazy { findView("mw_ll_pay_content") as LinearLayout }
    val mLlPayCoinContent by lazy { findView("mw_ll_plat_coin_content") as LinearLayout }
    val mLlSmcContent by lazy { findView("mw_ll_smc_content") as LinearLayout }
    val mTvState by lazy { findView("mw_tv_state") as TextView }
    val mTvPlatCoinNeedPayAmount by lazy { findView("mw_tv_need_pay_amount") as TextView }
    val mwTvPaySmcTips by lazy { findView("mw_tv_pay_smc_tips") as TextView }
    val mTvTitle by lazy { findView("mw_tv_title") as TextView }
    val mTvSaveMoney by lazy { findView("tv_save_money") as TextView }
    val mTvToSmc by lazy { findView("tv_to_smc") as TextView }
    val mEtAmount by lazy { findView("mw_et_amount") as EditText }
    private val mLvSmc by lazy { findView("mw_ll_smc_list") as ListView }
    private val mTvRuleTitle by lazy { findView("mw_tv_rule_title") as TextView }
    private val mTvRule by lazy { findView("mw_tv_rule") as TextView }

    //选择的支付方式
    private var mCurrentPayType = PAY_TYPE_WECHAT


    /**
     * Filled in initView in the order 0 to 5, so index i here matches index i of mDenominationList
     * when handleDenomination fills the tiles.
     */
    private val mAmountViewList by lazy {
        ArrayList<PlatCoinAmountSelectView>()
    }

    //选中的面额
    var mDenomination = 0f

    //折扣(由后台返回)
    var mDiscount = 0f

    //需要支付的金额
    var mNeedPayAmount = 0f
    var mSelectCardEntity: SMCEntity? = null

    /**
     * The tile order added here is the order used to map server denominations onto tiles.
     */
    override fun initView() {
        mAmountViewList.add(mAmount0)
        mAmountViewList.add(mAmount1)
        mAmountViewList.add(mAmount2)
        mAmountViewList.add(mAmount3)
        mAmountViewList.add(mAmount4)
        mAmountViewList.add(mAmount5)

        // Starts with only the loading state showing. handleDenomination hides it and reveals the
        // pay content once the list arrives.
        mLlPayContent.invisible()
        mLlWebContent.gone()
        mTvState.visible()

        // Clearing the window background leaves only the layout's own background drawn.
        dialog?.window?.apply {
            setBackgroundDrawable(null)
        }
    }

    fun setDismissListener(l: () -> Unit): PlatCoinRechargeDialog {
        mDismissListener = l
        return this
    }

    private fun selectPayType(payType: Int) {
        // Does nothing when the same type is picked again. Otherwise each of the four check icons
        // is set to the selected or the normal drawable, so exactly one of them shows as selected.
        if (mCurrentPayType != payType) {
            mCurrentPayType = payType
            mIvWechatChecked.setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity, if (payType == PAY_TYPE_WECHAT) "mw_ic_pay_selected"
                    else "mw_ic_pay_select_nor"
                )
            )
            mIvWechatQrChecked.setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (payType == PAY_TYPE_WECHAT_QR) "mw_ic_pay_selected"
                    else "mw_ic_pay_select_nor"
                )
            )
            mIvAliChecked.setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (payType == PAY_TYPE_ALI) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
                )
            )
            mIvAliQrChecked.setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (payType == PAY_TYPE_ALI_QR) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
                )
            )
        }

    }

    @SuppressLint("SetTextI18n")
    override fun initListener() {

        // Back acts as in-dialog navigation. From the card panel it returns to the coin panel and
        // restores the title, and only from the coin panel does it dismiss.
        setClickListener("mw_iv_back") {
            if (mLlSmcContent.visibility == View.VISIBLE) {
                mLlSmcContent.invisible()
                mLlPayCoinContent.visible()
                mTvTitle.text = "充值平台币"
            } else {
                dismissAllowingStateLoss()
            }
        }

        setClickListener("mw_ll_wechat") {
            selectPayType(PAY_TYPE_WECHAT)
        }

        setClickListener("mw_ll_wechat_qr") {
            selectPayType(PAY_TYPE_WECHAT_QR)
        }

        setClickListener("mw_ll_ali") {
            selectPayType(PAY_TYPE_ALI)
        }

        setClickListener("mw_ll_ali_qr") {
            selectPayType(PAY_TYPE_ALI_QR)
        }

        // Each tile reads mDenominationList by its fixed index. setSelectAmount clears every tile
        // first, so setSelect(true) must come after it to leave just this tile highlighted.
        setClickListener("mw_as_0") {
            setSelectAmount(mDenominationList[0])
            mAmount0.setSelect(true)

        }

        setClickListener("mw_as_1") {
            setSelectAmount(mDenominationList[1])
            mAmount1.setSelect(true)
        }

        setClickListener("mw_as_2") {
            setSelectAmount(mDenominationList[2])
            mAmount2.setSelect(true)
        }

        setClickListener("mw_as_3") {
            setSelectAmount(mDenominationList[3])
            mAmount3.setSelect(true)
        }

        setClickListener("mw_as_4") {
            setSelectAmount(mDenominationList[4])
            mAmount4.setSelect(true)
        }

        setClickListener("mw_as_5") {
            setSelectAmount(mDenominationList[5])
            mAmount5.setSelect(true)
        }

        setClickListener("mw_tv_pay") {
            pay()
        }

        setClickListener("mw_pay_iv_back") {
            dismissAllowingStateLoss()
        }

        // A positive hint amount pre-fills the field and sets the amount to pay with no discount.
        // mDiscount stays 0, so a hint of 50 shows ¥50元.
        val hintAmount = arguments?.getFloat("hint_amount") ?: 0f
        if (hintAmount > 0) {
            resetAllSelectAmountView()
            Logger.i("resetAllSelectAmountView->${hintAmount.toInt()}")
            mDenomination = hintAmount
            mNeedPayAmount = mDenomination
            mEtAmount.setText(mDenomination.toInt().toString())
            mTvPlatCoinNeedPayAmount.text = "¥${mNeedPayAmount.toInt()}元"
            mEtAmount.requestFocus()
            mEtAmount.setSelection(mEtAmount.length())
        }


        mEtAmount.setOnClickListener {
            mEtAmount.isCursorVisible = true

        }
        // Gaining focus switches from tile mode to typed mode. All tiles are cleared and
        // mDenomination is re-read from the field.
        mEtAmount.setOnFocusChangeListener { _, hasFocus ->
            Logger.i("addTextChangedListenerDsl:$hasFocus")
            mEtAmount.isCursorVisible = hasFocus
            if (hasFocus) {
                resetAllSelectAmountView()
                val amount = mEtAmount.text.toString()
                // Blank or non-numeric text gives 0. pay() then rejects it unless a card is
                // selected.
                mDenomination = amount.trim().toFloatOrNull() ?: 0f

            }


        }
        // Further edits are handled by the watcher object built around this dialog.
        mEtAmount.addTextChangedListenerDsl(PlatCoinRechargeDialogTextWatchSetup(this))
    }

    private var mIsFirst = true
    override fun onResume() {
        super.onResume()
        // Skipped on the first resume. On later resumes, for example after returning from an
        // external pay app, a PAY_TYPE_WECHAT flow hides the WebView and shows the pay panel
        // again.
        if (!mIsFirst) {
            if (mCurrentPayType == PAY_TYPE_WECHAT) {
                mLlWebContent.gone()
                mLlPayContent.visible()
            }
        }
        // Runs on every resume, so the coin balance request repeats each time the dialog returns
        // to the foreground.
        refreshPlatCoinNum()
        mIsFirst = false
    }

    private fun refreshPlatCoinNum() {
        // The sign is the MD5 of the query string with CLIENT_KEY appended directly. A null user
        // gives the literal text null in place of the uid.
        val sign = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}"
                + "&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}"
        )
        Network.request(
            PlatCoinRechargeDialogRefreshPlatCoinNum(
                this,
                sign
            )
        )
    }

    private fun pay() {
        // For PAY_TYPE_WECHAT, checks first that the app reported by isWeixinAvailable is
        // installed, before any request is made.
        if (mCurrentPayType == PAY_TYPE_WECHAT && !AppUtils.isWeixinAvailable(mActivity)) {
            showToast("请安装最新版微信")
            return
        }

        // A card alone is enough to pay. A zero amount is rejected only when no card is selected
        // either.
        if (mDenomination <= 0 && mSelectCardEntity == null) {
            showToast("请选择或者输入要充值的面额")
            return
        }
        // The signed fields and their order must match what the server expects. amount,
        // denomination and discount are float strings, for example 95.0.
        val sign = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}"
                + "&uid=${UserHelper.getUserInfo()?.uid}"
                + "&denomination=$mDenomination&amount=$mNeedPayAmount"
                + "&discount=$mDiscount&payType=$mCurrentPayType"
                + SdkConstants.CLIENT_KEY
        )

        // cards_id falls back to the string 0 when no card is selected.
        val call = RetrofitClient.api.platCoinPay(
            amount = mNeedPayAmount.toString(),
            denomination = mDenomination.toString(),
            discount = mDiscount.toString(),
            payType = mCurrentPayType,
            cards_id = mSelectCardEntity?.id ?: "0",
            sign = sign
        )
        request(
            call,
            PlatCoinRechargeDialogPayError(this)
        ) {
            // The returned order id is kept, and the URL switches the dialog to the WebView panel.
            mOrderId = it.orderID
            loadPayUrl(it.url)

        }
    }

    private fun setSelectAmount(denominationEntity: DenominationEntity) {


        val amount = denominationEntity.amount
        // Reselecting the same amount changes nothing. Otherwise the typed text is cleared so
        // typed mode and tile mode do not both appear active.
        if (amount != mDenomination) {
            resetAllSelectAmountView()
            mEtAmount.setText("")
            mEtAmount.isCursorVisible = false
            mDiscount = denominationEntity.discount
            mDenomination = amount
            val smcCardAmount = mSelectCardEntity?.price?.toFloat() ?: 0f

            // Discount is in tenths. For example, amount 100 with discount 9.5 gives 100 × 0.95 =
            // 95, and a card priced 6 raises it to 101. A discount of 0 means the full amount.
            mNeedPayAmount = (if (mDiscount > 0) mDenomination * (mDiscount / 10) else mDenomination)
                .plus(smcCardAmount)


            // Without a card and at 1 or more the amount is shown as a whole number, e.g. ¥95元.
            // With a card the float text is kept, e.g. ¥101.0元.
            mTvPlatCoinNeedPayAmount.text = if (mNeedPayAmount >= 1 && mSelectCardEntity == null) {
                "¥${mNeedPayAmount.toInt()}元"
            } else {
                "¥${mNeedPayAmount}元"
            }

            // The card tip appears only when a card is selected. Nothing here hides it again.
            if (mSelectCardEntity != null) {
                mwTvPaySmcTips.visible()
                mwTvPaySmcTips.text = "省钱卡费用￥${mSelectCardEntity?.price}同订单支付"
            }

        }
    }

    /**
     * Clears the highlight on all six tiles and is used before selecting a tile or entering typed
     * mode.
     */
    fun resetAllSelectAmountView() {
        mAmount0.setSelect(false)
        mAmount1.setSelect(false)
        mAmount2.setSelect(false)
        mAmount3.setSelect(false)
        mAmount4.setSelect(false)
        mAmount5.setSelect(false)
    }

    //订单ID
    private var mOrderId: String? = null

    private fun loadPayUrl(url: String) {

        // The WebView title bar shows only for PAY_TYPE_ALI. The pay panel stays invisible, not
        // gone, so its space is kept.
        mRLWebViewTitle.setVisibleOrGone(mCurrentPayType == PAY_TYPE_ALI)
        mLlPayContent.invisible()
        mLlWebContent.visible()
        mWebView.loadUrl(url)
        initWebView()
    }

    private fun initWebView() {
        mWebView.run {
            // Clears cache and history before the settings are applied, so each pay page starts
            // without earlier state.
            clearCache(true)
            clearHistory()
            settings.apply {
                // 安卓启用javascript
                javaScriptEnabled = true
                // js可以自动打开窗口
                javaScriptCanOpenWindowsAutomatically = true

                // LOAD_NO_CACHE makes every page load come from the network.
                cacheMode = WebSettings.LOAD_NO_CACHE
                // 显示内置缩放工具
                builtInZoomControls = false
                // 不显示webview缩放按钮
                displayZoomControls = false
                loadWithOverviewMode = true
                //设置此属性，可任意比例缩放大视图
                useWideViewPort = true

                // 设置 WebView 不可访问本地文件
                allowFileAccess = false
                this@run.isDrawingCacheEnabled = false

                // 启动 DOM 的 storage API
                domStorageEnabled = true
                // 启动 database API
                databaseEnabled = true
                // 启用 应用cache api
                setAppCacheEnabled(true)
                // 启用保存密码
                savePassword = true

                // Safe Browsing settings exist only from API 26, so they are guarded by SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    safeBrowsingEnabled = false
                }

                //开启text自适应（文字放大或者缩小）
                textZoom = 100

                //调整文字放大和自适应顺序
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                //关闭 file 协议
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    allowFileAccessFromFileURLs = false
                    //JS不可通过 file scheme 访问内容
                    allowUniversalAccessFromFileURLs = false
                }
                allowContentAccess = true
                this.setAppCacheEnabled(false)
                // Compatibility mode lets some insecure subresources load on an HTTPS page, from
                // API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }


            }
        }

        // Both objects are registered under the same JavaScript name Android, and WebView keeps
        // one object per name, so JSInterface is the one bound last.
        val imp = PlatcoinPayInterface.getInstance()
        mWebView.addJavascriptInterface(imp, "Android")
        mWebView.addJavascriptInterface(JSInterface(), "Android")
        mWebView.webViewClient = PayWebViewClient()
    }

    /**
     * Page script calls closePlatformPay to close the dialog. Both arguments are ignored.
     */
    private inner class JSInterface {
        @JavascriptInterface
        fun closePlatformPay(isQuery: Boolean, orderId: String) {
            dismissAllowingStateLoss()
        }
    }


    private inner class PayWebViewClient : WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            Logger.i("shouldOverrideUrlLoading", url)
            if ((url.startsWith("http:") || url.startsWith("https:")) && !url.endsWith(".apk")) {
                view.loadUrl(url)
            } else {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            request.url
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Always returns true, because every URL has already been handled by loadUrl or by an
            // intent. A missing handler activity is only logged.
            return true
        }


        /**
         * Older string-based overload with the same routing, used on platforms that call this
         * version.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.i("shouldOverrideUrlLoading", url)
            if ((url.startsWith("http:") || url.startsWith("https:")) && !url.endsWith(".apk")) {
                view.loadUrl(url)
            } else {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return true
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Any SSL error cancels the load, so a page with a certificate problem is not shown.
            handler?.cancel()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // The listener runs after the base dismiss handling, for every dismiss path, including
        // from JavaScript.
        mDismissListener?.invoke()
    }

    override fun initData() {
        // The denomination request is asynchronous, while handleSMCData runs at once from the
        // arguments. This means the card data can be shown before the tiles are filled.
        getDenominationList()
        handleSMCData()
    }

    private fun handleSMCData() {
        // Without a PayInitEntity argument, the card and balance setup is skipped entirely.
        val payParams = arguments?.getSerializable("key_pay_entity") as? PayInitEntity ?: return
        val goodsPrice = arguments?.getFloat("goodsPrice") ?: 0f

        // When the coin balance is below the goods price, the shortfall is pre-filled. For
        // example, a balance of 30 and a price of 50 gives 20.
        if (payParams.platform_money < goodsPrice) {
            mDenomination = goodsPrice - payParams.platform_money
            mNeedPayAmount = mDenomination

            mEtAmount.setText(mNeedPayAmount.toInt().toString())
        }

        // The entry to the card panel is offered only when the user has no card yet and cards are
        // available.
        if (!payParams.is_card) {
            if (payParams.card.isNotEmpty()) {
                val div = findView<View>("mw_div")
                div.visible()
                val llToSmc = findView("mw_ll_to_smc") as LinearLayout
                llToSmc.visible()
                // The label text uses the daily coin amount of the first card in the list.
                mTvToSmc.text = "每天领" + payParams.card[0].day_send_currency + "平台币"
                view.setOnClickListener {
                    mLlPayCoinContent.invisible()
                    mLlSmcContent.visible()
                    mTvTitle.text = "省钱卡"
                }
            }
        }

        val tvPlatCoin = findView("mw_tv_plat_coin_num") as TextView
        tvPlatCoin.text = payParams.platform_money.toString()

        // The adapter holds payParams.card, and both the item click and the confirm button
        // listeners get the same adapter and dialog to update the shared selection.
        val adapter = SmcAdapter(mActivity, payParams.card)

        mLvSmc.adapter = adapter
        mLvSmc.setOnItemClickListener(SmcItemClickListener(adapter, payParams, this))
        mTvSmcConfirm.setOnClickListener(PlatCoinRechargeDialogSmcCardClickListener(adapter, payParams, this))

        // Each week-type card overwrites these labels, so the last one in the list wins.
        payParams.card.forEach {
            if (it.isWeekType) {
                mTvSmcSelectType.text = "周卡："
                mTvSmcPayAmount.text = "¥${it.first_send_currency}元"
                mTvSmcPayValue.text = "省钱卡费用￥${it.price}同订单支付"
            }
        }
    }

    fun getDenominationList() {
        // The uid falls back to an empty string here, unlike the other two sign strings.
        val sign = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&uid=${UserHelper.getUserInfo()?.uid ?: ""}"
                + SdkConstants.CLIENT_KEY
        )

        // isShowDialog is false, so the loading text in the layout serves as the progress
        // indicator instead.
        request(
            RetrofitClient.api.getDenominationList(sign = sign),
            PlatCoinRechargeDialogGetDenominationListFailure(this),
            isShowDialog = false
        ) { data: PlatCoinRechargeEntity ->
            handleDenomination(data)
        }
    }


    private fun handleDenomination(data: PlatCoinRechargeEntity) {
        // Keeps the list for the tile click handlers, which index it by position.
        mDenominationList = data.denomination
        mTvState.gone()
        mLlPayContent.visible()
        // Each denomination is matched by index to the tile at that position, with the amount
        // shown as a whole number.
        data.denomination.forEachIndexed { index, denominationEntity ->
            mAmountViewList[index].setAmount(denominationEntity.amount.toInt().toString())
            mAmountViewList[index].setDiscount(denominationEntity.discount)

        }
        // Switching to the card panel waits until the denominations have loaded, so the pay
        // content is already visible.
        val toSmcPage = arguments?.getBoolean("toSmcPage")
        if (true == toSmcPage) {
            mLlPayCoinContent.invisible()
            mLlSmcContent.visible()
            mTvTitle.text = "省钱卡"
        }

        // Rule text from the server is rendered as HTML. When it is null or empty, both the rule
        // title and body are removed from the layout.
        if (!data.explain_text.isNullOrEmpty()) {
            mTvRule.visible()
            mTvRuleTitle.visible()
            mTvRule.text = Html.fromHtml(data.explain_text)
        } else {
            mTvRule.gone()
            mTvRuleTitle.gone()
        }


    }

    /**
     * Shown or removed in loadPayUrl depending on the pay type.
     */
    private val mRLWebViewTitle by lazy { findView("mw_rl_webview_title") as RelativeLayout }
    val mTvSmcPayAmount by lazy { findView("mw_tv_smc_pay_amount") as TextView }
    val mTvSmcPayValue by lazy { findView("mw_tv_smc_pay_value") as TextView }
    private val mTvSmcConfirm by lazy { findView("mw_tv_smc_select_confirm") as TextView }
    val mTvSmcSelectType by lazy { findView("mw_tv_ls") as TextView }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyWebView()
    }

    /**
     * Runs from onDestroyView, so the WebView is released together with the dialog's views.
     */
    private fun destroyWebView() {
        mWebView.run {
            // 先从父布局移除，再销毁
            if (parent != null) {
                (parent as ViewGroup).removeView(this)
            }

            // Clears cached data, form data, find matches and SSL choices before loading a blank
            // page, so nothing from the pay page remains in memory.
            clearCache(true)
            clearFormData()
            clearMatches()
            clearSslPreferences()
            clearDisappearingChildren()
            // Loading about:blank and stopping the load halts running page scripts before
            // JavaScript is turned off and the view is destroyed.
            loadUrl("about:blank")
            stopLoading()
            settings.javaScriptEnabled = false
            removeAllViewsInLayout()

            removeAllViews()

            // 历史记录
            clearHistory()
            this.clearView()
            freeMemory()
            destroy()
        }


    }


}
