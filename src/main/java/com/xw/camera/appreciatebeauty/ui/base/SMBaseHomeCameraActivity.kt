/*
 * Abstract base activity for home and camera screens, identical in setup to the plain base except
 * that ImmersionBar sets the navigation bar colour instead of the status bar colour. onCreate
 * applies the theme, inflates the subclass layout, requests portrait, registers with ActivityUtil,
 * styles the bars and then calls initV and initD in that order. onDestroy hands the activity to
 * ActivityUtil.finishActivity. The diaFragment field holds one lazily created SMDiaFragment shared
 * by the show and dismiss helpers.
 */
package com.xw.camera.appreciatebeauty.ui.base

import com.gyf.immersionbar.ImmersionBar
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.home.SMDiaFragment
import com.xw.camera.appreciatebeauty.util.ActivityUtil

abstract class SMBaseHomeCameraActivity : AppCompatActivity() {

    var diaFragment: SMDiaFragment? = null

    abstract fun setLayoutId(): Int
    abstract fun initV(savedInstanceState: Bundle?)
    abstract fun initD()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate to affect the window.
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // A failed orientation request is ignored rather than aborting creation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }
        ActivityUtil.getInstance().addActivity(this)
        this.initImmersionBar()
        this.initActivity(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }

    fun getAppTheme(): Int {
        return R.style.AppTheme
    }

    //内容提示窗
    fun showProgressDialog(@StringRes msgId: Int) {
        // Reusing the stored fragment avoids stacking several dialogs.
        if (diaFragment != null) {
            diaFragment?.show(supportFragmentManager, msgId, false)
        } else {
            diaFragment = SMDiaFragment.newInstance()
            diaFragment?.show(supportFragmentManager, msgId, false)
        }
    }

    //关闭内容提示窗
    fun dismissProgressDialog() {
        if (diaFragment != null) {
            diaFragment?.dismiss()
            // After dismissal the field is null, so the next show builds a fresh fragment.
            diaFragment = null
        }
    }

    open fun initActivity(savedInstanceState: Bundle?) {
        this.initV(savedInstanceState)
        this.initD()
    }

    //沉浸式状态栏
    open fun initImmersionBar() {
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        // Dark status bar icons are kept, but only the navigation bar gets a colour here.
        bar.navigationBarColor(R.color.color_navigation_bar)
        bar.init()
    }
}
