/*
 * Calls the remote service for translation, update checks and feedback, and turns each raw
 * response into an SMCommonResultData of Success, ErrorMessage or Error. Every call builds a fresh
 * RetrofitClientSM(2) client. getUpdateStatu and feedback wrap updateStatu and requestFeedback in
 * safeApiCall, while getTranslation is called directly without that wrapper.
 */
package app.repository.datasource

import okhttp3.MultipartBody
import okhttp3.RequestBody

import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.model.SMFeedback
import com.xw.camera.appreciatebeauty.model.SMUpdateBean
import com.xw.camera.appreciatebeauty.model.SMUpdateRequest
import com.xw.camera.appreciatebeauty.net.RetrofitClientSM
import com.xw.camera.appreciatebeauty.ui.translation.TranslationResponse
import com.xw.camera.appreciatebeauty.util.safeApiCall

import java.io.IOException
import java.util.HashMap

class DataSource {

    suspend fun getTranslation(
        accessToken: String,
        fields: HashMap<String, RequestBody>,
        body: MultipartBody.Part
    ): SMCommonResultData<TranslationResponse> {
        val result = RetrofitClientSM(2).service.getTranslation(accessToken,fields,body)
        // Success here means code 0, unlike the update and feedback calls, which expect 200. A 0
        // code with null data still yields ErrorMessage, so this method never returns Success
        // holding null.
        return if (result.code == 0) {
            val data = result.data
            if (data != null) {
                SMCommonResultData.Success(data)
            } else {
                SMCommonResultData.ErrorMessage("failed to translation")
            }
        } else {
            SMCommonResultData.ErrorMessage(result.message)
        }
    }


    /**
     * 检查更新
     */
    suspend fun updateStatu(request: SMUpdateRequest): SMCommonResultData<SMUpdateBean> {
        val result = RetrofitClientSM(2).service.getUpdate(request)
        return if (result.code == 200) {
            SMCommonResultData.Success(result.data)
        } else {
            // Any code other than 200 becomes Error, not ErrorMessage, with the server message
            // carried inside an IOException.
            SMCommonResultData.Error(IOException("Failed to ad"+result.message))
        }
    }

    /**
     * 提交反馈
     */
    suspend fun requestFeedback(feedback: SMFeedback): SMCommonResultData<String> {
        val result = RetrofitClientSM(2).service.getFeedResult(feedback)
        return if (result.code == 200) {
            SMCommonResultData.Success(result.data)
        } else {
            SMCommonResultData.Error(IOException("Failed to get feedback"+result.message))
        }
    }
    /**
     * 检查更新 data 层
     */
    suspend fun getUpdateStatu(request: SMUpdateRequest): SMCommonResultData<SMUpdateBean> {
        // This is the safeApiCall-wrapped form of updateStatu, and feedback below does the same
        // for requestFeedback.
        return safeApiCall { updateStatu(request)}
    }

    /**
     * 获取反馈 data 层
     */
    suspend fun feedback(feedback: SMFeedback): SMCommonResultData<String> {
        return safeApiCall { requestFeedback(feedback)}
    }
}
