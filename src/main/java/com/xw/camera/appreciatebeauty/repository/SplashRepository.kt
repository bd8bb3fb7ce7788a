/*
 * Member-less class; Koin creates one instance and reuses it.
 */
package com.xw.camera.appreciatebeauty.repository

class SplashRepository
