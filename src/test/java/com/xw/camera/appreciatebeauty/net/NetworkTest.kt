/*
 * Exercises the networking layer against the HTTP server that the test JVM reaches through the
 * http.proxyPort system property. It covers the update check and feedback view models from Koin,
 * the common header interceptor, result unwrapping and host lookup, and DataSource with
 * safeApiCall. serverDown makes requests fail by pointing the proxy at port 1 for one block and
 * restoring the old value afterwards, so later tests reach the server again. View-model calls
 * return Jobs whose results post to LiveData, so the tests wait with idleUntil until the job
 * completes.
 */
package com.xw.camera.appreciatebeauty.net

import app.repository.datasource.DataSource
import com.xw.camera.appreciatebeauty.AppTestBase
import com.xw.camera.appreciatebeauty.idleUntil
import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.model.SMFeedback
import com.xw.camera.appreciatebeauty.model.SMUpdateRequest
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import com.xw.camera.appreciatebeauty.util.safeApiCall
import com.xw.camera.appreciatebeauty.viewmodel.FeedbackViewModel
import com.xw.camera.appreciatebeauty.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowToast

class NetworkTest : AppTestBase() {
    /**
     * The view model comes from Koin's global context, which the test's application starts.
     */
    private fun update(key: String) = GlobalContext.get().get<MainViewModel>().apply {
        val job = getMainUpdate(SMUpdateRequest().apply { appSource = "smxj"; configKey = key })
        // Idling while waiting lets main-thread postings and toasts land before the assertions.
        idleUntil { job.isCompleted }
    }

    private fun <T> serverDown(block: () -> T): T {
        val port = System.getProperty("http.proxyPort")
        // With the proxy at port 1, requests inside the block are expected to fail to connect.
        System.setProperty("http.proxyPort", "1")
        try {
            return block()
        } finally {
            // finally restores the port even when the block throws, so a failure here cannot cut
            // later tests off from the server.
            System.setProperty("http.proxyPort", port)
        }
    }

    @Test
    fun updateCheckWithAHeldKeyPostsTheServersConfig() {
        val bean = update("ad_switch").mainUpdateResult.value!!
        assertEquals("ad_switch", bean.configKey)
        assertEquals("{\"splash\":false,\"reward\":false}", bean.configValue)
        // A successful check must show no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateCheckWithUnknownKeyOrServerDownToastsUpToDateAndPostsNothing() {
        assertNull(update("no_such_key").mainUpdateResult.value)
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        // Resetting ensures the second assertion sees a new toast and not the one left from the
        // unknown key.
        ShadowToast.reset()
        assertNull(serverDown { update("update_config") }.mainUpdateResult.value)
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackPostsTheRepliesAndEmptyFeedbackPostsNothing() {
        val vm = GlobalContext.get().get<FeedbackViewModel>()
        var job = vm.getFeedback(SMFeedback("相机打不开", "qq 123"))
        idleUntil { job.isCompleted }
        val reply = vm.feedbackResult.value!!
        // The reply is expected in the form "feedback <number> received"; the assertion message
        // prints it when it does not match.
        assertTrue(reply, reply.matches(Regex("feedback \\d+ received")))
        val empty = GlobalContext.get().get<FeedbackViewModel>()
        // Content made only of spaces is expected to post nothing.
        job = empty.getFeedback(SMFeedback("  ", "qq 123"))
        idleUntil { job.isCompleted }
        assertNull(empty.feedbackResult.value)
    }

    @Test
    fun everyRequestCarriesTheCommonHeaders() {
        fun sent(): Request {
            var seen: Request? = null
            val client = OkHttpClient.Builder()
                .addInterceptor(CommonInterceptorSM(RetrofitClientSM(NEW_URL).getCommonHeadParams()))
                .addInterceptor { chain -> chain.request().also { seen = it }.let(chain::proceed) }
                .build()
            val url = getHost(NEW_URL) + "demoap/agmbrv/protocol/config/getConfig.json"
            // close() releases the response, since only the recorded request matters here.
            client.newCall(Request.Builder().url(url).post("".toRequestBody()).build()).execute().close()
            return seen!!
        }
        val before = System.currentTimeMillis()
        var req = sent()
        assertEquals("robolectric", req.header("brand"))
        // reqtime is a millisecond timestamp taken between the two clock reads around the call.
        assertTrue(req.header("reqtime")!!.toLong() in before..System.currentTimeMillis())
        assertEquals("smxj", req.header("reqAppSource"))
        assertEquals("100", req.header("appver"))
        // With nothing stored, imei and channel are sent as empty strings rather than left out.
        assertEquals("", req.header("reqimei"))
        assertEquals("", req.header("channel"))
        SMMmkvUtil.set("dst_chl", "huawei")
        // sent() builds the header map again, so the newly stored dst_chl value now appears as the
        // channel.
        req = sent()
        assertEquals("huawei", req.header("channel"))
    }

    @Test
    fun apiDataAndHosts() {
        assertEquals("ok", CommonResultSM(200, "success", "ok").apiData())
        try {
            // Any code other than 200, here 404, makes apiData throw ExceptionSM carrying the code
            // and the message.
            CommonResultSM(404, "no config", "x").apiData()
            fail()
        } catch (e: ExceptionSM) {
            assertEquals(404, e.code)
            assertEquals("no config", e.message)
        }
        assertEquals("http://app-api.demo888.example/", getHost(2))
        assertEquals("https://aip.baidubce.com/", getHost(3))
        try {
            // Host 4 reads a lateinit property that nothing has set here, hence
            // UninitializedPropertyAccessException.
            getHost(4)
            fail()
        } catch (expected: UninitializedPropertyAccessException) {
        }
    }

    @Test
    fun dataSourceAcceptsOnlyCode200AndSafeApiCallTurnsFailuresIntoError() = runBlocking {
        // DataSource is called directly inside runBlocking, without any view model or main looper.
        val ds = DataSource()
        val held = ds.getUpdateStatu(SMUpdateRequest().apply { configKey = "update_config" })
        assertEquals("update_config", (held as SMCommonResultData.Success).data!!.configKey)
        val unknown = ds.getUpdateStatu(SMUpdateRequest().apply { configKey = "nope" })
        assertTrue((unknown as SMCommonResultData.Error).exception.message!!.contains("no config for key nope"))
        val empty = ds.feedback(SMFeedback("", ""))
        assertTrue((empty as SMCommonResultData.Error).exception.message!!.contains("feedback is empty"))
        // The inner runBlocking is needed because serverDown takes a plain, non-suspending lambda.
        val down = serverDown { runBlocking { ds.feedback(SMFeedback("hi", "")) } }
        assertTrue(down is SMCommonResultData.Error)
        // safeApiCall keeps the thrown message on the IOException it wraps.
        val thrown = safeApiCall<String> { throw IllegalStateException("boom") }
        assertEquals("boom", (thrown as SMCommonResultData.Error).exception.message)
    }
}
