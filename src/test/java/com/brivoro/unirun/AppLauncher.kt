package com.brivoro.unirun

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The program's start (see README): launches the app at MainActivity against the backend
 * stand-in and prints the activity it reaches and the texts that activity shows.
 */
class AppLauncher : AppTest() {

    @Test
    fun launch() {
        // The person at the phone grants what the first launch asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        val reached = Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<Activity>, started).setup().get()
        idle(2000)
        println("reached: " + reached.javaClass.name)
        texts(reached.window.decorView).forEach { println("  " + it) }
    }

    private var started: android.content.Intent? = null

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString() ?: "" }).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
