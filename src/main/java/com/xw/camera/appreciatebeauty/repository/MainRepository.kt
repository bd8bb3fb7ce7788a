/*
 * Forwards an update check request to DataSource.getUpdateStatu and returns whatever that suspend
 * call yields.
 */
package com.xw.camera.appreciatebeauty.repository

import app.repository.datasource.DataSource
import com.xw.camera.appreciatebeauty.model.SMUpdateRequest

class MainRepository(private val dataSource: DataSource) {
    suspend fun checkUpdate(request: SMUpdateRequest) = dataSource.getUpdateStatu(request)
}
