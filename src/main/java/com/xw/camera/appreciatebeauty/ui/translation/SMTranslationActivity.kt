/*
 * Translates one photo from the intent into an image returned as Base64, then lets the user
 * compare it with the original and save it. startTranslation compresses the photo with Luban and
 * reads the ak/sk credentials from MMKV. If either credential is missing, getAccountInfro fetches
 * both, stores them and reruns startTranslation. Otherwise an access token is requested on the IO
 * dispatcher and TranslationViewModel.getTranslation is called. The view model's translationResult
 * and errorState LiveData, observed in startObserve, update the UI by filling or clearing pasteImg
 * and decodedByte. Save, the image toggle, the language dialog and a new photo from
 * onActivityResult all depend on that state, and the last two start the translation again.
 */
package com.xw.camera.appreciatebeauty.ui.translation

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel

import com.account.info.AccountInfoUtil
import com.account.info.baiduCallBack
import com.bumptech.glide.Glide
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.dialog.SMCommonTipDialog
import com.xw.camera.appreciatebeauty.model.SMTokenResponse
import com.xw.camera.appreciatebeauty.net.RetrofitClientSM
import com.xw.camera.appreciatebeauty.ui.base.SMBaseVMActivity
import com.xw.camera.appreciatebeauty.util.SMFileUtil
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import com.xw.camera.appreciatebeauty.util.SMRxUtils
import com.xw.camera.appreciatebeauty.util.SMStatusBarUtil
import com.xw.camera.appreciatebeauty.util.SMToastUtils
import com.xw.camera.appreciatebeauty.viewmodel.TranslationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

class SMTranslationActivity : SMBaseVMActivity<TranslationViewModel>(){
    /**
     * Save runs only while this is false.
     */
    private var isLoad = false

    private var commonTipDialog: SMCommonTipDialog?=null
    private var commonTipDialogJS: SMCommonTipDialog?=null

    /**
     * Only the first entry of paths is ever loaded, compressed or replaced.
     */
    private var photos :  SMPhotoAlbumBean?=null
    private var YJTranslationDialog : SMTranslationDialog?=null

    private var contentType=0
    /**
     * Language codes sent as the "from" and "to" form fields. The defaults apply only until initV
     * overwrites them from the intent extras.
     */
    private var from                 = "auto";private var to="en"
    private var fromTxt              = "自动检测";private var toTxt="英语"
    /**
     * Base64 result image and its decoded bitmap. Saving and the image toggle need both to be set,
     * and errorState clears both.
     */
    private var pasteImg:String?=null
    private var decodedByte:Bitmap?=null
    /**
     * 1 while the translated bitmap is shown and 0 while the original is shown. The image click
     * handler and downTime's hint text both depend on it.
     */
    private var type=1
    /**
     * Handle of the running hint timer, disposed before a new timer starts, when a new photo
     * arrives, and in onDestroy.
     */
    private var progressDisposable : Disposable?=null

    // Shows the original/translated toggle hint for four seconds
    private fun downTime(type:Int){
        // Stored here as well, so the next tap on the image knows which picture is on screen.
        this.type=type
        findViewById<TextView>(R.id.tv_qh).visibility=View.VISIBLE
        if(this.type==1){
            findViewById<TextView>(R.id.tv_qh).text="点击图片切换原图"
        }else{
            findViewById<TextView>(R.id.tv_qh).text="点击图片切换译图"
        }
        // intervalRange(0, 4, 0, 1, SECONDS) emits at 0, 1, 2 and 3 seconds and completes after
        // the last emission. observeOn keeps the hide step on the main thread.
        progressDisposable= Observable.intervalRange(0,4,0,1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
            }
            .doOnComplete {
                 findViewById<TextView>(R.id.tv_qh).visibility=View.GONE
            }.subscribe()



    }

    /**
     * Asks AccountInfoUtil for credentials through a callback. The callback persists them under
     * bd_ak and bd_sk and calls startTranslation again, which then gets past its credential check
     * and compresses the photo once more.
     */
    private fun getAccountInfro(){

        AccountInfoUtil.getBaiduAunt("YOUR_APP_ID",false,"YOUR_APP_KEY",object  : baiduCallBack{
            override fun baiduInfro(ak : String,sk : String){
                SMMmkvUtil.set("bd_ak",ak)
                SMMmkvUtil.set("bd_sk",sk)
                startTranslation()
            }
         })
    }

