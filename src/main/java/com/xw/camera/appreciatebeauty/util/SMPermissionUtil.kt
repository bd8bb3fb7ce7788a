package com.xw.camera.appreciatebeauty.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * Checks that every listed permission is granted, and opens this app's system settings page.
 */
object SMPermissionUtil {

    /** 是否全部已授权 */
    fun isGran(perms: Array<String>, activity: Activity): Boolean =
        perms.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /** 打开本应用的系统设置页 */
    fun GoToSetting(activity: Activity) {
        // The package: URI picks which app's detail page opens; here it is always this app.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        activity.startActivity(intent)
    }
}
