/*
 * Declares the Retrofit endpoints the app calls as suspend functions, so each call must run inside
 * a coroutine. The three config endpoints use relative paths that resolve against the client's
 * base URL, and they return a CommonResultSM envelope that callers unwrap with apiData. The
 * image-processing endpoints send form-encoded field maps and return SMComicBean directly. On
 * those endpoints, @JvmSuppressWildcards stops Kotlin from emitting a wildcard map type, which
 * Retrofit does not accept. getTranslation and getToken carry absolute URLs, which Retrofit uses
 * in place of the base URL, so they reach the Baidu host whatever host type built the service.
 */
package com.xw.camera.appreciatebeauty.net

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

import okhttp3.MultipartBody
import okhttp3.RequestBody

import com.xw.camera.appreciatebeauty.model.SMAgreementConfig
import com.xw.camera.appreciatebeauty.model.SMComicBean
import com.xw.camera.appreciatebeauty.model.SMFeedback
import com.xw.camera.appreciatebeauty.model.SMTokenResponse
import com.xw.camera.appreciatebeauty.model.SMUpdateBean
import com.xw.camera.appreciatebeauty.model.SMUpdateRequest
import com.xw.camera.appreciatebeauty.ui.translation.TranslationResponse

import java.util.HashMap

interface ApiServiceSM {

    /**
     * The Gson converter that the client registers turns the request object into a JSON body; Gson
     * leaves null fields out of the JSON by default.
     */
    @POST("demoap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body updateRequest: SMUpdateRequest): CommonResultSM<SMUpdateBean>

    /**
     * When code is not 200, apiData on the result throws ExceptionSM carrying the server's code
     * and message.
     */
    @POST("demoap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body feedbackRequest: SMFeedback): CommonResultSM<String>

    /**
     * Posts with no body; even on success, the list inside the envelope can still be null.
     */
    @POST("demoap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): CommonResultSM<List<SMAgreementConfig>>

    /**
     * 对图片进行黑白图片上色，对传入的黑白图片进行自动上色处理，输出彩色图像
     */
    @POST("rest/2.0/image-process/v1/colourize")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getColourize(@FieldMap body: Map<String, Any>): SMComicBean

    /**
     * 创建一幅名画风格的图片
     */
    @POST("rest/2.0/image-process/v1/style_trans")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getStyleTranse(@FieldMap body: Map<String, Any>): SMComicBean

    /**
     * 人像动漫化
     */
    @POST("rest/2.0/image-process/v1/selfie_anime")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getSelfieAnime(@FieldMap body: Map<String, Any>): SMComicBean

    /**
     * 对图片进行对比度增强处理
     */
    @POST("rest/2.0/image-process/v1/contrast_enhance")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getContrastEnhance(@FieldMap body: Map<String, Any>): SMComicBean


    /**
     * 对图片进行去雾处理
     */
    @POST("rest/2.0/image-process/v1/dehaze")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getDehaze(@FieldMap body: Map<String, Any>): SMComicBean


    /**
     * 对图片进行无损放大处理
     */
    @POST("rest/2.0/image-process/v1/image_quality_enhance")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getTXWSFD(@FieldMap body: Map<String, Any>): SMComicBean


    /**
     * 对拉伸变形的图片进行恢复
     */
    @POST("rest/2.0/image-process/v1/stretch_restore")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getTXLSHF(@FieldMap body: Map<String, Any>): SMComicBean

    /**
     * 图像通用翻译
     */
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    @Multipart
    suspend fun getTranslation(@Query("access_token") access_token: String,
                               @PartMap req: HashMap<String, RequestBody>,
                               @Part file: MultipartBody.Part): CommonResultSM<TranslationResponse>

    /**
     *  获取 accessToken
     */
    @POST("https://aip.baidubce.com/oauth/2.0/token")
    @JvmSuppressWildcards
    @FormUrlEncoded
    suspend fun getToken(@FieldMap body: Map<String, Any>): SMTokenResponse
}
