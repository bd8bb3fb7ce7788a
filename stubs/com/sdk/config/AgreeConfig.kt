// Stand-in for the maker's consent SDK (com.sdk.config), which no registry serves: it keeps
// whether the user agreed to the privacy terms, in the SharedPreferences "agree_config" of the
// application.
package com.sdk.config

import android.content.Context
import com.xw.camera.appreciatebeauty.app.SMMyApplication

object AgreeConfig {
    private const val PREFS = "agree_config"
    private const val KEY_AGREE = "agree"

    private fun prefs() =
        SMMyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun isAgree(): Boolean = prefs().getBoolean(KEY_AGREE, false)

    @JvmStatic
    fun setAgree(agree: Boolean) {
        prefs().edit().putBoolean(KEY_AGREE, agree).apply()
    }
}
