/*
 * The home screen fragment: initFView connects the settings icon, the take-photo button and five
 * feature tiles. Settings and take-photo open activities directly, and the tiles open
 * FunctionalDisplayActivity with a numeric type. showPopup(type) gates a feature: if its unlock
 * time is today it goes straight to the permission check, otherwise it shows
 * SMUseSpecialEffectDialog with a one-time trial. Both dialog buttons call
 * checkAndRequestPermission. That method starts SMTakeCamBaseActivity through toComin once the
 * camera permission is granted. Otherwise it shows SMPermissionsTipDialog, which leads to app
 * settings.
 */
package com.xw.camera.appreciatebeauty.ui.home

import com.tbruyelle.rxpermissions3.RxPermissions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.dialog.SMPermissionsTipDialog
import com.xw.camera.appreciatebeauty.dialog.SMUseSpecialEffectDialog
import com.xw.camera.appreciatebeauty.ui.base.SMBaseFragment
import com.xw.camera.appreciatebeauty.ui.camera.SMHomeCameraActivity
import com.xw.camera.appreciatebeauty.ui.camera.SMTakeCamBaseActivity
import com.xw.camera.appreciatebeauty.ui.huoshan.page.FunctionalDisplayActivity
import com.xw.camera.appreciatebeauty.ui.mine.SMSettingActivity
import com.xw.camera.appreciatebeauty.util.SMDateUtil
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import com.xw.camera.appreciatebeauty.util.SMPermissionUtil
import com.xw.camera.appreciatebeauty.util.SMRxUtils
import com.xw.camera.appreciatebeauty.util.SMSharedPreUtils
import com.xw.camera.appreciatebeauty.util.SMStatusBarUtil

import java.util.Date

open class SMHomeFragment : SMBaseFragment() {
    private var wmUseSpecialEffectDialog: SMUseSpecialEffectDialog? = null
    val handler :Handler= Handler()
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type :Int,isShowVideo:Boolean) {

        // The MMKV flag is persisted, so the system permission prompt via RxPermissions is used
        // only on the first call across app runs. Every later call checks the grant with isGran,
        // and a denial goes straight to the tip dialog.
        if (!SMMmkvUtil.getBoolean("isHomeFragmentReqPer")){
            SMMmkvUtil.set("isHomeFragmentReqPer",true)
            // requestEachCombined emits one combined result for all permissions in cameraPermissions.
            RxPermissions(this)
                .requestEachCombined(*cameraPermissions)
                .subscribe { permission -> // will emit 1 Permission object
                    pos = type
                    // granted is true only when every permission passed to requestEachCombined was
                    // granted.
                    if (permission.granted) {
                        // All permissions are granted !
                        toComin(type,isShowVideo)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // At least one permission is denied without "Never ask again"
                        showPermissionDialog(2,type,isShowVideo)
                    } else {
                        // At least one permission is denied with "Never ask again"
                        showPermissionDialog(2,type,isShowVideo)
                    }
                }
        }else{
            if (SMPermissionUtil.isGran(cameraPermissions, requireActivity())){
                toComin(type,isShowVideo)
            }  else {
                showPermissionDialog(2,type,isShowVideo)

            }
        }
    }
    /**
     * Holds only CAMERA, so every grant check and request in this class concerns the camera alone.
     */
    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    private var wmPermissionsDialog : SMPermissionsTipDialog?=null
    private var pos = 1
    /**
     * flag 1 re-runs the permission check and any other value opens the app settings page; every
     * call in this class passes 2.
     */
    private fun showPermissionDialog(flag:Int,type :Int,isShowVideo:Boolean) {
        wmPermissionsDialog = SMPermissionsTipDialog(requireActivity(), 1)
        wmPermissionsDialog?.setOnSelectButtonListener(object : SMPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (flag == 1) {
                    checkAndRequestPermission(type,isShowVideo)
                } else {
                    SMPermissionUtil.GoToSetting(requireActivity())
                }
            }
        })
        wmPermissionsDialog?.show()
    }
    /**
     * Reached only after the camera permission is known to be granted; the type is forwarded under
     * "type", with "isTake" always true.
     */
    private fun toComin(type :Int,isShowVideo:Boolean){
        val itent = Intent(requireActivity(),SMTakeCamBaseActivity::class.java)
        itent.putExtra(
            "type",type
        )
        itent.putExtra("isTake",true)
        startActivity(itent)
    }
    /**
     * Receives the fixed codes 6, 1, 9, 3 and 8 from the tiles wired in initFView and forwards
     * them unchanged under "type".
     */
    private fun toFunctionalDisplayActivity(type :Int) {
        val itent = Intent(requireActivity(),FunctionalDisplayActivity::class.java)
        itent.putExtra("type",type)
        startActivity(itent)
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {
        SMStatusBarUtil.setPaddingSmart(
            requireActivity(), requireView().findViewById<RelativeLayout>(R.id.home_camera_ll_bg));
        SMRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.home_camera_image_mine),object: SMRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "setting");
                startActivity(Intent(requireActivity(), SMSettingActivity::class.java))
            }
        })
        SMRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_take_photo),object: SMRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), SMHomeCameraActivity::class.java))
            }
        })
        SMRxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_home_rxkt),object: SMRxUtils.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(6)

            }
        })
        SMRxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.home_camera_image_rxmh),object: SMRxUtils.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(1)

            }
        })
        SMRxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.home_btn_xqkk),object: SMRxUtils.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(9)

            }
        })
        SMRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_znbm),object: SMRxUtils.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(3)

            }
        })
        SMRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.home_btn_bbfx),object: SMRxUtils.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(8)

            }
        })

    }

    override fun initFData() {

    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_home
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears anything still queued on this handler so nothing runs against a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null)
    }
    override fun onResume() {
        super.onResume()
    }


    fun showPopup(type :Int) {
        // The key is per feature, for example home_func_unlock_6 for type 6; an unlock time stored
        // on an earlier day skips this early return and shows the dialog.
        val mmkvLong = SMMmkvUtil.getLong("home_func_unlock_${type}")
         val today = SMDateUtil.isToday(Date(mmkvLong))
        if (today){
            checkAndRequestPermission(type,false)
            return
        }

        // The trial count is shared across all types, not kept per feature.
        var tryCount:Int = SMSharedPreUtils.getInstance().getParam("tryCount", 0) as Int

        // With tryCount 0, 0<1 gives true and the trial is offered; after one tryIt() it is stored
        // as 1, so every later popup sees 1<1 as false.
        val tryItStatus = tryCount<1

        wmUseSpecialEffectDialog = SMUseSpecialEffectDialog(requireActivity(), type,isUnLock = true,tryItStatus)
        wmUseSpecialEffectDialog?.setOnSelectButtonListener(object : SMUseSpecialEffectDialog.OnSelectQuitListener {
            override fun tryIt() {
                // Updates the captured local and persists it immediately, so the next showPopup
                // reads the new count.
                tryCount++
                SMSharedPreUtils.getInstance().setParam("tryCount", tryCount)
                checkAndRequestPermission(type,false)
            }
            override fun sure() {

                // Differs from tryIt() only in passing isShowVideo as true and in leaving the
                // trial count unchanged.
                checkAndRequestPermission(type,true)
            }
        })
        wmUseSpecialEffectDialog?.show()

    }
}
