package com.brivoro.unirun

import android.os.Environment
import android.os.Looper
import backend.BackendServer
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.LoginBody
import com.brivoro.unirun.utils.MD5Digest
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * Base of the job tests: one backend stand-in for the whole run, the app pointed at it through
 * the unirun.baseUrl setting, and helpers that let the main looper run while the app waits.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: BackendServer by lazy {
            BackendServer.start(0).also { System.setProperty("unirun.baseUrl", "http://127.0.0.1:${it.port()}/") }
        }

        /** Before the application starts, so that AppBuildConfig reads the setting. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend
        }
    }

    val app: UnirunApplication get() = UnirunApplication.instance()

    @Before
    fun mountStorage() {
        // External storage mounted, as on a phone: the app's network client keeps its HTTP cache there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ApiClient.instance.init(app)
    }

    /**
     * Ends the timers (countdowns, intervals) that the test's screens left running, so that none
     * ticks into the next test's start-up.
     */
    @After
    fun stopTimers() {
        Schedulers.computation().shutdown()
        Schedulers.computation().start()
    }

    /** Runs the main looper (and its delayed posts) until [done] holds, for at most [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of app time pass on the main looper. */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Logs in through the app's own API and stores the user, as LoginActivity does. */
    fun logIn(schoolId: Int, account: String, password: String) {
        val body = LoginBody()
        body.schoolId = schoolId
        body.registerCode = account
        body.userPhone = account
        body.password = MD5Digest.encodeByMD5(password)
        app.user = ApiClient.instance.userApi.loginByPassword(body).blockingFirst().data
        app.saveUser()
    }
}
