/*
 * Covers the launcher splash screen from the consent dialog onward. Agreeing saves consent, starts
 * the SDKs and hands over to SMMainActivity once the splash animation has played; cancelling, or
 * pressing back on the dialog, closes the splash without saving; a stored consent skips the
 * dialog. The agreement links and the agreement addresses are checked through MMKV keys: some
 * channel values store fixed addresses, the others load them from the server and keep the old ones
 * when that request fails. Launching through the manifest's launcher intent also checks which
 * activity the manifest names.
 */
package com.xw.camera.appreciatebeauty.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.sdk.config.AgreeConfig
import com.xw.camera.appreciatebeauty.AppTestBase
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.idleUntil
import com.xw.camera.appreciatebeauty.launch
import com.xw.camera.appreciatebeauty.ui.splash.SplashActivityZs
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

class SplashTest : AppTestBase() {
    // The manifest's launcher activity, as the system starts it.
    private fun launchSplash(): SplashActivityZs {
        val app = RuntimeEnvironment.getApplication()
        // The cast fails the test if the launcher activity is not SplashActivityZs.
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as SplashActivityZs
    }

    private fun consentDialog() = ShadowDialog.getLatestDialog()!!

    @Test
    fun agreeingOnFirstLaunchSavesConsentAndOpensMainScreenAfterSplashDelay() {
        val splash = launchSplash()
        val dialog = consentDialog()
        assertTrue(dialog.isShowing)
        var played = false
        // The listener is attached before agreeing so that the start of the first play is not
        // missed.
        splash.findViewById<LottieAnimationView>(R.id.lottie_splash_ani).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                played = true
            }
        })
        dialog.findViewById<View>(R.id.tv_agree).performClick()

        assertTrue(AgreeConfig.isAgree())
        // The application is expected to log initSdk under its own tag once consent is given.
        assertTrue(ShadowLog.getLogsForTag("SMMyApplication").any { it.msg == "initSdk" })
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.ll_splash_ani).visibility)
        // After 2.9 s of looper time nothing has started, because the hand-over waits for the
        // animation, which has not begun yet.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // The system shows the window; Robolectric leaves it hidden, and Lottie plays only when shown.
        splash.window.decorView.viewRootImpl!!.dispatchAppVisibility(true)
        // Waits in real time, draining the looper, until the animation has started.
        idleUntil { played }
        // A further 100 ms of looper time, 3 s in all, is expected to start SMMainActivity and
        // finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(SMMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cancelClosesSplashAndSavesNothingSoTheNextLaunchAsksAgain() {
        val splash = launchSplash()
        consentDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        // Cancel saves no consent, so the second launch below shows the dialog again.
        assertFalse(AgreeConfig.isAgree())

        launchSplash()
        assertTrue(consentDialog().isShowing)
    }

    @Test
    fun launchAfterConsentSkipsTheDialogAndBackIsSwallowed() {
        AgreeConfig.setAgree(true)
        val splash = launchSplash()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.ll_splash_ani).visibility)
        // onKeyDown returning true means back is consumed, and the splash keeps running.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
    }

    @Test
    fun backOnTheDialogClosesSplash() {
        val splash = launchSplash()
        // Back on the dialog closes the whole splash, not just the dialog.
        consentDialog().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun linksOpenTheStoredAgreementAddressesAndRecordTheClick() {
        // The channel is stored before launch because the splash reads it when it starts.
        SMMmkvUtil.set("dst_chl", "baidu")
        val splash = launchSplash()
        val text = consentDialog().findViewById<TextView>(R.id.tv_agreement)
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        // tv_agreement carries two ClickableSpans, the privacy link first and the user agreement
        // second.
        assertEquals(2, links.size)

        links[0].onClick(text)
        val privacy = shadowOf(splash).nextStartedActivity
        // A link opens ACTION_VIEW on the address stored for it and records
        // agreementDialogIsClick.
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals(SMMmkvUtil.getString("privacy_agreement"), privacy.dataString)
        assertTrue(SMMmkvUtil.getBoolean("agreementDialogIsClick"))
        links[1].onClick(text)
        assertEquals(SMMmkvUtil.getString("user_agreement"), shadowOf(splash).nextStartedActivity.dataString)
    }

    @Test
    fun accountRequestsAfterConsentStoreBothKeyPairs() {
        launchSplash()
        consentDialog().findViewById<View>(R.id.tv_agree).performClick()
        val keys = listOf("ak", "sk", "bd_ak", "bd_sk").map { SMMmkvUtil.getString(it) }
        // All four keys must be non-empty and pairwise different, so neither pair copies the
        // other.
        assertTrue(keys.all { it.isNotEmpty() })
        assertEquals(4, keys.toSet().size)
    }

    @Test
    fun baiduChannelStoresTheFixedAddressesWithoutRequest() {
        // This channel value is expected to store fixed addresses at launch, without a server
        // request.
        SMMmkvUtil.set("dst_chl", "xiaomi_baidu")
        launchSplash()
        val fixed = SMMmkvUtil.getString("privacy_agreement")
        assertTrue(fixed.endsWith("e856dbb6a7b9463b861a33486dd1d961.html"))
        assertTrue(SMMmkvUtil.getString("detailed_list_agreement").endsWith("30e43258fc7541edb9b37721a28d9364.html"))
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // After a second and a drain the privacy address is unchanged, so no response has replaced
        // it.
        assertEquals(fixed, SMMmkvUtil.getString("privacy_agreement"))
    }

    @Test
    fun otherChannelsTakeTheAddressesFromTheServerByProtocolType() {
        SMMmkvUtil.set("dst_chl", "huawei")
        launchSplash()
        // Waits for the last of the four keys, since the addresses arrive from the server off the
        // main thread.
        idleUntil { SMMmkvUtil.getString("detailed_list_agreement").isNotEmpty() }
        // Each protocol type stores its own address, identified here by its path ending.
        assertTrue(SMMmkvUtil.getString("privacy_agreement").endsWith("/smxj/privacy.html"))
        assertTrue(SMMmkvUtil.getString("user_agreement").endsWith("/smxj/user.html"))
        assertTrue(SMMmkvUtil.getString("sdk_list_agreement").endsWith("/comm/sdk-list.html"))
        assertTrue(SMMmkvUtil.getString("detailed_list_agreement").endsWith("/comm/detailed-list.html"))
    }

    @Test
    fun failedAddressRequestKeepsTheStoredAddresses() {
        // Pre-stored address that a failed request must leave in place.
        SMMmkvUtil.set("privacy_agreement", "https://h5.protocols.example/kept.html")
        val port = System.getProperty("http.proxyPort")
        // Points the proxy at port 1 inline, as serverDown does, so the address request fails;
        // finally restores the port afterwards.
        System.setProperty("http.proxyPort", "1")
        try {
            launchSplash()
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            System.setProperty("http.proxyPort", port)
        }
        assertEquals("https://h5.protocols.example/kept.html", SMMmkvUtil.getString("privacy_agreement"))
        // A key with no earlier value stays empty after the failure.
        assertEquals("", SMMmkvUtil.getString("user_agreement"))
    }
}
