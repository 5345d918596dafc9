package com.belnotra.sysdk.manager

import android.app.Activity

/**
 * Live SDK activities, registered from their onCreate and removed in onDestroy, so they can be
 * finished by class name.
 */
object ActivityManager {

    /**
     * Kept only while the activity is between onCreate and onDestroy. Entries are removed in
     * removeActivity and finishActivity.
     */
    private val mActivities = mutableListOf<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        mActivities.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        mActivities.remove(activity)
    }

    /**
     * Finishes every registered activity whose class is className; unknown names do nothing.
     */
    @JvmStatic
    fun finishActivity(className: String) {
        // Iterates a copy because matching entries are removed inside the loop. Removing from the
        // live list while iterating it would throw ConcurrentModificationException.
        for (activity in mActivities.toList()) {
            if (activity.javaClass.name == className) {
                activity.finish()
                mActivities.remove(activity)
            }
        }
    }
}
