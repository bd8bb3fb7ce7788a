/*
 * Passes a feedback submission straight to the shared DataSource and returns its result unchanged.
 */
package com.xw.camera.appreciatebeauty.repository

import app.repository.datasource.DataSource
import com.xw.camera.appreciatebeauty.model.SMFeedback

class FeedbackRepository(private val dataSource: DataSource) {
    suspend fun submitFeedback(feedback: SMFeedback) = dataSource.feedback(feedback)
}
