/*
 * Shows a list of tasks, where each row has a reward amount, daily progress, an icon loaded with
 * Picasso and an action button whose style and label depend on the task state. Tapping the button
 * of an unfinished pay-type task calls toMWTaskPage. That method opens a task screen in the app
 * named by Constant.MWZS_PACKAGE_NAME and passes this app's package and the current user's
 * details, or offers a download when that app is not installed. Layouts, views, colors and
 * drawables are resolved by name through ResourceUtils.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.TaskItemEntity
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.squareup.picasso.Picasso

/**
 * 领魔豆
 */
class TaskAdapter(private val mActivity: Activity,
                  private val taskList: List<TaskItemEntity>) : BaseAdapter() {

    inner class VHolder {
        var tvIntegral: TextView? = null
        var tvName: TextView? = null
        var tvTimes: TextView? = null
        var tvTask: TextView? = null
        var ivTask: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: VHolder
        val view: View

        if (convertView == null) {
            holder = VHolder()
            view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_task"), parent, false)
            holder.tvIntegral = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_integral"))
            holder.tvName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_name"))
            holder.tvTask = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_task"))
            holder.tvTimes = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_times"))
            holder.ivTask = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_task"))
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as VHolder
        }

        val task = taskList[position]
        // Progress reads completed over daily limit, e.g. complete_num 2 and daily_reward_nums 5
        // give 今日完成2/5.
        holder.tvIntegral?.text = "+" + task.amounts + "魔豆"
        holder.tvName?.text = task.task_name
        holder.tvTimes?.text = "今日完成" + task.complete_num + "/" + task.daily_reward_nums
        // Completed and pay-type tasks share the grey style, and only the remaining tasks get the
        // blue button with white text. For the label, completed takes priority over pay type.
        holder.tvTask?.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (task.isCompleteTask || task.isPayType) "mw_shape_task_no_complete" else "mw_common_btn_blue_bg"))
        holder.tvTask?.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, if (task.isCompleteTask || task.isPayType) "mw_BDBDBD" else "mw_white")))
        holder.tvTask?.text = when {
            task.isCompleteTask -> "已完成"
            task.isPayType -> "未完成"
            else -> "去领取"
        }
        // A fresh listener is set on each bind, so a recycled row acts on its current task. Only
        // an unfinished pay-type task reacts, and any other tap does nothing.
        holder.tvTask?.setOnClickListener {

            if (!task.isCompleteTask) {
                if (task.isPayType) {
                    //去魔玩助手做任务
                    toMWTaskPage()
                }
            }

        }
        // The icon is requested on every bind, so a recycled row switches to its own task's image,
        // with a placeholder shown until the image loads.
        Picasso.with(mActivity)
                .load(task.img_url)
                .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
                .into(holder.ivTask);
        return view
    }

    /**
     * Targets an activity by explicit class name inside the other package, started in a new task.
     * When the package is missing, the user is asked to download it instead.
     */
    fun toMWTaskPage() {
        val packageName = Constant.MWZS_PACKAGE_NAME
        if (AppUtils.checkAppInstalled(mActivity, packageName)) {
            // If building or starting the intent throws, for example because the named activity
            // cannot be found, it falls back to AppUtils.launchApp for the same package.
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName(packageName, "com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity")
                intent.putExtra("game_package_name", mActivity.packageName)

                // The password of the last logged-in user record is added only while read-storage
                // permission is held. The database helper is closed right after the read.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    //用户密码
                    val userDao = UserInfoDao(mActivity)
                    val lastLoginUserInfo: UserInfoDaoEntity = userDao.lastLoginUserInfo
                    intent.putExtra("sdk_pwd", lastLoginUserInfo.pwd)
                    userDao.closeDataBase()
                }
                // Username and mobile come from UserHelper's current user and are null when no
                // user info is present.
                intent.putExtra("sdk_user_name", UserHelper.getUserInfo()?.username)
                intent.putExtra("sdk_mobile", UserHelper.getUserInfo()?.mobile)

                mActivity.startActivity(intent)

            } catch (e: Exception) {
                AppUtils.launchApp(mActivity, packageName)
            }

        } else {
            // On confirm, the dialog is dismissed and the box URL from SdkRepositoryInterface is
            // handed to AppUtils.toWeb.
            showDownloadMwzsDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().getBox_url())
            }
        }
    }

    override fun getCount(): Int = taskList.size

    override fun getItem(position: Int): TaskItemEntity = taskList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * 下载魔玩助手
     */
    private fun showDownloadMwzsDialog(confirmListener: ((TextView, CommonDialog) -> Unit)) {
        // Only the confirm action is wired, and the title, message and button text are fixed.
        DialogUtils.showCommonDialog(mActivity, "温馨提示", "确认下载魔玩助手？", confirmText = "下载APP", confirmListener = confirmListener)
    }

}
