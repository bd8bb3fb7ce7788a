/*
 * Hosts the main screen: a bottom bar of four tabs that swap fragments inside home_frame_layout,
 * plus an entry that opens the camera screen. initV does the setup: it styles the status bar,
 * creates the home fragment, shows it through setDefaultFragment, then wires each tab. A tab click
 * hides every fragment created so far, resets all tab visuals with updateDefault, adds its own
 * fragment on first use or shows the kept instance, highlights itself, and commits once. The
 * isSelected flag of each tab's LinearLayout marks the current tab and turns repeat clicks into
 * no-ops.
 */
package com.xw.camera.appreciatebeauty.ui

import com.gyf.immersionbar.ImmersionBar

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.umeng.analytics.MobclickAgent
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseActivity
import com.xw.camera.appreciatebeauty.ui.camera.SMHomeCameraActivity
import com.xw.camera.appreciatebeauty.ui.diary.DiaryFragmentSM
import com.xw.camera.appreciatebeauty.ui.edit.SMImageEditFragment
import com.xw.camera.appreciatebeauty.ui.home.SMHomeFragment
import com.xw.camera.appreciatebeauty.ui.translation.SMTranslationFragment
import com.xw.camera.appreciatebeauty.util.SMAuthService
import com.xw.camera.appreciatebeauty.util.SMRxUtils

class SMMainActivity : SMBaseActivity() {

    /**
     * The four tab fragments are created lazily on a tab's first click and kept afterwards, so
     * switching back shows the same instance with its state rather than a new one.
     */
    private var homeFragment: SMHomeFragment? = null
    private var imageEditFragment: SMImageEditFragment? = null
    private var YJTranslationFragment: SMTranslationFragment? = null
    private var diaryFragment: DiaryFragmentSM? = null
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always falls outside the two-second window.
     */
    var firstTime: Long = 0L
    var isbz = false
    var loadTime = 0L
    /**
     * Only queues hide operations for fragments that exist; it never commits, so the caller must
     * add or show the target fragment and commit the same transaction.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (imageEditFragment != null) {
            transaction.hide(imageEditFragment!!)
        }
        if (YJTranslationFragment != null) {
            transaction.hide(YJTranslationFragment!!)
        }
        if (diaryFragment != null) {
            transaction.hide(diaryFragment!!)
        }
    }

    /**
     * Needs homeFragment to be non-null because of the !! below, which is why initV creates it
     * first.
     */
    private fun setDefaultFragment() {
        val fragmentManager = supportFragmentManager
        val list = fragmentManager.fragments;
        // Each fragment the manager already holds is removed in its own committed transaction
        // before the home fragment is added, so older fragments are not left stacked in the
        // container under the new one.
        if (list.size > 0) {
            for (fragment in list) {
                fragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        var statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        statusBar.init()
        val localTransaction = supportFragmentManager.beginTransaction()
        localTransaction.add(R.id.home_frame_layout, homeFragment!!).commit()
        // Marks tab one as current; because ll_one is now selected, a click on it does nothing
        // until another tab is chosen.
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.pink_cc))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_home_select)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * Puts all four tabs into their unselected look and clears every selected flag, and also sets
     * the bottom bar background to white; each click handler then highlights only its own tab.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_bot).setBackgroundColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.gray_33))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.gray_33))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.gray_33))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.gray_33))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_home_default)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_photos_default)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.ic_translation_default)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.ic_mnmicall_default)
    }

    override fun initD() {

    }

    override fun initV(savedInstanceState: Bundle?) {
        var statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        statusBar.statusBarColor(R.color.color_status_bar)
        statusBar.init()
        loadTime = System.currentTimeMillis();

        // Created before setDefaultFragment, which adds this instance to the container.
        if (homeFragment == null) {
            homeFragment = SMHomeFragment()
        }
        setDefaultFragment()
        // The four tab handlers follow one pattern and differ only in their fragment, icons and
        // analytics event; the ll_two handler sends no analytics event.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            // Already the current tab, so nothing is rebuilt or committed.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            }
            val localTransaction = supportFragmentManager.beginTransaction()
            hideFragment(localTransaction)
            updateDefault()
            MobclickAgent.onEvent(this, "home");
            var statusBar = ImmersionBar.with(this)
            statusBar.statusBarDarkFont(true)
            statusBar.init()
            // Normally non-null here since initV creates it; this branch only matters if the field
            // is ever cleared.
            if (homeFragment == null) {
                homeFragment = SMHomeFragment()
                localTransaction.add(R.id.home_frame_layout, homeFragment!!)
            } else {
                localTransaction.show(homeFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.pink_cc))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_home_select)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            localTransaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            }
            val localTransaction = supportFragmentManager.beginTransaction()
            hideFragment(localTransaction)
            updateDefault()

            var statusBar = ImmersionBar.with(this)
            statusBar.statusBarDarkFont(true)
            statusBar.init()
            if (imageEditFragment == null) {
                imageEditFragment = SMImageEditFragment()
                localTransaction.add(R.id.home_frame_layout, imageEditFragment!!)
            } else {
                localTransaction.show(imageEditFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.pink_cc))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_photos_select)

            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            localTransaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }
            val localTransaction = supportFragmentManager.beginTransaction()
            hideFragment(localTransaction)
            updateDefault()
            MobclickAgent.onEvent(this, "diary");
            var statusBar = ImmersionBar.with(this)
            statusBar.statusBarDarkFont(true)
            statusBar.init()
            if (YJTranslationFragment == null) {
                YJTranslationFragment = SMTranslationFragment()
                localTransaction.add(R.id.home_frame_layout, YJTranslationFragment!!)
            } else {
                localTransaction.show(YJTranslationFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.pink_cc))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.ic_translation_select)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            localTransaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            }
            val localTransaction = supportFragmentManager.beginTransaction()
            hideFragment(localTransaction)
            updateDefault()
            MobclickAgent.onEvent(this, "mnicall");
            var statusBar = ImmersionBar.with(this)
            statusBar.statusBarDarkFont(true)
            statusBar.init()
            if (diaryFragment == null) {
                diaryFragment = DiaryFragmentSM()
                localTransaction.add(R.id.home_frame_layout, diaryFragment!!)
            } else {
                localTransaction.show(diaryFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.pink_cc))
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.ic_mnmicall_select)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            localTransaction.commit()
        }
        // The camera entry goes through SMRxUtils.doubleClick instead of a plain click listener;
        // its callback starts SMHomeCameraActivity.
        val llHomeCamera = findViewById<LinearLayout>(R.id.ll_home_camera)

        SMRxUtils.doubleClick(llHomeCamera, object : SMRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(this@SMMainActivity, SMHomeCameraActivity::class.java)
                startActivity(intent)
            }

        })

        // getAuth runs on a new background thread, so initV returns without waiting for it.
        Thread {
            SMAuthService.getAuth();
        }.start()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // A second back press within two seconds closes the activity
    override fun onBackPressed() {
        var secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }

    }

    /**
     * Supplies the layout that the base class inflates, so the findViewById calls in initV rely on
     * these ids being present in it.
     */
    override fun setLayoutId(): Int {
        return R.layout.sm_activity_main
    }

    /**
     * Leaves out the superclass call, so nothing is written to outState here; the annotation
     * silences the lint check that expects that call.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    val handler: Handler = Handler()

    override  fun onDestroy() {
        super.onDestroy()

        // Passing null as the token removes every pending callback and message on this handler
        // when the activity is destroyed.
        handler?.removeCallbacksAndMessages(null)
    }
}
