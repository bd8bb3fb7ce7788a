/*
 * Runs one photo-effect job on a picked image. It previews the image under a Lottie animation,
 * compresses it, sends it base64-encoded to a remote image service, and stores the returned image
 * as a file. initV reads the type and imageUri extras and starts the preview. initD compresses the
 * file with Luban and, by type, calls one of the request methods. Each request method runs a
 * main-dispatcher coroutine that writes savePath and calls updateUi on success, or finishes the
 * screen on failure. toPictureComposition hands savePath on when the unlock view is clicked, and
 * onDestroy cancels the pending request through lanuch.
 */
package com.xw.camera.appreciatebeauty.ui.camera

import com.bumptech.glide.Glide
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.model.SMComicBean
import com.xw.camera.appreciatebeauty.net.RetrofitClientSM
import com.xw.camera.appreciatebeauty.ui.base.SMBaseActivity
import com.xw.camera.appreciatebeauty.util.SMBase64Util
import com.xw.camera.appreciatebeauty.util.SMFileUtils
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import com.xw.camera.appreciatebeauty.util.SMRxUtils
import com.xw.camera.appreciatebeauty.util.SMStatusBarUtil
import com.xw.camera.appreciatebeauty.util.SMToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File
import java.net.UnknownHostException

class SMPictureHcBaseActivity : SMBaseActivity() {

    /**
     * Set by toCreateComicImage to the uri it displays. iamgeUris below holds the raw intent extra
     * that initD compresses and that type 3 forwards as firstImage.
     */
    var mImageUri: String? = null
    var iamgeUris: String? = null
    /**
     * Stays null until a request succeeds. While it is null, toPictureComposition returns without
     * starting any screen.
     */
    var savePath: String? = null
    private val mHandler = Handler()
    /**
     * Chooses both the request sent in initD (1 selfie anime, 2 cartoon style transfer, 3 dehaze)
     * and the screen opened in toPictureComposition. It defaults to 1 when the extra is absent.
     */
    var type: Int = 1
    /**
     * Holds the latest response. Each request method reads it with !! right after assigning it.
     */
    var configs: SMComicBean? = null
    /**
     * Only the most recently launched request job is kept here, and that job is the one onDestroy
     * cancels.
     */
    var lanuch: Job? = null
    /**
     * Loads the image into iv_picture and starts the waiting animation, which keeps playing until
     * updateUi pauses and hides it.
     */
    private fun toCreateComicImage(mImageUri: String) {
        this.mImageUri = mImageUri
        Glide.with(this).load(mImageUri).into(findViewById<ImageView>(R.id.iv_picture))
        val animationView: LottieAnimationView = findViewById(R.id.iv_composition)
        animationView.setAnimation("xjsm.json")
        animationView.playAnimation()
    }

    private fun toPictureComposition() {
        // The early return also skips finish(), so clicking before a result arrives leaves the
        // screen open.
        var path = savePath ?: return;
        when (type) {
            // Types 1 and 2 both open the same result screen with only the saved file path.
            1, 2 -> {
                startActivity(
                    Intent(
                        this,
                        SMResultCameraBaseActivity::class.java
                    ).putExtra("savePath", path)
                )
            }
            3 -> {
                // Type 3 passes both the processed file and the original uri to the enhancement
                // screen.
                var intent = Intent(this, SMImgEnhanceBaseActivity::class.java)
                intent.putExtra("savePath", path)
                intent.putExtra("firstImage", iamgeUris)
                startActivity(
                    intent
                )
            }

        }
        // Reached for every type once savePath is set. For a type other than 1 to 3, the screen
        // closes without opening another.
        finish()
    }

