/*
 * Stateless helpers that hand work to the Android system or to other installed apps: ending the
 * process, checking whether this app's process is in the foreground, testing whether packages are
 * installed, and firing intents for chat, app launch, uninstall, web pages and the dialer. Each
 * intent-based method builds its Intent, calls startActivity on the given context and catches any
 * exception, so a missing handler never reaches the caller. Some of these methods show a toast on
 * failure, while others only print the stack trace. The methods share no state and can be called
 * in any order.
 */
package com.belnotra.sysdk.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import kotlin.jvm.JvmStatic
import kotlin.system.exitProcess

object AppUtils {
    /**
     * 退出应用
     */
    fun exitGame() {
        // Ends the whole process with status 0 at once, so no activity lifecycle callbacks such as
        // onPause or onDestroy run on this path.
        exitProcess(0)
    }

    /**
     * 判断应用是否在前台或后台
     * app在前台运行返回false
     * 后台运行返回true
     * @param context
     * @return
     */
    fun isBackground(context: Context): Boolean {
        // Starts as false, so if no running process matches this package name the app is reported
        // as being in the foreground.
        var isBackground = false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        for (processInfo in runningProcesses) {
            if (processInfo.processName == context.packageName) {
                // Only exact IMPORTANCE_FOREGROUND counts as foreground; any other importance
                // level, such as visible or service, makes the method return true.
                isBackground = if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    true
                } else {
                    false
                }
                // Only the first process whose name equals the package name is checked; processes
                // named with a ':suffix' never match.
                break
            }
        }
        return isBackground
    }

    /**
     * 加入QQ群
     *
     * @param context
     * @param QQkey   群的key
     */
    fun joinQQGroup(context: Context, QQkey: String) {
        try {
            val intent = Intent()
            // The key is appended unencoded as the last value inside the already percent-encoded
            // url parameter, so it has to be URL-safe on its own.
            intent.data =
                Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$QQkey")
            // If no installed app handles this scheme, the exception is caught below and only the
            // toast is shown.
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showToast(context, "未安装手Q或安装的版本不支持")
        }
    }

    /**
     * 打开QQ
     *
     * @param context
     * @param QQNumber
     */
    fun toQQChat(context: Context, QQNumber: String?) {
        try {
            // A null QQNumber is interpolated as the text "null" rather than failing.
            val uri =
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=$QQNumber&version=1")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showToast(context, "未安装手Q或安装的版本不支持")
        }
    }

    /**
     * 启动到app
     *
     * @param context
     * @param pkgName
     */
    fun launchApp(context: Context, pkgName: String?) {
        if (pkgName != null) {
            try {
                // Any failure to start the launch intent is only printed and is not reported to
                // the caller.
                context.startActivity(context.packageManager.getLaunchIntentForPackage(pkgName))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 判断是否安装app
     *
     * @param context
     * @param packageName
     * @return
     */
    fun checkAppInstalled(context: Context, packageName: String?): Boolean {
        // Null and empty names return false without asking the package manager, which also keeps
        // the !! below from throwing.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // Only NameNotFoundException means not installed; a package removed with its data
                // kept counts as not installed.
                context.packageManager.getApplicationInfo(
                    packageName!!,
                    0
                )
                return true
            } catch (e: PackageManager.NameNotFoundException) {

            }
        }
        return false
    }

    /**
     * 卸载应用
     *
     * @param context
     * @param packageName
     */
    fun uninstallApp(context: Context, packageName: String?) {
        try {
            // ACTION_DELETE only opens the system uninstall prompt, and the user must confirm it.
            // A null name becomes the text "null" in the URI.
            context.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 判断是否安装腾讯QQ
     *
     * @param context
     * @return
     */
    fun isQQClientAvailable(context: Context): Boolean {
        val pacman = context.packageManager
        // Fetches every installed package and compares names one by one, returning on the first
        // exact match.
        val pinfo = pacman.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (TextUtils.equals(pn, "com.tencent.mobileqq")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断是否安装微信app
     *
     * @param context
     * @return
     */
    @JvmStatic
    fun isWeixinAvailable(context: Context): Boolean {
        val packageManager = context.packageManager
        // Uses the same linear scan as isQQClientAvailable, matching a different package name;
        // @JvmStatic lets Java callers use it as a static method.
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (TextUtils.equals(pn, "com.tencent.mm")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 跳转网页
     *
     * @param activity
     * @param webLink
     */
    fun toWeb(context: Context, webLink: String?, isNewTask: Boolean = false) {
        if (!TextUtils.isEmpty(webLink)) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val uri = Uri.parse(webLink)
                intent.data = uri
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, so callers passing an application or service context set
                // isNewTask.
                if (isNewTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                // Any failure, such as no app able to open the link, shows a toast and prints the
                // stack trace.
                ToastUtils.showToast(context, "链接异常")
                e.printStackTrace()
            }
        } else {
            // Both null and empty links reach this branch.
            ToastUtils.showToast(context, "链接为空")
        }
    }

    /**
     * 跳转拨打电话
     *
     * @param activity
     * @param mobile
     */
    fun toCallPhone(activity: Activity, mobile: String?) {
        // Null or empty numbers do nothing and show no message.
        if (!TextUtils.isEmpty(mobile)) {
            try {
                val intent =
                    Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                // Assigning flags replaces any flags already on the intent instead of adding to
                // them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
