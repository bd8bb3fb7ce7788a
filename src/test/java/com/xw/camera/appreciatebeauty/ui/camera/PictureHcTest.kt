/*
 * Drives SMPictureHcBaseActivity under Robolectric with PNGs written to the cache directory. It
 * checks which image-process endpoint each screen type calls and that the returned image is saved
 * pixel for pixel. It also checks how the views switch once the reply arrives and where the unlock
 * button then leads. Requests are observed through OkHttp's logger: a logging handler added at
 * construction collects every message into sent, and unhook removes it after each test. open
 * stores an access token before building the activity, and the failure tests break the network by
 * pointing the HTTPS proxy at a host that never resolves.
 */
package com.xw.camera.appreciatebeauty.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.xw.camera.appreciatebeauty.AppTestBase
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.idleUntil
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * NATIVE graphics makes setPixel, compress and decodeByteArray work on real pixel data, which
 * every pixel comparison below depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureHcTest : AppTestBase() {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every OkHttp log message of the current test, in order; the endpoint checks search it, and
     * the first test clears it between screen types.
     */
    private val sent = mutableListOf<String>()

    // OkHttp's request lines ("--> POST <url> (n-byte body)"); the field keeps the logger from being collected.
    private val okLog = Logger.getLogger("okhttp3.OkHttpClient")
    /**
     * Only collects messages; there is nothing buffered to flush and nothing to close.
     */
    private val hook = object : Handler() {
        override fun publish(r: LogRecord) { sent += r.message }
        override fun flush() {}
        override fun close() {}
    }.also { okLog.addHandler(it) }

    /**
     * The named logger is shared by the whole process, so without this each test instance would
     * leave one more handler on it, still filling the list of a finished test.
     */
    @After
    fun unhook() = okLog.removeHandler(hook)

    /** A PNG of [side]² pixels; noisy ones are large enough for Luban to re-encode. */
    private fun picture(side: Int, noisy: Boolean = false): File {
        // Seeded by the side, so the same size always yields the same noise and the same file
        // content.
        val r = Random(side.toLong())
        val bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        // Alpha is forced opaque in both branches; the gradient puts x·30 in red and y·30 in blue,
        // e.g. x=2, y=3 gives 0xFF3C005A, and for side 8 each channel stays within a byte
        // (7·30=210).
        for (x in 0 until side) for (y in 0 until side) bmp.setPixel(x, y, if (noisy) r.nextInt() or -0x1000000 else -0x1000000 or x * 0x1e0000 or y * 30)
        // Written at quality 100 as p<side>.png, so a later call with the same side overwrites the
        // file.
        return File(app.cacheDir, "p$side.png").apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /**
     * A text file of the given number of 'x' bytes, which no image decoder accepts.
     */
    private fun file(bytes: Int) = File(app.cacheDir, "f$bytes.txt").apply { writeText("x".repeat(bytes)) }

    /**
     * Decodes any format BitmapFactory reads into ARGB pixels, so a PNG and a re-encoded JPEG of
     * the same picture compare by content rather than by bytes.
     */
    private fun pixels(path: String) = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.let { b ->
        IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
    }

    /**
     * The token is stored before the activity is built so that its requests carry it; with setup
     * false only onCreate runs.
     */
    private fun open(path: String?, type: Int = 1, setup: Boolean = true): SMPictureHcBaseActivity {
        SMMmkvUtil.set("access_token", "24.test")
        val intent = Intent(app, SMPictureHcBaseActivity::class.java).putExtra("type", type).putExtra("imageUri", path)
        val c = Robolectric.buildActivity(SMPictureHcBaseActivity::class.java, intent)
        return (if (setup) c.setup() else c.create()).get()
    }

    private fun shown(a: SMPictureHcBaseActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun eachTypeSendsToItsEndpointSavesTheReplyAndTheButtonOpensTheNextScreen() {
        // Each row gives the screen type, the path fragment its request must hit, and the activity
        // the button opens after the reply.
        for ((type, endpoint, next) in listOf(Triple(1, "selfie_anime", SMResultCameraBaseActivity::class.java),
                Triple(2, "style_trans", SMResultCameraBaseActivity::class.java), Triple(3, "dehaze", SMImgEnhanceBaseActivity::class.java))) {
            // Type 3 gets a 40-pixel noisy picture so Luban writes a new JPEG; the other types
            // send an 8-pixel gradient that Luban leaves untouched.
            val src = picture(if (type == 3) 40 else 8, noisy = type == 3).path
            val a = open(src, type)
            assertTrue(shown(a, R.id.iv_composition) && !shown(a, R.id.ly_title_top))
            // A tap before the reply arrives must neither start a screen nor finish this one.
            a.findViewById<View>(R.id.ly_view_unlock_video).performClick()
            assertNull(shadowOf(a).nextStartedActivity)
            assertFalse(a.isFinishing)

            idleUntil { a.savePath != null && a.findViewById<ImageView>(R.id.iv_picture).drawable != null }
            // Matching "/v1/<endpoint> (" pins the end of the path, since the logged line goes on
            // with the body size.
            assertTrue(sent.any { "/v1/$endpoint (" in it })
            // Luban hands small files back as they are; the noisy one comes back as its JPEG.
            val uploaded = if (type == 3) File(app.cacheDir, "luban").listFiles()!!.single().path else src
            // The upload and the saved file can be compared because the reply carries the uploaded
            // image back.
            assertArrayEquals(pixels(uploaded), pixels(a.savePath!!))
            assertTrue(shown(a, R.id.ly_title_top) && !shown(a, R.id.iv_composition) && !shown(a, R.id.tv_composition_tip))

            // Moves main-looper time on by 1.1 s before the second tap, which is the one expected
            // to open the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS)
            a.findViewById<View>(R.id.ly_view_unlock_video).performClick()
            val started = shadowOf(a).nextStartedActivity
            assertEquals(next.name, started.component!!.className)
            assertEquals(a.savePath, started.getStringExtra("savePath"))
            // Only the type-3 flow passes the source path along as firstImage.
            assertEquals(if (type == 3) src else null, started.getStringExtra("firstImage"))
            assertTrue(a.isFinishing)
            // Cleared so that the next row's check sees only its own request.
            sent.clear()
        }
    }

    @Test
    fun repliesThatCannotBeUsedCloseTheScreen() {
        val eighteen = open(file(18).path)
        idleUntil { eighteen.isFinishing }
        assertNull(ShadowToast.getTextOfLatestToast())

        val undecodable = open(file(20).path)
        idleUntil { undecodable.isFinishing }
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
        assertNull(undecodable.savePath)

        // A proxy host under the reserved .invalid domain never resolves, so every HTTPS request
        // fails; the old value is put back in finally so that later requests reach the network
        // again.
        val host = System.getProperty("https.proxyHost")
        System.setProperty("https.proxyHost", "nohost.invalid")
        try {
            val offline = open(picture(8).path)
            idleUntil { offline.isFinishing }
        } finally {
            System.setProperty("https.proxyHost", host)
        }
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun compressionErrorDismissesTheProgressDialogAndCloseButtonCloses() {
        // Only created (setup() idles the looper): the dialog is up before Luban's error arrives.
        val a = open(File(app.cacheDir, "missing.png").path, setup = false)
        a.showProgressDialog(R.string.app_name)
        // Both the field and the tagged fragment must be gone, and no request is logged, since the
        // missing file never gets past compression.
        idleUntil { a.diaFragment == null }
        assertNull(a.supportFragmentManager.findFragmentByTag("progressDialogFragment"))
        assertTrue(sent.isEmpty())
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        // A screen with a valid picture stays open until its close button is tapped.
        val b = open(picture(8).path)
        assertFalse(b.isFinishing)
        b.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(b.isFinishing)
    }

    @Test
    fun otherCallsReachTheirEndpointAndSaveTheReturnedImage() {
        val src = picture(8).path
        // No imageUri is passed: the calls below are made directly with a prepared form, so
        // compression is skipped.
        val a = open(null)
        // The form holds the source bytes as unwrapped Base64 plus the token, so the returned
        // image decodes to the same pixels.
        val map = mapOf("image" to Base64.encodeToString(File(src).readBytes(), Base64.NO_WRAP), "access_token" to "24.test")
        for ((call, endpoint) in listOf(a::getColourize to "colourize", a::getContrastEnhance to "contrast_enhance",
                a::getTXLSHF to "stretch_restore", a::getTXWSFD to "image_quality_enhance")) {
            // Reset so that each wait sees the file of its own call, not the one from the previous
            // call.
            a.savePath = null
            call(map)
            idleUntil { a.savePath != null }
            // The last logged line is the newest request, which belongs to the call just made.
            assertTrue("/v1/$endpoint (" in sent.last())
            assertArrayEquals(pixels(src), pixels(a.savePath!!))
        }
        // After the direct calls the title bar is shown, as it is after a normal reply.
        assertTrue(shown(a, R.id.ly_title_top))
    }
}