    private fun showView(){

        save()

    }

    /**
     * Runs only after the save click has confirmed that decodedByte is not null. The file is named
     * by the current epoch milliseconds.
     */
    private fun save(){

        var file : File= SMFileUtil.getSaveSdFile(this,System.currentTimeMillis().toString()+".jpg")

        if(saveBitmap(decodedByte!!,file)){
            val values      = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri : Uri?  = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values)
            // Asks the media scanner to index the new file path so gallery apps can see it.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
        }
        // Result code 999 is set, and the activity finishes, whether or not the bitmap was
        // written.
        setResult(999,Intent())
      finish()
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. use closes the stream even on failure, and true
     * is returned only after compress and flush finish.
     */
    fun saveBitmap(bm: Bitmap, file: File?):Boolean{
        try {
            FileOutputStream(file).use { fos ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            return false
        }
        return false
    }


    /**
     * Resets the screen to its working state: result buttons hidden, close button and scanner
     * overlay shown. The photo is then compressed before any network call.
     */
    fun startTranslation(){
        findViewById<TextView>(R.id.tv_agin_shoot).visibility=View.GONE
        findViewById<TextView>(R.id.tv_save).visibility=View.GONE
        findViewById<ImageView>(R.id.iv_close).visibility=View.VISIBLE
        findViewById<SMAutoScannerView>(R.id.scanner_view).setText("")
        findViewById<SMAutoScannerView>(R.id.scanner_view).visibility=View.VISIBLE
        val compressor : Luban.Builder = Luban.with(this)
        compressor.load(photos!!.paths!![0])
        // Luban leaves files under about 100 KB uncompressed.
        compressor.ignoreBy(100)
        compressor.setCompressListener(object  : OnCompressListener{
            override fun onStart() {

            }

            // Credentials are checked only after compression. When they are missing, this
            // compressed file is not used, and the refetch starts a new compression.
            override fun onSuccess(file : File  ) {
                val ak: String? = SMMmkvUtil.getString("bd_ak")
                val sk: String? = SMMmkvUtil.getString("bd_sk")
                if(ak.isNullOrEmpty()||sk.isNullOrEmpty()){
                    getAccountInfro()
                }else{
                    // Network calls run on the IO dispatcher. A failed token request or an empty
                    // token sets errorState, which shows the tip.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // OAuth client-credentials grant, with ak as the client id and sk as
                            // the secret.
                            val tokenParams=HashMap<String,Any>()
                            tokenParams["client_id"]=                ak
                            tokenParams["client_secret"]=            sk
                            tokenParams["grant_type"]=              "client_credentials"

                            val token: SMTokenResponse? = RetrofitClientSM(2).service.getToken(tokenParams)
                            // Both a null response and an empty token skip the translation
                            // request and count as an error.
                            if(!token?.access_token.isNullOrEmpty()){
                                val access_token:String  = token!!.access_token!!
                                // Each text field becomes its own multipart body, and the image is
                                // added as the "image" part. v and paste are always sent as 3 and
                                // 1.
                                val param=HashMap<String,RequestBody>()
                                param["from"]=       getMutil(from)
                                param["to"]=         getMutil(to)
                                param["v"]=          getMutil("3")
                                param["paste"]=      getMutil("1")
                                // Called from the IO coroutine. Its result reaches the UI only
                                // through translationResult in startObserve.
                                getMViewModel().getTranslation(access_token,param,getMultPart(file,"image"))
                            }else{
                                getMViewModel().errorState.postValue(true)
                            }


                        }catch (e:Exception){
                            getMViewModel().errorState.postValue(true)
                        }
                    }
                }

            }

            // The coroutine branch uses postValue because it runs on an IO thread. Here value is
            // assigned directly, which LiveData allows only on the main thread.
            override fun onError(e : Throwable) {
               Log.v("baiudorc",e.message.toString())
               getMViewModel().errorState.value = true
            }

        })

