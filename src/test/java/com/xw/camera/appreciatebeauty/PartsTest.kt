/*
 * Tests single parts under Robolectric with real pixel drawing: sticker drawing and hit tests, the
 * lasso polygon, the two selection adapters, the camera analyzers, the progress dialog fragment,
 * the manifest's manage-space screen and the coroutine service providers. The sticker tests share
 * one fixture: sticker() builds it and drawn() rasterises it onto a 400x300 bitmap, so every
 * expected pixel coordinate follows from that geometry. Each test starts from a fresh app through
 * AppTestBase. idle() drains the paused main looper wherever UI work is posted rather than run at
 * once.
 */
package com.xw.camera.appreciatebeauty

import android.content.Intent
import android.graphics.*
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.camera.core.ImageProxy
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.analyzer.home.*
import app.camera.analyzer.takecam.TakeCameraAnalyzer
import app.camera.core.ui.analyzer.translation.*
import app.sticker.overlay.*
import com.xw.camera.appreciatebeauty.ui.camera.SMHomeCameraActivity
import com.xw.camera.appreciatebeauty.ui.edit.*
import com.xw.camera.appreciatebeauty.ui.home.SMDiaFragment
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.ServiceProviders
import java.lang.reflect.Proxy
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Native mode makes Bitmap and Canvas draw real pixels that getPixel can read back, which the
 * sticker assertions depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PartsTest : AppTestBase() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // 100x50, left half red, right half blue; at (200,150), scale 2 -> 200x100
    private fun sticker(): StickerOverlay = StickerOverlayView().apply {
        // For index i, i % 100 is the column, so columns 0..49 of every row are red and 50..99 are
        // blue.
        image = Bitmap.createBitmap(IntArray(5000) { if (it % 100 < 50) Color.RED else Color.BLUE }, 100, 50, ARGB_8888)
        handleLeft = Bitmap.createBitmap(IntArray(400) { Color.GREEN }, 20, 20, ARGB_8888)
        handleRight = handleLeft; handleTop = handleLeft; handleBottom = handleLeft
        offset = Point(200, 150)
        // At scale 2 the 200x100 image is centred on (200,150), so it covers x 100..300 and y
        // 100..200.
        setScale(2f)
    }

    private fun drawn(s: StickerOverlay, handles: Boolean = false) = Bitmap.createBitmap(400, 300, ARGB_8888).also {
        s.draw(Canvas(it))
        if (handles) s.drawHandles(Canvas(it))
    }

    @Test
    fun stickerDrawsCentredScaledRotatedFlippedWithHandles() {
        val s = sticker()
        var b = drawn(s, handles = true)
        val at = { x: Int, y: Int -> b.getPixel(x, y) }
        // x 105 lies inside the red left edge and 295 inside the blue right edge, while (95,150)
        // is just left of the box and (200,205) just below it, so both read as transparent.
        assertEquals(listOf(Color.RED, Color.BLUE, 0, 0), listOf(at(105, 150), at(295, 150), at(95, 150), at(200, 205)))
        // four handles, top line
        assertEquals(List(4) { Color.GREEN } + Color.WHITE, listOf(at(90, 90), at(310, 90), at(310, 210), at(90, 210), at(200, 90)))
        s.rotation = 90f; s.flipX = true
        b = drawn(s)
        // Turned 90 degrees, the box is 100 wide and 200 tall, covering x 150..250 and y 50..250,
        // so (260,150) is outside; with the flip, red ends up at the bottom and blue at the top.
        assertEquals(listOf(Color.RED, Color.BLUE, 0), listOf(at(200, 245), at(200, 55), at(260, 150)))
        // mirror() on a fresh sticker swaps the halves, so x 105 reads blue.
        assertEquals(Color.BLUE, drawn(sticker().apply { mirror() }).getPixel(105, 150))
    }

    @Test
    fun stickerHitsFollowMoveScaleAndRotation() {
        val s = sticker()
        // (290,190) is inside the 100..300 by 100..200 box; (310,150) is 10 px past its right
        // edge.
        assertTrue(s.containsPoint(290f, 190f))
        assertFalse(s.containsPoint(310f, 150f))
        // Handle numbers 1 to 4 run clockwise from the top-left corner; each corner point must hit
        // its own number and miss the next one.
        listOf(90f to 90f, 310f to 90f, 310f to 210f, 90f to 210f).forEachIndexed { i, (x, y) ->
            assertTrue(s.isTouchingHandle(x, y, i + 1))
            assertFalse(s.isTouchingHandle(x, y, (i + 1) % 4 + 1))
        }
        s.move(10, -10)
        // After the move by (10,-10), rightPoint is expected at (110,90), the top-left corner
        // (100,100) shifted by the same amount.
        assertEquals(110f, s.rightPoint.x, 0.01f)
        assertEquals(90f, s.rightPoint.y, 0.01f)
        s.setScale(0.49f) // 49 x 24.5: refused
        assertEquals(2f, s.scale)
        s.setScale(0.5f) // 50 x 25: the smallest allowed
        assertEquals(0.5f, s.scale)
        // At scale 0.5 the 50x25 box is centred on (210,140) and covers x 185..235 and y
        // 127.5..152.5, so (230,140) is inside and (210,160) is outside.
        assertTrue(s.containsPoint(230f, 140f))
        assertFalse(s.containsPoint(210f, 160f))
        // After the turn the box is 25 wide and 50 tall, covering x 197.5..222.5 and y 115..165,
        // which swaps the two results.
        s.setRotation(90f)
        assertFalse(s.containsPoint(230f, 140f))
        assertTrue(s.containsPoint(210f, 160f))
    }

    @Test
    fun lassoPolygonCrossingRule() {
        // concave arrow, notch at (5,5)
        val arrow = LassoPolygon(listOf(PointF(0f, 0f), PointF(10f, 5f), PointF(0f, 10f), PointF(5f, 5f)))
        assertTrue(arrow.contains(7f, 5f)) // ray through vertices (5,5), (10,5)
        assertFalse(arrow.contains(2f, 5f)) // in the notch
        assertFalse(arrow.contains(12f, 5f))
    }

    @Test
    fun adaptersShowStickersAndColoursWithSelectionMark() {
        val activity = Robolectric.buildActivity(SMHomeCameraActivity::class.java).setup().get()
        fun bind(a: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = a
            activity.setContentView(this)
            // Draining the looper lets the RecyclerView lay out, so that getChildAt returns bound
            // rows.
            idle()
        }
        val ids = mutableListOf(R.mipmap.ic_sticker_one, R.mipmap.ic_sticker_two)
        var rv = bind(SMStickerSelectAdapter().apply { setNewInstance(ids) })
        ids.forEachIndexed { i, id ->
            val d = rv.getChildAt(i).findViewById<ImageView>(R.id.iv_sticker_item).drawable as BitmapDrawable
            // Compares pixels, so the row must show the very mipmap given in the list, not just
            // any image.
            assertTrue(d.bitmap.sameAs(BitmapFactory.decodeResource(activity.resources, id)))
        }
        // Colour strings are parsed into each card's background; the boolean marks the selected
        // row, which alone shows tv_select.
        rv = bind(SMTextColorSelectAdapter().apply { setNewInstance(mutableListOf(SMTextColorBean(true, "#FF0000"), SMTextColorBean(false, "#00FF00"))) })
        listOf(Color.RED to true, Color.GREEN to false).forEachIndexed { i, (c, sel) ->
            val item = rv.getChildAt(i)
            assertEquals(c, item.findViewById<CardView>(R.id.cv_text_color).cardBackgroundColor.defaultColor)
            assertEquals(sel, item.findViewById<View>(R.id.tv_select).isShown)
        }
    }

    @Test
    fun analyzersHandFramesToHandlersThatCloseThem() {
        var closed = 0
        // A dynamic proxy implements ImageProxy, counts close() calls and returns null from every
        // method.
        val frame = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
            if (m.name == "close") closed++; null
        } as ImageProxy
        listOf(HomeActivityCameraAnalyzer.INSTANCE, HomeFragmentCameraAnalyzer.INSTANCE, HomeTakeCameraAnalyzer.INSTANCE,
            TakeCameraAnalyzer.INSTANCE, TranslationCameraAnalyzer.INSTANCE, TranslationCameraAltAnalyzer.INSTANCE)
            .forEach { it.analyze(frame) }
        // Six frames passed in and six closes counted means the analyzers closed a frame for each
        // call in total.
        assertEquals(6, closed)
    }

    @Test
    fun progressDialogShowsOnceAndNextShowAfterDismissIsNew() {
        val controller = Robolectric.buildActivity(SMHomeCameraActivity::class.java).setup()
        val activity = controller.get()
        // Draining first is needed because fragment show and dismiss are committed later on the
        // main looper.
        fun shown() = idle().let { controller.get().supportFragmentManager.fragments.filterIsInstance<SMDiaFragment>() }
        fun message() = shown().single().dialog!!.findViewById<TextView>(R.id.tvMessage).text
        // Three shows in a row must still leave a single SMDiaFragment, which single() enforces.
        repeat(3) { activity.showProgressDialog(R.string.app_name) }
        assertEquals("AppreciateBeauty", message())
        val first = shown().single()
        activity.dismissProgressDialog()
        assertTrue(shown().isEmpty())
        activity.showProgressDialog(R.string.app_name)
        // A show after dismissal must add a fresh fragment instance rather than reuse the first.
        assertNotSame(first, shown().single())
        // a cancelable one closed by back shows again
        activity.diaFragment!!.show(activity.supportFragmentManager, R.string.app_name, true)
        // The fragment below is shown as cancelable, so back is expected to close it.
        shown().single().dialog!!.onBackPressed()
        assertTrue(shown().isEmpty())
        activity.showProgressDialog(R.string.app_name)
        assertEquals(1, shown().size)
        // restored by the system with no message set
        controller.recreate()
        assertEquals("加载中…", message())
    }

    @Test
    fun manageSpaceActivityFromManifestOpensWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        // manageSpaceActivityName comes from the android:manageSpaceActivity attribute of the
        // manifest's application element.
        val name = app.packageManager.getApplicationInfo(app.packageName, 0).manageSpaceActivityName
        val screen = launch(Intent().setClassName(app, name))
        assertEquals(listOf("存储空间管理"), shownTexts(screen.window.decorView))
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun serviceProvidersGiveOneOfEachAndMainDispatcherUsesMainLooper() {
        val handlers = ServiceProviders.loadCoroutineExceptionHandlers().asSequence().toList()
        // Exactly one implementation per service; a duplicate registration would appear as a
        // second name in the list string.
        assertEquals("[AndroidExceptionPreHandler]", handlers.map { it!!.javaClass.simpleName }.toString())
        val factories = ServiceProviders.loadMainDispatcherFactories().asSequence().map { it as MainDispatcherFactory }.toList()
        assertEquals("[AndroidDispatcherFactory]", factories.map { it.javaClass.simpleName }.toString())
        var ranOn: Looper? = null
        // dispatch only posts the runnable, so nothing has run until idle() drains the main
        // looper.
        factories[0].createDispatcher(factories).dispatch(EmptyCoroutineContext, Runnable { ranOn = Looper.myLooper() })
        assertNull(ranOn)
        idle()
        assertEquals(Looper.getMainLooper(), ranOn)
    }
}
