/*
 * Holds one process-wide greenDAO database shared through the companion fields. The first read of
 * daoMaster opens DB_UNIRUN through a DevOpenHelper built from the context stored by init, so init
 * must run before that read. daoSession then builds a session on that master. closeHelper drops
 * the helper and master, and closeDaoSession clears and drops the session, so the next read opens
 * them again.
 */
package com.brivoro.unirun.greendao

import android.content.Context

class DaoManager {

    companion object {

        @Volatile
        private var mInstance: DaoManager? = null

        private var mHelper: DaoMaster.DevOpenHelper? = null
        private var mDaoMaster: DaoMaster? = null
        private var mDaoSession: DaoSession? = null
        private val TAG = DaoManager::class.java.getSimpleName()
        private var DB_NAME = "DB_UNIRUN"

        val instance: DaoManager
            get() {
                // Double-checked locking: @Volatile lets the unlocked null check see an instance
                // another thread has fully published, and the second check inside the lock stops
                // two threads from each creating one.
                if (mInstance == null) {
                    synchronized(DaoManager::class.java) {
                        if (mInstance == null) {
                            mInstance = DaoManager()
                        }
                    }
                }
                return mInstance!!
            }
    }

    private var context: Context? = null


    val daoMaster: com.brivoro.unirun.greendao.DaoMaster
        get() {
            if (mDaoMaster == null) {
                mHelper = DaoMaster.DevOpenHelper(context, DB_NAME, null)


                mDaoMaster = DaoMaster(mHelper!!.writableDatabase)
            }
            return mDaoMaster!!
        }

    val daoSession: com.brivoro.unirun.greendao.DaoSession
        get() {
            if (mDaoSession == null) {
                // Reuses a master that is already open; otherwise it goes through the daoMaster
                // getter, which opens the database first.
                if (mDaoMaster == null) {
                    mDaoMaster = daoMaster
                }
                mDaoSession = mDaoMaster!!.newSession()
            }

            return mDaoSession!!
        }

    fun init(context: Context) {
        this.context = context

    }

    fun closeConnection() {
        closeHelper()
        closeDaoSession()
    }

    fun closeHelper() {
        if (mHelper != null) {
            mHelper!!.close()
            mHelper = null
            mDaoMaster = null
        }
    }

    fun closeDaoSession() {
        if (mDaoSession != null) {
            mDaoSession!!.clear()
            mDaoSession = null
        }
    }
}
