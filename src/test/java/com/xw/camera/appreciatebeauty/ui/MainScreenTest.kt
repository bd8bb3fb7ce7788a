/*
 * Drives SMMainActivity through its four bottom tabs, the back-to-exit rule, token fetching and
 * the entries on the home and edit tabs. Results are checked through Robolectric shadows: started
 * intents, requested permissions, the latest dialog, toasts and log lines under the tag read by
 * events(). main is built lazily on first use, so a test can store values before the activity
 * starts. Permissions stay denied unless a test grants them, which sends entries to the permission
 * dialog whose confirm button opens the app's system settings page.
 */
package com.xw.camera.appreciatebeauty.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xw.camera.appreciatebeauty.AppTestBase
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.idleUntil
import com.xw.camera.appreciatebeauty.ui.camera.*
import com.xw.camera.appreciatebeauty.ui.diary.DiaryFragmentSM
import com.xw.camera.appreciatebeauty.ui.edit.SMImageEditFragment
import com.xw.camera.appreciatebeauty.ui.edit.StickerWatermarkActivity
import com.xw.camera.appreciatebeauty.ui.home.SMHomeFragment
import com.xw.camera.appreciatebeauty.ui.huoshan.page.FunctionalDisplayActivity
import com.xw.camera.appreciatebeauty.ui.mine.SMSettingActivity
import com.xw.camera.appreciatebeauty.ui.translation.SMTranslationFragment
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import com.xw.camera.appreciatebeauty.util.SMSharedPreUtils
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest

