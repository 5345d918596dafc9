/*
 * Extension helpers for views: switching an EditText between masked and plain display, setting
 * visibility, attaching a lambda-based TextWatcher and applying a fixed WebView configuration.
 * addTextChangedListenerDsl builds a TextWatchDsl, runs the caller's block on it to fill its
 * lambdas and then registers it, so all handlers are set before any text event arrives.
 */
package com.belnotra.sysdk.ext

import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

fun EditText.changeVisible(isVisible: Boolean) {
    // HideReturnsTransformationMethod shows the text unmasked, while PasswordTransformationMethod
    // masks each character.
    val transformation = if (isVisible) {
        HideReturnsTransformationMethod.getInstance()
    } else {
        PasswordTransformationMethod.getInstance()
    }
    transformationMethod = transformation
}

@JvmName("changeVisibleOf")
fun changeVisible(editText: EditText, isVisible: Boolean) = editText.changeVisible(isVisible)

// view的可见性操作
inline fun <reified T : View> T.invisible() {
    visibility = View.INVISIBLE
}

inline fun <reified T : View> T.visible() {
    visibility = View.VISIBLE
}

/**
 * GONE frees the view's layout space, whereas setVisibleOrInvisible keeps it.
 */
fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

inline fun <reified T : View> T.gone() {
    visibility = View.GONE
}

inline fun TextView.addTextChangedListenerDsl(init: (TextWatchDsl.() -> Unit)) {
    val dsl = TextWatchDsl()
    dsl.init()
    addTextChangedListener(dsl)
}

fun WebView.initSetting() {
    val webSetting = settings
    webSetting.javaScriptEnabled = true
    webSetting.javaScriptCanOpenWindowsAutomatically = true
    webSetting.allowFileAccess = true
    webSetting.setSupportZoom(true)
    webSetting.builtInZoomControls = true
    webSetting.useWideViewPort = false
    webSetting.displayZoomControls = false
    webSetting.defaultTextEncodingName = "utf-8"
    webSetting.domStorageEnabled = true
    webSetting.setGeolocationEnabled(true)
    webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
    webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
    webSetting.loadWithOverviewMode = true
    webSetting.pluginState = WebSettings.PluginState.ON_DEMAND
    webSetting.setAppCacheEnabled(true)
    webSetting.blockNetworkImage = false
    // The strict greater-than skips Lollipop itself, so this applies only from API 22 on.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    // Text renders at 90 percent of its normal size.
    webSetting.textZoom = 90
}
