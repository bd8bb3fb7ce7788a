package com.xw.camera.appreciatebeauty

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Shared steps of the app's tests: the stand-in server (reached through the proxy settings in
 * pom.xml), Koin's global context (started by each test's SMMyApplication) and the paused main
 * looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @Before
    fun startServer() {
        StandInServer.ensureStarted()
    }

    @After
    fun stopApp() {
        stopKoin()
    }
}

/** Idles the main looper until [condition] holds, while worker threads and the server do their part. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The texts of the shown TextViews under [view], in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Starts the activity that [intent] names, as the system would. */
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        .setup().get()
