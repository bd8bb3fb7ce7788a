/*
 * Empty class with no state; Koin registers it as a single.
 */
package com.xw.camera.appreciatebeauty.repository

class HsRepository
