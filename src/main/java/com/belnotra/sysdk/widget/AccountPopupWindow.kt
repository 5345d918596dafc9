package com.belnotra.sysdk.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * Drop-down list of the saved accounts' usernames under the login username field. A row tap is
 * passed to listener with the row's position in list.
 */
class AccountPopupWindow(
    activity: Activity,
    width: Int,
    list: ArrayList<UserInfoDaoEntity>,
    listener: AdapterView.OnItemClickListener
) : PopupWindow(activity) {

    init {
        // There is no parent here, so the root view's layout params are dropped. The popup sets
        // its own size below.
        val contentView = LayoutInflater.from(activity)
            .inflate(ResourceUtils.getLayoutId(activity, "mw_popup_account"), null)
        val listView = contentView.findViewById<ListView>(ResourceUtils.getViewId(activity, "mw_lv_account"))
        // Only usernames are shown. map keeps the order, so a row's position indexes list
        // directly.
        listView.adapter = ArrayAdapter(
            activity,
            ResourceUtils.getLayoutId(activity, "mw_item_account"),
            ResourceUtils.getViewId(activity, "mw_tv_username"),
            list.map { it.username }
        )
        listView.onItemClickListener = listener
        setContentView(contentView)
        setWidth(width)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable lets the popup take touches and back.
        isFocusable = true
        isOutsideTouchable = true
        // A background is needed for outside touches to close the popup on older Android versions.
        // Transparent keeps the layout's own look.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Shows the list right under anchor, centred on it horizontally.
     */
    fun showAsViewDown(anchor: View) {
        // The x offset centres the popup: an anchor of 600 px and a popup of 400 px give 100. A
        // wider popup gets a negative offset.
        showAsDropDown(anchor, (anchor.width - width) / 2, 0)
    }
}