    /**
     * Posts the map to the colourize endpoint, decodes the returned base64 image into a saved file
     * and reveals the result UI. Network and other failures show a toast and close the screen.
     */
    fun getColourize(map: Map<String, Any>) {
        // A fresh scope not bound to the activity. Only the lanuch.cancel() in onDestroy stops
        // this work.
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = RetrofitClientSM(3).service.getColourize(map)
                // A log_id of null, or for example 5, takes the success branch. Only a log_id of
                // exactly 18 finishes the screen, and it does so silently without a toast.
                if (configs!!.log_id == null || configs!!.log_id != 18L
                ) {
                    // Decodes base64 to bytes, then to a Bitmap, then to a file. A missing or
                    // undecodable image throws here and lands in the generic catch below.
                    savePath = SMFileUtils.saveBitmap(
                        SMFileUtils.bytes2Bitmap(
                            SMBase64Util.decode(configs!!.image)
                        ), this@SMPictureHcBaseActivity
                    )
                    updateUi()
                } else {
                    finish()
                }

            } catch (e: UnknownHostException) {
                SMToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                SMToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getColourize, sending the map to the contrast-enhance endpoint.
     */
    fun getContrastEnhance(map: Map<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = RetrofitClientSM(3).service.getContrastEnhance(map)
                if (configs!!.log_id == null || configs!!.log_id != 18L
                ) {
                    savePath = SMFileUtils.saveBitmap(
                        SMFileUtils.bytes2Bitmap(
                            SMBase64Util.decode(configs!!.image)
                        ), this@SMPictureHcBaseActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                SMToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                SMToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getColourize against the dehaze endpoint. Used by initD for type 3.
     */
    fun getDehaze(map: Map<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = RetrofitClientSM(3).service.getDehaze(map)
                if (configs!!.log_id == null || configs!!.log_id != 18L
                ) {
                    savePath = SMFileUtils.saveBitmap(
                        SMFileUtils.bytes2Bitmap(
                            SMBase64Util.decode(configs!!.image)
                        ), this@SMPictureHcBaseActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                SMToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                SMToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getColourize against the selfie-anime endpoint. Used by initD for type 1.
     */
    fun getSelfieAnime(map: Map<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = RetrofitClientSM(3).service.getSelfieAnime(map)
                if (configs!!.log_id == null || configs!!.log_id != 18L
                ) {
                    savePath = SMFileUtils.saveBitmap(
                        SMFileUtils.bytes2Bitmap(
                            SMBase64Util.decode(configs!!.image)
                        ), this@SMPictureHcBaseActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                SMToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                SMToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getColourize against the style-transfer endpoint. Used by initD for type 2,
     * where the map also carries option "cartoon".
     */
    fun getStyleTranse(map: Map<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = RetrofitClientSM(3).service.getStyleTranse(map)
                if (configs!!.log_id == null || configs!!.log_id != 18L
                ) {
                    savePath = SMFileUtils.saveBitmap(
                        SMFileUtils.bytes2Bitmap(
                            SMBase64Util.decode(configs!!.image)
                        ), this@SMPictureHcBaseActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                SMToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                SMToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getColourize against the getTXLSHF endpoint.
     */
    fun getTXLSHF(map: Map<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = RetrofitClientSM(3).service.getTXLSHF(map)
                if (configs!!.log_id == null || configs!!.log_id != 18L
                ) {
                    savePath = SMFileUtils.saveBitmap(
                        SMFileUtils.bytes2Bitmap(
                            SMBase64Util.decode(configs!!.image)
                        ), this@SMPictureHcBaseActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                SMToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                SMToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getColourize against the getTXWSFD endpoint.
     */
    fun getTXWSFD(map: Map<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = RetrofitClientSM(3).service.getTXWSFD(map)
                if (configs!!.log_id == null || configs!!.log_id != 18L
                ) {
                    savePath = SMFileUtils.saveBitmap(
                        SMFileUtils.bytes2Bitmap(
                            SMBase64Util.decode(configs!!.image)
                        ), this@SMPictureHcBaseActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                SMToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                SMToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }




    /**
     * Compresses the file named by iamgeUris asynchronously. The request is sent only from
     * onSuccess, so nothing reaches the network until compression finishes.
     */
    override fun initD() {
        val compressor = Luban.with(this).load(SMFileUtils.getFileByPath(iamgeUris))
        // Luban leaves files smaller than this many kilobytes uncompressed and passes them through
        // as they are.
        compressor.ignoreBy(4)
        compressor.setCompressListener(
            object : OnCompressListener {
                override fun onStart() {

                }

                // Reads the compressed file back as bytes and base64-encodes it. Every request map
                // carries this string under "image" together with the stored access_token.
                override fun onSuccess(file: File?) {

                    var s = SMBase64Util.encode(
                        SMFileUtils.readFileByBytes(file?.absolutePath)
                    )
                    // For a type other than 1, 2 or 3, no request is made, and the screen stays on
                    // the waiting animation until closed.
                    when (type) {
                        1 -> {//动漫化形象
                            //type 为 1
                            var map = mutableMapOf<String, Any>()
                            map["image"] =  s
                            map["access_token"] =  SMMmkvUtil.getString("access_token")
                            getSelfieAnime(map)
                        }
                        2 -> {//卡通漫画
                            var map = mutableMapOf<String, Any>()
                            map["image"] =  s
                            // Only the type 2 request adds an option field, selecting the cartoon
                            // style for the style-transfer call.
                            map["option"] =  "cartoon"
                            map["access_token"] =  SMMmkvUtil.getString("access_token")
                            getStyleTranse(map)
                        }
                        3 -> {//图片增强
                            var map = mutableMapOf<String, Any>()
                            map["image"] =  s
                            map["access_token"] = SMMmkvUtil.getString("access_token")
                            getDehaze(map)
                        }
                    }
                }

                // On this path no request is sent: the progress dialog is dismissed and the
                // screen closes with a toast, as a failed request does.
                override fun onError(e: Throwable?) {
                    dismissProgressDialog()
                    SMToastUtils.showShort("图像识别失败，请重新选择图片")
                    finish()
                }
            }
        )
        // Starts compression in the background. The listener callbacks fire later, after initD has
        // already returned.
        compressor.launch()
    }

    /**
     * Reads the extras, shows the preview and wires the unlock and close buttons.
     */
    override fun initV(savedInstanceState: Bundle?) {
        SMStatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.ll_bg))
        type = intent.getIntExtra("type", 1)
        // If the extra is missing, this stays null, no preview is shown, and initD asks Luban to
        // compress getFileByPath(null).
        iamgeUris= intent?.getStringExtra("imageUri")
        intent?.getStringExtra("imageUri")?.apply {
            toCreateComicImage(this)
        }
        // The unlock view goes through SMRxUtils.doubleClick rather than a plain click listener
        // and leads to toPictureComposition.
        SMRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ly_view_unlock_video), object : SMRxUtils.OnEvent {
            override fun onEventClick() {
                toPictureComposition()
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_picture_comic_hc
    }

    /**
     * Stops the animation, cancels the latest request job so its coroutine does not call finish or
     * updateUi later, and clears mHandler's queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.iv_composition).cancelAnimation();
        lanuch?.cancel()
        mHandler.removeCallbacksAndMessages(null)//清空消息
    }

    /**
     * Switches from the waiting state to the result state. It is called only from the request
     * methods after savePath has been assigned.
     */
    fun updateUi(){
        findViewById<LottieAnimationView>(R.id.iv_composition).pauseAnimation()
        findViewById<LottieAnimationView>(R.id.iv_composition).visibility = View.GONE
        findViewById<TextView>(R.id.tv_composition_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_title_top).visibility = View.VISIBLE
    }
}
