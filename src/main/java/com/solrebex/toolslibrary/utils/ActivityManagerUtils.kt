/*
 * Tracks the app's open activities in one Stack held in the companion object, so every caller of
 * getActivityManager() shares it. addActivity pushes an activity and currentActivity reads the
 * top. The finish methods call finish() on matching activities, and some also drop them from the
 * stack. The stack is created on the first addActivity, so until then each method returns early or
 * yields null. appExit finishes everything and then kills the process.
 */
package com.solrebex.toolslibrary.utils

import android.app.Activity
import android.text.TextUtils

import java.util.Stack

class ActivityManagerUtils private constructor() {
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            // The stack is created lazily here, the only place it is assigned.
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * Null when no activity is in the stack, for example after finishAllActivity.
     */
    fun currentActivity(): Activity? {
        return if (activityStack == null) {
            null
        } else activityStack!!.lastOrNull()
    }

    fun currentActivityName(): String {
        val activity = currentActivity()
        return activity?.javaClass?.name ?: ""
    }

    fun finishActivity() {
        if (activityStack == null) {
            return
        }
        // Finishes the current activity and drops it from the stack; an empty stack does nothing.
        activityStack!!.lastOrNull()?.let { it.finish(); finishActivity(it) }
    }

    /**
     * Only removes the given activity from the stack and logs the remaining count; it never calls
     * finish() itself, so finishActivity() finishes the top activity before calling this.
     */
    fun finishActivity(activity: Activity?) {
        if (activityStack == null)
            return
        if (activity != null) {
            activityStack?.remove(activity)
        }
        val name = activity?.javaClass?.name
        LogUtils.e("ActivityManager", "close $name  left activity size ${activityStack?.size}")
    }

    /**遍历
     */
    fun finishActivity(cls: Class<*>) {
        if (activityStack == null) {
            return
        }
        // Matches on the exact runtime class, so subclasses of cls are not finished; the matched
        // activities stay in the stack.
        val iterator = activityStack!!.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity != null) {
                if (activity.javaClass == cls) {
                    activity.finish()
                }
            }
        }
    }

    fun finishAllActivity() {
        if (activityStack == null) {
            return
        }
        // Activities already finishing are skipped; after the loop, clear() empties the stack
        // whether or not each finish happened.
        val iterator = activityStack!!.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity != null) {
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }
        activityStack!!.clear()
    }


    /**
     * With no filter, every activity not already finishing is finished; with a filter, only those
     * it accepts. The stack itself is left unchanged either way.
     */
    fun finishAllActivityTarget(filter: ((Activity) -> Boolean)? = null) {
        if (activityStack == null) {
            return
        }
        val iterator = activityStack!!.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity != null) {
                if (!activity.isFinishing) {
                    if (filter != null) {
                        if (filter(activity)) {
                            activity.finish()
                        }
                    } else {
                        activity.finish()
                    }
                }
            }
        }
    }
    fun getActivity(activityName: String) : Activity? {
        // Walks from the bottom of the stack, so the oldest activity with this full class name
        // wins; the return inside the inline forEach leaves getActivity directly.
        activityStack?.let{stack->
            stack.forEach {
                if(it != null && TextUtils.equals(it.javaClass.name,activityName)) {
                    return it
                }
            }
        }
        return null
    }

    fun appExit() {
        try {
            finishAllActivity()
            // Kills the current process right after the finish requests, and any exception on the
            // way is swallowed.
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Exception) {
        }
    }

    companion object {
        private var instance: ActivityManagerUtils? = null
        private var activityStack: Stack<Activity>? = null
        fun getActivityManager(): ActivityManagerUtils {
            // Creates the single instance on first request and returns it on every later call.
            instance?: run{
                instance = ActivityManagerUtils()
            }
            return instance!!
        }
    }
}
