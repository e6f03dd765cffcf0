/*
 * Starts the app's shared services once per process and holds the logged-in user. onCreate stores
 * itself for instance(), then initialises the network client, database manager, background daemon,
 * toasts and push registration in that order. saveUser writes the in-memory user and the login
 * flag to user preferences; logout clears them again.
 */
package com.brivoro.unirun

import android.app.Application
import com.brivoro.unirun.entities.User
import com.brivoro.unirun.greendao.DaoManager
import com.brivoro.unirun.greendao.DaoSession
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.service.runjob.DaemonEnv
import com.brivoro.unirun.utils.PreUtil
import com.hjq.toast.ToastUtils

class UnirunApplication : Application() {

    /** The logged-in user. */
    @JvmField
    var user: User? = null

    val dataBase: DaoSession
        get() = DaoManager.instance.daoSession

    companion object {
        private lateinit var app: UnirunApplication

        fun instance(): UnirunApplication = app
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the initialisers below so instance() already works while they run; calling
        // instance() before this line throws, since app is lateinit.
        app = this
        ApiClient.instance.init(this)
        DaoManager.instance.init(this)
        DaemonEnv.initialize(this, RunningServiceImpl::class.java, DaemonEnv.DEFAULT_WAKE_UP_INTERVAL)
        ToastUtils.init(this)
        PushAgentManager.getInstance(this).register()
    }

    fun setUser(user: User?) {
        this.user = user
    }

    /**
     * Stores the user so that MainActivity skips the login screen on the next launch, and the
     * user's id as the voiceprint id (auth_id) that the voiceprint screens read.
     */
    fun saveUser() {
        PreUtil(Constants.SP_NAME_USER).setValue(Constants.SP_USER, user)
        PreUtil(Constants.SP_NAME_USER).setValue(Constants.SP_USER_ISLOIGN, true)
        // A user with userId 42 is stored as "42"; with no user the stored value is an empty
        // string.
        PreUtil(Constants.SP_NAME_USER).setValue(Constants.SP_USER_VOICEPRINT, user?.userId?.toString() ?: "")
    }

    fun logout() {
        user = null
        PreUtil(Constants.SP_NAME_USER).removeKey(Constants.SP_USER)
        PreUtil(Constants.SP_NAME_USER).removeKey(Constants.SP_USER_VOICEPRINT)
        // The login flag is written as false rather than removed.
        PreUtil(Constants.SP_NAME_USER).setValue(Constants.SP_USER_ISLOIGN, false)
    }
}
