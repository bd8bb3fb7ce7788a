/*
 * Holds the translation screen's state as LiveData: a fixed list of languages for a picker, the
 * response from an image translation request, and an error flag. getTranslations fills
 * translationList with a hard-coded list. getTranslation sends the repository request inside
 * safeApiCall on the IO dispatcher, then publishes either the response to translationResult or
 * true to errorState. Observers need to watch both of these, because a completed request updates
 * only one.
 */
package com.xw.camera.appreciatebeauty.viewmodel

import androidx.lifecycle.MutableLiveData

import app.repository.datasource.TranslationRepository

import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.ui.translation.SMTranslationBean
import com.xw.camera.appreciatebeauty.ui.translation.TranslationResponse
import com.xw.camera.appreciatebeauty.util.safeApiCall
import com.xw.camera.appreciatebeauty.viewmodel.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody

class TranslationViewModel(private val translationRepository: TranslationRepository) : BaseViewModel() {

    var translationList = MutableLiveData<List<SMTranslationBean>>()

    var errorState = MutableLiveData<Boolean>()
        /**
         * The setter is private, so only this class can replace the LiveData object, but its value
         * can still be set from outside because the type is MutableLiveData.
         */
        private set

    val translationResult = MutableLiveData<TranslationResponse>()

    /**
     * Builds the list anew on each call, so calling it again publishes another list with the same
     * 22 entries.
     */
    fun getTranslations(): Job = launchUI {
        // Language names paired with their language codes, with an empty entry at each end
        val list = ArrayList<SMTranslationBean>()
        list.add(SMTranslationBean("",""))
        list.add(SMTranslationBean("自动检测","auto"))
        list.add(SMTranslationBean("英语","en"))
        list.add(SMTranslationBean("中文","zh"))
        list.add(SMTranslationBean("日语","jp"))
        list.add(SMTranslationBean("韩语","kor"))
        list.add(SMTranslationBean("葡萄牙语","pt"))
        list.add(SMTranslationBean("法语","fra"))
        list.add(SMTranslationBean("德语","de"))
        list.add(SMTranslationBean("意大利语","it"))
        list.add(SMTranslationBean("西班牙","spa"))
        list.add(SMTranslationBean("俄语","ru"))
        list.add(SMTranslationBean("荷兰语","nl"))
        list.add(SMTranslationBean("马来语","may"))
        list.add(SMTranslationBean("瑞典语","swe"))
        list.add(SMTranslationBean("印尼语","id"))
        list.add(SMTranslationBean("波兰语","pl"))
        list.add(SMTranslationBean("罗马尼亚语","rom"))
        list.add(SMTranslationBean("土耳其语","tr"))
        list.add(SMTranslationBean("希腊语","el"))
        list.add(SMTranslationBean("匈牙利语","hu"))
        list.add(SMTranslationBean("",""))

        // Setting value directly rather than posting it works only if launchUI runs this block on
        // the main thread.
        translationList.value = list
    }

    fun getTranslation(
        access_token: String,
        mRequstBody: HashMap<String, RequestBody>, request_img_part: MultipartBody.Part
    ) = launchUI {
        val data =
            withContext(Dispatchers.IO) {
                // Runs the request on the IO dispatcher, so the network call stays off the thread
                // that launched the coroutine.
                safeApiCall { translationRepository.getTranslation(access_token,mRequstBody,request_img_part) }
            }

        // A failed request (Error) and a refused one (ErrorMessage) both set errorState.
        // errorState is only ever set to true here and is never reset.
        if(data is SMCommonResultData.Success){
            // Runs after withContext returns, so the LiveData is updated back in the launching
            // coroutine's context rather than on IO.
            translationResult.value =  data.data
        }else{
            errorState.value = true
        }

    }

}
