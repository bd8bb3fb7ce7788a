/*
 * Passes translation requests straight through to the DataSource it is given and returns that
 * result unchanged. @JvmField exposes dataSource to Java as a plain public field.
 */
package app.repository.datasource

import okhttp3.MultipartBody
import okhttp3.RequestBody

import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.ui.translation.TranslationResponse

import java.util.HashMap

class TranslationRepository(@JvmField val dataSource: DataSource) {

    suspend fun getTranslation(
        accessToken: String,
        fields: HashMap<String, RequestBody>,
        body: MultipartBody.Part
    ): SMCommonResultData<TranslationResponse> {
        return  dataSource.getTranslation(accessToken, fields, body)
    }

}