        compressor.launch()

    }

    /**
     * Wraps a plain string as a request body, used for each text form field.
     */
    fun getMutil(obj:String):RequestBody{

        return RequestBody.create("multipart/form-data".toMediaType(),obj)

    }

    /**
     * Builds a form part named by params, carrying the file's name and content.
     */
    fun getMultPart(file:File,params: String):MultipartBody.Part{

        val multFile = RequestBody.create("File".toMediaTypeOrNull() , file)

        return MultipartBody.Part.createFormData(params, file.name, multFile)

    }

    /**
     * The dialog is built once and reused. Confirming closes the activity, so the user leaves
     * instead of retrying in place.
     */
    private fun showTip(){
        if(commonTipDialogJS==null){
        commonTipDialogJS =SMCommonTipDialog(this,"","没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",false)}
        commonTipDialogJS!!.show()
        commonTipDialogJS!!.setConfirmListen(object : SMCommonTipDialog.OnClickListen{
            override fun onClickConfrim() {
                finish()
            }

        })
    }

    /**
     * commonTipDialog is shared with the retake prompt, which sets a different title and message.
     * The title and message are therefore set again after every show.
     */
    private fun showBackTip(){
        if(commonTipDialog==null){
            commonTipDialog =SMCommonTipDialog(this,"提示","返回将放弃已拍摄页面，确认返回吗？")}
        commonTipDialog!!.setConfirmListen(object : SMCommonTipDialog.OnClickListen{
            override fun onClickConfrim() {
                finish()
            }

        })
        commonTipDialog!!.show()
        commonTipDialog!!.setTitle("提示")
        commonTipDialog!!.setType("返回将放弃已拍摄页面，确认返回吗？")
    }

    override fun initD() {

    }

    /**
     * Reads the language pair and photo from the intent and starts translating at once when a
     * photo is present. Clicks go through SMRxUtils.doubleClick.
     */
    override fun initV(savedInstanceState: Bundle?) {
        val layout=findViewById<RelativeLayout>(R.id.rl_top)
        SMStatusBarUtil.setPaddingSmart(this, layout)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        if(intent!=null){
            photos= intent.getParcelableExtra("photos")
            contentType=intent.getIntExtra("contentType",0)
            // getStringExtra returns null for a missing extra, and null.toString() yields the text
            // "null", which would then be sent as a language code.
            from= intent.getStringExtra("from").toString()
            to= intent.getStringExtra("to").toString()
            fromTxt= intent.getStringExtra("fromTxt").toString()
            toTxt= intent.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.tv_form).text=fromTxt
            findViewById<TextView>(R.id.tv_to).text=toTxt
        }
        if(photos!=null){
            Glide.with(this).load (photos!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_translation_content))
            startTranslation()
        }
        // Retake only finishes this activity. Because it shares commonTipDialog with showBackTip,
        // its own title and message are reapplied after each show.
        SMRxUtils.doubleClick(findViewById<TextView>(R.id.tv_agin_shoot), object : SMRxUtils.OnEvent {
            override fun onEventClick() {
                if(commonTipDialog==null){
                    commonTipDialog=SMCommonTipDialog(this@SMTranslationActivity,"重拍替换","重拍替换将删除当前图片，确定重拍吗？")}

                commonTipDialog!!.setConfirmListen(object : SMCommonTipDialog.OnClickListen{
                    override fun onClickConfrim() {
                       finish()
                    }

                })
                commonTipDialog!!.show()
                commonTipDialog!!.setTitle("重拍替换")
                commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
            }
        })
        //保存
        SMRxUtils.doubleClick(findViewById<TextView>(R.id.tv_save), object : SMRxUtils.OnEvent {
            override fun onEventClick() {
                // Until a translation has succeeded and its bitmap has been decoded, save shows
                // the no-text tip instead.
                if(pasteImg.isNullOrEmpty()||decodedByte==null){
                    showTip()
                }else{
                    if(!isLoad){
                        showView()
                    }

                }
            }
        })
        // Toggles the displayed image. For example, with type 1 (translated shown), a tap loads
        // the original and sets type to 0, and the hint then offers switching back to the
        // translated image.
        SMRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_translation_content), object : SMRxUtils.OnEvent {
            override fun onEventClick() {
                if(!pasteImg.isNullOrEmpty()&&decodedByte!=null){
                    if(type==1){
                        if(photos!=null)
                        Glide.with(this@SMTranslationActivity).load (photos!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_translation_content))
                        type=0
                    }else{
                        findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(decodedByte)
                        type=1
                    }
                    // The previous timer is disposed first, so its completion cannot hide the new
                    // hint early.
                    if(progressDisposable!=null){
                        progressDisposable!!.dispose()
                    }

                    downTime(type)

                }

            }
        })

        // The language dialog is created once with the shared view model. Confirming a new pair
        // updates the codes and labels and retranslates the same photo.
        SMRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.ly_translation), object : SMRxUtils.OnEvent {
            override fun onEventClick() {
                if(YJTranslationDialog==null){
                    YJTranslationDialog = SMTranslationDialog(this@SMTranslationActivity,getMViewModel())}

                YJTranslationDialog!!.showDialog(supportFragmentManager)
                YJTranslationDialog!!.setOnSelectButtonListener(object : SMTranslationDialog.OnSelectContentListener{
                    override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                        from=mfrom
                        to=mto
                        fromTxt=mfromTxt
                        toTxt=mtoTxt
                        findViewById<TextView>(R.id.tv_form).text=fromTxt
                        findViewById<TextView>(R.id.tv_to).text=toTxt
                        startTranslation()
                    }
                })
            }
        })


    }

    override fun setLayoutId(): Int {
       return R.layout.activity_translation
    }

    override fun initVM(): TranslationViewModel {
        return getViewModel()
    }
    @SuppressLint("CheckResult")
    override fun startObserve() {
        // A result with an empty pasteImg changes nothing here. The scanner overlay stays as
        // startTranslation left it.
        getMViewModel().translationResult.observe(this) {
            pasteImg=it.pasteImg
            if(!pasteImg.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_agin_shoot).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_save).visibility=View.VISIBLE
                findViewById<ImageView>(R.id.iv_close).visibility=View.GONE
                findViewById<SMAutoScannerView>(R.id.scanner_view).visibility=View.GONE
                SMToastUtils.showShort("翻译成功")
                // If the decoded bytes are not a valid image, BitmapFactory returns null.
                // decodedByte then stays null, which keeps save and the toggle disabled.
                val decodedString = Base64.decode(pasteImg, Base64.DEFAULT)
                decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(decodedByte)
                downTime(1)
            }
        }
        // Only a true value acts. The result is cleared so save and the toggle refuse to run, then
        // the tip is shown.
        getMViewModel().errorState.observe(this) {
            if (it) {
                decodedByte=null
                pasteImg=""
                findViewById<TextView>(R.id.tv_agin_shoot).visibility=View.GONE
                findViewById<TextView>(R.id.tv_save).visibility=View.GONE
                findViewById<ImageView>(R.id.iv_close).visibility=View.VISIBLE
                showTip()
            }
        }
    }

    override fun onBackPressed() {
        showBackTip()
    }
    /**
     * Disposing stops a pending completion from changing a view after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(progressDisposable!=null){
            progressDisposable!!.dispose()
        }

    }

    /**
     * Request 600 with result 601 carries a replacement photo from another screen. Its first path
     * is copied into photos, then the photo is reloaded, the hint is cancelled and translation
     * restarts.
     */
    override fun  onActivityResult( requestCode: Int,  resultCode: Int,  data: Intent?){
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600&&resultCode==601&&data!=null) {
                val photoAlbums: SMPhotoAlbumBean = data.getParcelableExtra("photos")!!
                // The new path is written into the existing photos object instead of replacing the
                // object, so photos must already be set from the intent.
                this.photos!!.paths!![0]=photoAlbums.paths!![0]
                if(photoAlbums.paths!=null){
                    if(photoAlbums.paths!!.size>0){ photos?.let {
                        Glide.with(this@SMTranslationActivity).load (it.paths!![0]).into(findViewById<ImageView>(R.id.iv_translation_content))
                        if(progressDisposable!=null){
                            progressDisposable!!.dispose()
                        }
                        findViewById<TextView>(R.id.tv_qh).text="点击图片切换原图"
                        findViewById<TextView>(R.id.tv_qh).visibility=View.GONE
                        startTranslation()
                    }
                    }
                }


            }
        } catch (e: Exception) {

        }
    }
}
