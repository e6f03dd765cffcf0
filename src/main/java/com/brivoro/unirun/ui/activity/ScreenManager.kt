/*
 * Keeps one process-wide instance that starts SinglePixelActivity from the context given at first
 * creation. It can later finish whichever activity was registered through setSingleActivity. The
 * activity is held only weakly, so finishActivity does nothing if none was set or it has been
 * collected.
 */
package com.brivoro.unirun.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

class ScreenManager private constructor(context: Context) {
    
    private val TAG = ScreenManager::class.simpleName
    
    var mContext: Context = context
    
    
    companion object {
        @Volatile
        private var instance: ScreenManager? = null
        
        /**
         * Double-checked locking on the volatile field. The context is used only on the first
         * call; later calls return the same instance and ignore their argument.
         */
        fun getInstance(context: Context): ScreenManager {
            if (instance == null) {
                synchronized(ScreenManager::class) {
                    if (instance == null) {
                        instance = ScreenManager(context = context)
                    }
                }
            }
            return instance!!
        }
    }
    
    private var weakReferenceActivity: WeakReference<Activity>? = null
    
    /**
     * 设置Activity
     */
    fun setSingleActivity(activity: Activity) {
        weakReferenceActivity = WeakReference(activity)
    }

    /**
     * 启动Activity
     */
    fun startActivity() {
        val intent = Intent(mContext, SinglePixelActivity::class.java)
        // NEW_TASK is needed because mContext need not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext.startActivity(intent)
    }

    /**
     * finish Activity
     */
    fun finishActivity() {
        weakReferenceActivity?.get()?.finish()
    }
}
