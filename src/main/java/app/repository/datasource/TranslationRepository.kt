package app.repository.datasource

import QAQAQAOBOB0COB1DOB.QA0C1DQAOB0C0CQA1D
import QAQAQAOBOB0COB1DOB.QAOB0C1DOB1DOBQA1D

import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.ui.translation.TranslationResponse

import java.util.HashMap

class TranslationRepository(@JvmField val cameraRepositor: DataSource) {

    suspend fun getTranslation(
        language: String,
        fields: HashMap<String, QAOB0C1DOB1DOBQA1D>,
        body: QA0C1DQAOB0C0CQA1D.QAQA0C1D
    ): SMCommonResultData<TranslationResponse> {
        // Passes straight through, so callers get Success only when the response code is 0 and
        // data is non-null.
        return  cameraRepositor.getTranslation(language, fields, body)
    }

}
