/*
 * Keeps one list of activities for the whole process, in the order they were added, so callers can
 * look up, finish or close them by instance or by class. Activities are meant to call add when
 * created and remove when destroyed. The single-activity finish methods also drop entries
 * themselves. The list is created on the first add or remove, so top, finish and finishAll need
 * one of those calls first.
 */
package com.brivoro.unirun.utils

import android.app.Activity

import java.util.Stack

object ActivityStack {

    private var activityStack: Stack<Activity>? = null

    fun add(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    fun remove(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.remove(activity)
    }

    fun top(): Activity {
        // Returns the most recently added activity and throws if none is held.
        return activityStack!!.lastElement()
    }

    fun finish() {
        finish(activityStack!!.lastElement())
    }

    fun finish(activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    fun finish(cls: Class<*>) {
        // Stops after the first match, because finish removes that entry from the list being
        // looped over.
        for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                finish(activity)
                break
            }
        }
    }

    fun finishAll() {
        var i = 0
        // Size is read once, since this loop finishes activities without removing them. The clear
        // call then empties the list in one step.
        val size = activityStack!!.size
        while (i < size) {
            val activity = activityStack!![i]
            if (activity != null && !activity.isFinishing) {
                activity.finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    fun getActivity(cls: Class<*>): Activity? {
        if (activityStack == null) {
            return null
        }
        for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                return activity
            }
        }
        return null
    }

    fun exit() {
        try {
            finishAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
