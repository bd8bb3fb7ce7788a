/*
 * Lazily created singleton that keeps a stack of added activities.
 */
package com.xw.camera.appreciatebeauty.util

import android.app.Activity
import java.util.Stack

/**
 * Activity 栈管理。
 */
class ActivityUtil private constructor() {

    companion object {
        private val INSTANCE by lazy { ActivityUtil() }

        fun getInstance(): ActivityUtil = INSTANCE
    }

    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun finishActivity(activity: Activity) {
        // remove drops only the first matching entry, so an activity added twice stays listed
        // once; finish is skipped if the activity is already finishing.
        activityStack.remove(activity)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }
}
