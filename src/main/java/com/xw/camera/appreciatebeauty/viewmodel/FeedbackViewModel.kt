/*
 * Submits a feedback form through the repository on a background thread and publishes the returned
 * text to observers as LiveData, all inside a coroutine started by launchUI.
 */
package com.xw.camera.appreciatebeauty.viewmodel

import com.xw.camera.appreciatebeauty.repository.FeedbackRepository

import androidx.lifecycle.MutableLiveData

import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.model.SMFeedback
import com.xw.camera.appreciatebeauty.viewmodel.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) :
    BaseViewModel() {
    //接口返回数据
    val feedbackResult = MutableLiveData<String>()

    //反馈
    fun getFeedback(beanWm: SMFeedback) =
        launchUI {
            // withContext suspends until the IO-dispatched call returns, then resumes in the
            // launching context before the LiveData is written.
            val result = withContext(Dispatchers.IO) {
                feedbackRepository.submitFeedback(beanWm)
            }

            // Only Success updates feedbackResult; an Error result leaves its previous value and
            // notifies no observer.
            when (result) {
                is SMCommonResultData.Success -> {//成功做处理工作
                    feedbackResult.value = result.data
                }
                is SMCommonResultData.Error -> {
                }
            }
        }

}
