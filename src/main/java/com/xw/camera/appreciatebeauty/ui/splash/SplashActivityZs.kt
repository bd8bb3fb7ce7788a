/*
 * Runs the splash screen that gates entry to SMMainActivity on recorded consent. initV first
 * refreshes the stored agreement page addresses without waiting for them, then either calls next
 * at once or shows AgreementDialog. Agreeing stores consent, starts the application's SDKs and
 * calls next; cancelling finishes the splash. next requests account keys into the key-value store,
 * plays a Lottie animation and posts mGoMainTask for three seconds later. That pending task is
 * removed in onDestroy, and the back key is swallowed throughout.
 */
package com.xw.camera.appreciatebeauty.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import com.airbnb.lottie.LottieAnimationView
import com.sdk.account.AccountInfoCallback
import com.sdk.account.requestAccountInfo
import com.sdk.config.AgreeConfig
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.app.SMMyApplication
import com.xw.camera.appreciatebeauty.model.SMAgreementConfig
import com.xw.camera.appreciatebeauty.net.RetrofitClientSM
import com.xw.camera.appreciatebeauty.ui.SMMainActivity
import com.xw.camera.appreciatebeauty.ui.base.SMBaseActivity
import com.xw.camera.appreciatebeauty.util.SMChannelUtil
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs: SMBaseActivity() {
    val mHandler = Handler()
    val handler = Handler(Looper.getMainLooper())

    override fun initD() {

    }

    /**
     * Sends two separate requests, each with a callback that overrides a single method, so the two
     * key pairs land under different store keys ("ak"/"sk" and "bd_ak"/"bd_sk").
     */
    private fun getAccountInfro() {
        requestAccountInfo("smxj", false, callback = object : AccountInfoCallback() {
            override fun zijieInfro(ak:String?,sk:String?) {
                SMMmkvUtil.set("ak",ak)
                SMMmkvUtil.set("sk",sk)
            }
        })
        requestAccountInfo("smxj", false, callback = object : AccountInfoCallback() {
            override fun baiduInfro(ak:String?,sk:String?) {
                SMMmkvUtil.set("bd_ak",ak)
                SMMmkvUtil.set("bd_sk",sk)
            }
        })
    }

    /**
     * Channels whose name contains the checked text get fixed addresses written synchronously and
     * skip the network. Every other channel fetches the addresses in a coroutine that initV does
     * not wait for.
     */
    private fun getAgreementList() {
        val channel = SMChannelUtil.getChannel(this)
        if (channel.contains("baidu")) {
            SMMmkvUtil.set("privacy_agreement",
                    "https://h5.protocols.example/protocol-config/smxj/e856dbb6a7b9463b861a33486dd1d961.html")
            SMMmkvUtil.set("user_agreement",
                    "https://h5.protocols.example/protocol-config/smxj/6c1bfb97eb8144e68be7bc3da09f6523.html")
            SMMmkvUtil.set("sdk_list_agreement",
                    "https://h5.protocols.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html")
            SMMmkvUtil.set("detailed_list_agreement",
                    "https://h5.protocols.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiService = RetrofitClientSM(2).service
                val result = apiService.getAgreementConfig()
                // Writes only on code 200 with non-null data. Items map by protocolType: 1 to
                // privacy_agreement, 2 to user_agreement, 7 to sdk_list_agreement and 8 to
                // detailed_list_agreement, and other types are ignored. A repeated type overwrites
                // the earlier value, so items [type 2 → A, type 2 → B] leave user_agreement = B.
                if (result.code == 200 && result.data != null) {
                    val tList : List<SMAgreementConfig> = result.data!!
                    for (item in tList) {
                        if(item!= null && item.protocolType !=null && item.protocolType == 1){
                            SMMmkvUtil.set("privacy_agreement",item.protocolUrl)
                        }
                        if(item!= null && item.protocolType !=null && item.protocolType == 2){
                            SMMmkvUtil.set("user_agreement",item.protocolUrl)
                        }
                        if(item!= null && item.protocolType !=null && item.protocolType == 7){
                            SMMmkvUtil.set("sdk_list_agreement",item.protocolUrl)
                        }
                        if(item!= null && item.protocolType !=null && item.protocolType == 8){
                            SMMmkvUtil.set("detailed_list_agreement",item.protocolUrl)
                        }
                    }
                }
            }catch (er: Exception){
                // 请求失败时保留已保存的协议地址
            }
        }
    }

    override fun initV(savedInstanceState: Bundle?) {
        getAgreementList()
        // With consent already recorded, no dialog is shown and SDK initialisation is not repeated
        // here.
        if (AgreeConfig.isAgree()) {
            next()
        } else {
            AgreementDialog.showAgreementDialog(this, object : AgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    // Consent is stored before the SDKs are initialised and next runs, so the next
                    // launch takes the direct path.
                    AgreeConfig.setAgree(true)
                    (SMMyApplication.getContext() as SMMyApplication).initSdk()
                    next()
                }

                // Declining closes the splash without storing consent, so the dialog appears again
                // on the next launch.
                override fun onDelay() {
                    finish()
                }

            })
        }

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_splash_sm
    }

    /**
     * Reached only once consent is recorded, so on a first launch the account requests follow SDK
     * initialisation.
     */
    fun next() {
        getAccountInfro()
        findViewById<LinearLayout>(R.id.ll_splash_ani).visibility =View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lottie_splash_ani).setImageAssetsFolder("splash/images")
        findViewById<LottieAnimationView>(R.id.lottie_splash_ani).setAnimation("splash/data.json")
        findViewById<LottieAnimationView>(R.id.lottie_splash_ani).playAnimation()
        // mGoMainTask runs on mHandler after 3000 ms unless onDestroy removes it first.
        mHandler.postDelayed(mGoMainTask, 3000)
    }

    private val mGoMainTask = Runnable { // 跳转到主页面
        val intent = Intent(this@SplashActivityZs, SMMainActivity::class.java)
        // CLEAR_TOP removes activities above an existing SMMainActivity in the task, and finish
        // then drops the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // 移除尚未执行的跳转任务
        mHandler.removeCallbacksAndMessages(null)
    }
    /**
     * Swallowing back stops the user from leaving during the animation. It assumes a non-null
     * event because of the !!.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {  //这是用来屏蔽手机返回键的
            true
        } else super.onKeyDown(keyCode, event)
    }
}
