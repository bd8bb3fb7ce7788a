package com.xw.camera.appreciatebeauty

import android.os.Looper
import android.view.View
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * The README's start command (not part of the test suite): launches the manifest's launcher
 * activity under the manifest's Application, taps "同意" on the consent dialog as a new user
 * would, and prints each screen that shows with its texts.
 */
class AppStart : AppTestBase() {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("Screen: ${activity.javaClass.simpleName} ${shownTexts(activity.window.decorView)}")
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("Dialog: ${shownTexts(dialog.window!!.decorView)}")
            println("Tap: 同意")
            dialog.findViewById<View>(R.id.tv_agree).performClick()
        }
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        val next = shadowOf(activity).nextStartedActivity ?: return
        activity = launch(next)
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: ${activity.javaClass.simpleName} ${shownTexts(activity.window.decorView)}")
    }
}
