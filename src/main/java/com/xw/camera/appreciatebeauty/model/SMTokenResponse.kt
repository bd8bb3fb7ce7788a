/*
 * Token reply; SMAuthService stores access_token only when non-empty.
 */
package com.xw.camera.appreciatebeauty.model

data class SMTokenResponse(var access_token: String? = null)
