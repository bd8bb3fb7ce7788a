/*
 * Runs SMTranslationActivity under Robolectric on small generated PNGs and checks the
 * photo-translation flow from key fetching to the result image and its toast. It also covers
 * tapping between original and translation, saving to the Pictures folder and MediaStore, the
 * error tip, the choice of languages, and the back and retake confirmations. open passes a
 * one-photo SMPhotoAlbumBean plus source and target language codes and their names. translated()
 * waits for the save button, which appears once a result is on screen. Replacement photos arrive
 * through callOnActivityResult with request 600 and result 601, and dialogs are checked by their
 * visible texts through tip.
 */
package com.xw.camera.appreciatebeauty.ui.translation

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.repository.datasource.DataSource
import com.xw.camera.appreciatebeauty.AppTestBase
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.idleUntil
import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.shownTexts
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TranslationTest : AppTestBase() {
    /**
     * Read once at construction, as the application of this test run.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tip message shown when there is no usable result: on save before any result, after a
     * failed translation and after failed requests.
     */
    private val noText = "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确"
    /**
     * The four texts of the back confirmation, in the order shownTexts reads them.
     */
    private val back = listOf("提示", "返回将放弃已拍摄页面，确认返回吗？", "取消", "确定")

    /**
     * color receives each pixel's row-major index, y·w + x; with the default 40×30 size, pixel
     * (20, 15) is index 620. The PNG's path is returned.
     */
    private fun picture(name: String, w: Int = 40, h: Int = 30, color: (Int) -> Int): String {
        val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bm.setPixels(IntArray(w * h, color), 0, w, 0, 0, w, h)
        return File(app.cacheDir, name).apply { outputStream().use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
    }

    /**
     * A four-byte text file; the server's first-bytes image check rejects it, which drives the
     * error paths below.
     */
    private fun note() = File(app.cacheDir, "note.txt").apply { writeText("text") }.path
    private fun photos(path: String) = SMPhotoAlbumBean(mutableListOf(path))

    /**
     * Defaults to a 40×30 solid red picture; the extras pass the codes auto and en together with
     * their display names.
     */
    private fun open(path: String = picture("red.png") { Color.RED }): SMTranslationActivity {
        val intent = Intent(app, SMTranslationActivity::class.java).putExtra("photos", photos(path))
            .putExtra("from", "auto").putExtra("to", "en").putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
        return Robolectric.buildActivity(SMTranslationActivity::class.java, intent).setup().get()
    }

    private fun SMTranslationActivity.v(id: Int) = findViewById<View>(id)
    /**
     * The bitmap the content view draws right now; the cast fails if the drawable is not a
     * BitmapDrawable.
     */
    private fun SMTranslationActivity.shown() = (findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap
    /**
     * Returns null whenever the hint view is hidden, so tests can wait for it to go away.
     */
    private fun SMTranslationActivity.hint() = findViewById<TextView>(R.id.tv_qh).let { if (it.isShown) it.text.toString() else null }
    /**
     * Waits until the save button is visible, then returns the same activity so calls can be
     * chained.
     */
    private fun SMTranslationActivity.translated() = apply { idleUntil { v(R.id.tv_save).isShown } }
    /**
     * Asserts the visible texts of the latest dialog and returns it, so the caller can cancel it
     * or tap its confirm button.
     */
    private fun tip(texts: List<String>) = ShadowDialog.getLatestDialog()!!.also { assertEquals(texts, shownTexts(it.window!!.decorView)) }
    /**
     * Moves main-looper time on by 1.1 s, so delayed work runs before the next step.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS)

    @Test
    fun translateCompressesGetsKeysAndShowsTheResult() {
        // Seeded noise keeps the picture, and so its compressed size, the same on every run.
        val rnd = Random(7)
        val a = open(picture("big.png", 1400, 1000) { rnd.nextInt() or Color.BLACK })
        assertTrue(a.v(R.id.scanner_view).isShown && a.v(R.id.iv_close).isShown && !a.v(R.id.tv_save).isShown)
        // No keys are stored before the first translation; the flow fetches them and keeps them
        // under bd_ak and bd_sk.
        assertEquals("", SMMmkvUtil.getString("bd_ak"))
        a.translated()
        val t = System.currentTimeMillis()
        assertTrue(SMMmkvUtil.getString("bd_ak").startsWith("ak-") && SMMmkvUtil.getString("bd_sk").startsWith("sk-"))
        // The result records the language codes that the intent passed.
        assertEquals(listOf("auto", "en"), a.getMViewModel().translationResult.value!!.let { listOf(it.from, it.to) })
        // The stand-in hands back the upload: Luban's JPEG at half size.
        assertEquals(listOf(700, 500), a.shown().let { listOf(it.width, it.height) })
        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
        // Once a result is shown, retake replaces close and the scanner view is hidden.
        assertTrue(a.v(R.id.tv_agin_shoot).isShown && !a.v(R.id.iv_close).isShown && !a.v(R.id.scanner_view).isShown)
        assertEquals("点击图片切换原图", a.hint())
        // The hint hides on its own; the clock check shows that more than 2.5 s passed between the
        // result appearing and the hint's removal.
        idleUntil { a.hint() == null }
        assertTrue(System.currentTimeMillis() - t > 2500)
    }

    @Test
    fun tapSwitchesOriginalAndTranslation() {
        val a = open().translated()
        val result = a.shown()
        // The first tap shows the original photo, which is a different bitmap object, and changes
        // the hint text.
        a.v(R.id.iv_translation_content).performClick()
        idleUntil { a.shown() !== result }
        assertEquals("点击图片切换译图", a.hint())
        // The second tap brings back the very same result bitmap object, so the result is kept
        // rather than decoded again.
        later()
        a.v(R.id.iv_translation_content).performClick()
        assertSame(result, a.shown())
        assertEquals("点击图片切换原图", a.hint())
    }

    @Test
    fun saveNeedsAResultThenWritesAndCloses() {
        val a = open()
        // Save with no result only shows the no-text tip.
        a.v(R.id.tv_save).performClick()
        tip(listOf(noText, "确定")).cancel()
        a.translated()
        later()
        a.v(R.id.tv_save).performClick()
        // Exactly one file must be in the app's external Pictures folder.
        val saved = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // The centre of the red picture is checked with a tolerance, since the saved file is a
        // JPEG.
        val px = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.getPixel(20, 15)
        assertTrue(Color.red(px) > 240 && Color.green(px) + Color.blue(px) < 20)
        // The MediaStore row's display name starts with the file's name and its type is
        // image/jpeg.
        a.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_display_name", "mime_type"), null, null, null)!!
            .use { assertTrue(it.moveToFirst() && it.getString(0).startsWith(saved.name) && it.getString(1) == "image/jpeg") }
        assertEquals(999, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun errorClearsTheResultAndTipCloses() {
        val a = open().translated()
        // A text file as the replacement photo makes the new translation fail.
        shadowOf(a).callOnActivityResult(600, 601, Intent().putExtra("photos", photos(note())))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // On error the result controls hide and the close button comes back.
        assertTrue(!a.v(R.id.tv_save).isShown && !a.v(R.id.tv_agin_shoot).isShown && a.v(R.id.iv_close).isShown)
        // With no result, tapping the content switches nothing, so no hint appears.
        a.v(R.id.iv_translation_content).performClick()
        assertEquals(null, a.hint())
        tip(listOf(noText, "确定")).findViewById<View>(R.id.tv_tip_confirm).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun failedRequestsShowTheTip() {
        // Keys are stored up front, and the HTTPS proxy points at a host under the reserved
        // .invalid domain, so every request fails when it tries to connect.
        SMMmkvUtil.set("bd_ak", "ak-1")
        SMMmkvUtil.set("bd_sk", "sk-1")
        val host = System.getProperty("https.proxyHost")
        System.setProperty("https.proxyHost", "nohost.invalid")
        try {
            val a = open()
            idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            tip(listOf(noText, "确定")).cancel()
            // errorState is reset to false so that the final check proves this direct call set it.
            val vm = a.getMViewModel().apply { errorState.value = false }
            // Called directly with an empty map and a text part; the returned job is awaited
            // instead of the UI.
            val job = vm.getTranslation("t", HashMap(), MultipartBody.Part.createFormData("image", "p", File(note()).asRequestBody()))
            idleUntil { job.isCompleted }
            assertEquals(true, vm.errorState.value)
        } finally {
            System.setProperty("https.proxyHost", host)
        }
    }

    @Test
    fun chosenLanguagesShowAndTranslateAgain() {
        val a = open().translated()
        var seen: List<SMTranslationBean>? = null
        // Records the language list the view model publishes, to compare it with what the dialog
        // shows.
        a.getMViewModel().translationList.observe(a) { seen = it }
        a.v(R.id.ly_translation).performClick()
        // Lets the dialog fragment be added before its views are looked up.
        later()
        val dialog = (a.supportFragmentManager.findFragmentByTag("SMTranslationDialog") as SMTranslationDialog).requireView()
        val (from, to) = listOf(R.id.rv_from, R.id.rv_to).map { dialog.findViewById<ListView>(it) }
        val names = (0 until from.count).map { from.adapter.getItem(it) }
        assertEquals(seen!!.map { it.name }, names)
        // There are 22 entries, and the first and last have empty names.
        assertEquals(listOf(22, "", ""), listOf(names.size, names[0], names[21]))
        // Position 2 in the source list and position 3 in the target list give the labels asserted
        // below and the codes en and zh.
        from.performItemClick(null, 2, 0)
        to.performItemClick(null, 3, 0)
        dialog.findViewById<View>(R.id.tv_translation_sure).performClick()
        assertEquals(listOf("英语", "中文"), listOf(R.id.tv_form, R.id.tv_to).map { a.findViewById<TextView>(it).text.toString() })
        // Confirming starts a new translation, shown by the scanner reappearing, which ends with
        // the new codes.
        assertTrue(a.v(R.id.scanner_view).isShown)
        idleUntil { a.getMViewModel().translationResult.value!!.let { it.from == "en" && it.to == "zh" } }
    }

    @Test
    fun backAndRetakeAskAndReplacementIsTranslated() {
        val a = open()
        // The back arrow, the close button and system back each ask first, with the same dialog.
        a.v(R.id.iv_back).performClick()
        tip(back).cancel()
        a.v(R.id.iv_close).performClick()
        tip(back).cancel()
        a.onBackPressed()
        tip(back).cancel()
        a.translated()
        // A blue replacement puts the screen back into scanning with no hint; its result is the
        // uploaded image sent back, so the first pixel is blue.
        shadowOf(a).callOnActivityResult(600, 601, Intent().putExtra("photos", photos(picture("blue.png") { Color.BLUE })))
        assertTrue(a.v(R.id.scanner_view).isShown && a.hint() == null)
        a.translated()
        assertEquals(Color.BLUE, a.shown().getPixel(0, 0))
        a.v(R.id.tv_agin_shoot).performClick()
        // Retake asks with its own dialog, and confirming it finishes the activity.
        tip(listOf("重拍替换", "重拍替换将删除当前图片，确定重拍吗？", "取消", "确定")).findViewById<View>(R.id.tv_tip_confirm).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun dataSourceMapsReplyCodes() = runBlocking {
        fun part(path: String) = MultipartBody.Part.createFormData("image", "p", File(path).asRequestBody())
        // A PNG upload maps to Success with a non-empty pasteImg.
        val ok = DataSource().getTranslation("t", HashMap(), part(picture("red.png") { Color.RED })) as SMCommonResultData.Success
        assertTrue(ok.data!!.pasteImg!!.isNotEmpty())
        // The text upload is rejected, and the reply's message arrives in ErrorMessage.
        val bad = DataSource().getTranslation("t", HashMap(), part(note()))
        assertEquals("image is not valid", (bad as SMCommonResultData.ErrorMessage).message)
    }
}