class MainScreenTest : AppTestBase() {
    private val main by lazy { Robolectric.buildActivity(SMMainActivity::class.java).setup().get() }
    /**
     * Shadow of the application, used to grant permissions.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    private fun tap(id: Int, root: View = main.window.decorView) = root.findViewById<View>(id).performClick()
    /**
     * Fragments added to the tab container; hidden tabs stay added, so the count grows as each tab
     * is first opened.
     */
    private fun frame() = main.supportFragmentManager.fragments.filter { it.id == R.id.home_frame_layout }
    private fun events() = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg }
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun tapDialog(id: Int) = tap(id, dialog().window!!.decorView)
    /**
     * Count of used trials stored under tryCount, 0 when unset.
     */
    private fun tries() = SMSharedPreUtils.getInstance().getParam("tryCount", 0)
    /**
     * Takes the next started intent, which also removes it from the queue, and checks its class
     * and the extra under key; a null value means the extra must be absent.
     */
    private fun opened(cls: Class<*>, value: Int? = null, key: String = "type") = shadowOf(main).nextStartedActivity.let {
        assertEquals(cls.name, it.component!!.className)
        assertEquals(value, it.extras?.get(key))
        it
    }
    /**
     * The dialog's message must start with the given text; confirming it must open the app-details
     * settings screen and close the dialog.
     */
    private fun confirmOpensSettings(message: String) {
        assertTrue(dialog().findViewById<TextView>(R.id.tv_permission_message).text.startsWith(message))
        tapDialog(R.id.tv_permission_sure)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun tabsShowOneFragmentAndOneSelectedTabAndSendTheirEvents() {
        val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four)
        val texts = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)
        val kinds = listOf(SMHomeFragment::class, SMImageEditFragment::class, SMTranslationFragment::class, DiaryFragmentSM::class)
        // Visits tabs 0, 1, 2, 3, back to 0 and 0 again, so the last step taps the tab that is
        // already selected.
        for ((n, i) in listOf(0, 1, 2, 3, 0, 0).withIndex()) {
            // The first pass checks the state straight after launch, without a tap.
            if (n > 0) tap(tabs[i])
            shadowOf(Looper.getMainLooper()).idle()
            // After each step exactly one visible fragment must be of the tab's class, exactly one
            // tab must be selected, and only its label may be pink_cc while the others are
            // gray_33.
            assertEquals(listOf(kinds[i]), frame().filter { !it.isHidden }.map { it::class })
            assertEquals(listOf(i), tabs.indices.filter { main.findViewById<View>(tabs[it]).isSelected })
            assertEquals(texts.map { main.getColor(if (it == texts[i]) R.color.pink_cc else R.color.gray_33) },
                texts.map { main.findViewById<TextView>(it).currentTextColor })
        }
        // All four tab fragments are kept once each has been opened.
        assertEquals(4, frame().size)
        // the edit tab has no event; the tap on the selected home tab sends none
        assertEquals(listOf("diary", "mnicall", "home"), events())
        tap(R.id.ll_home_camera)
        opened(SMHomeCameraActivity::class.java)
    }

    @Test
    fun backOnceShowsTheToastAndTwiceWithinTwoSecondsCloses() {
        // The first back press only shows the toast.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // 2.1 s is past the two-second window, so the next press shows the toast again instead of
        // closing.
        Thread.sleep(2100)
        main.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        // 1.5 s after the second press is within the window, so the third press finishes the
        // activity.
        Thread.sleep(1500)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainScreenStoresTheTokenForTheStoredImageKeysAndNoneWithoutKeys() {
        main
        // Wait and drain so that any token request started without keys would have finished; none
        // must be stored.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", SMMmkvUtil.getString("access_token"))
        SMMmkvUtil.set("bd_ak", "ak-1")
        SMMmkvUtil.set("bd_sk", "sk-1")
        // A second activity, built after the keys are stored, starts the token fetch.
        Robolectric.buildActivity(SMMainActivity::class.java).setup()
        idleUntil { SMMmkvUtil.getString("access_token").isNotEmpty() }
        val hash = MessageDigest.getInstance("SHA-256").digest("ak-1:sk-1".toByteArray())
        // The token must be "24." followed by the first 32 hex digits of SHA-256 over "ak-1:sk-1",
        // so it depends on exactly the two stored keys.
        assertEquals("24." + hash.joinToString("") { "%02x".format(it) }.take(32), SMMmkvUtil.getString("access_token"))
    }

    @Test
    fun homeTabOpensSettingsCameraAndTheFiveTiles() {
        tap(R.id.home_camera_image_mine)
        opened(SMSettingActivity::class.java)
        // Only the settings tap is expected to log an event among those checked here.
        assertEquals(listOf("setting"), events())
        tap(R.id.tv_take_photo)
        opened(SMHomeCameraActivity::class.java)
        val tiles = listOf(R.id.rl_home_rxkt, R.id.home_camera_image_rxmh, R.id.home_btn_xqkk, R.id.ll_znbm, R.id.home_btn_bbfx)
        // Each tile opens FunctionalDisplayActivity with its own type extra: 6, 1, 9, 3 and 8 in
        // tile order.
        tiles.zip(listOf(6, 1, 9, 3, 8)).forEach { (tile, type) -> tap(tile); opened(FunctionalDisplayActivity::class.java, type) }
    }

    @Test
    fun showPopupOffersOneTrialThenChecksTheCameraPermission() {
        val home = frame().first() as SMHomeFragment
        home.showPopup(1)
        // With no trial used yet, the trial button is shown; tapping it counts one trial and then
        // asks for CAMERA.
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.tv_effect_try).visibility)
        tapDialog(R.id.tv_effect_try)
        assertEquals(1, tries())
        // first time through RxPermissions, denied
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        confirmOpensSettings("使用拍照")

        // Once the trial is spent the button is hidden.
        home.showPopup(3)
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.tv_effect_try).visibility)
        tapDialog(R.id.tv_effect_unlock)
        // The same request object shows that a repeated unlock while denied makes no new
        // permission request and goes straight to the dialog.
        assertSame(request, shadowOf(main).lastRequestedPermission)
        confirmOpensSettings("使用拍照")

        app.grantPermissions(CAMERA)
        home.showPopup(9)
        tapDialog(R.id.tv_effect_unlock)
        // With CAMERA granted, unlocking spends no trial and opens the take-photo screen with type
        // 9 and isTake true.
        assertEquals(1, tries())
        assertTrue(opened(SMTakeCamBaseActivity::class.java, 9).getBooleanExtra("isTake", false))
    }

    private fun editTab(): View {
        tap(R.id.ll_two)
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the root view of the fragment that is now visible in the container.
        return frame().first { !it.isHidden }.requireView()
    }

    @Test
    fun editTabEntriesOpenTheirScreensWithStorageGranted() {
        // Granting storage first keeps the permission dialog out of the way.
        app.grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val edit = editTab()
        tap(R.id.home_camera_image_Lengths, edit)
        opened(SMChoosePictureBaseActivity::class.java)
        // Each entry opens picture selection with its own type: 11, 13 and 15.
        for ((id, type) in listOf(R.id.ll_cj to 11, R.id.ll_wz to 13, R.id.ll_hb to 15)) {
            tap(id, edit)
            opened(SMSelectPictureBaseVMActivity::class.java, type)
        }
        val stickers = edit.findViewById<RecyclerView>(R.id.recycler_jmtz_list)
        assertEquals(4, stickers.childCount)
        // The sticker row is expected to show icons one, three, two and four in that order, and
        // every item opens picture selection with type 14.
        listOf(R.mipmap.ic_sticker_one, R.mipmap.ic_sticker_three, R.mipmap.ic_sticker_two, R.mipmap.ic_sticker_four).forEachIndexed { i, icon ->
            val item = stickers.getChildAt(i)
            // createdFromResId shows which resource the drawable was loaded from.
            assertEquals(icon, shadowOf(item.findViewById<ImageView>(R.id.iv_sticker_item).drawable).createdFromResId)
            item.performClick()
            opened(SMSelectPictureBaseVMActivity::class.java, 14)
        }
        val marks = edit.findViewById<RecyclerView>(R.id.recycler_xksy_list)
        assertEquals(listOf("会议记录", "专属日历", "时间水印"), (0 until marks.childCount).map {
            marks.getChildAt(it).findViewById<TextView>(R.id.tv_watermark_name).text.toString()
        })
        // Each of the three watermark items opens the camera screen.
        for (i in 0 until 3) { marks.getChildAt(i).performClick(); opened(SMHomeCameraActivity::class.java) }
        tap(R.id.tv_jmtz_more, edit)
        // The two "more" buttons share one screen and differ only in edit_more_type: 1 for
        // stickers, 2 for watermarks.
        opened(StickerWatermarkActivity::class.java, 1, "edit_more_type")
        tap(R.id.tv_xksy_more, edit)
        opened(StickerWatermarkActivity::class.java, 2, "edit_more_type")
        for (id in listOf(R.id.ll_9gg, R.id.fl_xksy)) { tap(id, edit); opened(SMHomeCameraActivity::class.java) }
    }

    @Test
    fun deniedStorageShowsThePermissionDialogFirstTimeAndLater() {
        val edit = editTab()
        tap(R.id.ll_cj, edit)
        val request = shadowOf(main).lastRequestedPermission
        // Both storage permissions are requested together in one request.
        assertEquals(2, request.requestedPermissions.size)
        confirmOpensSettings("选择和保存")
        tap(R.id.ll_wz, edit)
        // A second entry while denied makes no new request and shows only the dialog again.
        assertSame(request, shadowOf(main).lastRequestedPermission)
        confirmOpensSettings("选择和保存")
    }
}
