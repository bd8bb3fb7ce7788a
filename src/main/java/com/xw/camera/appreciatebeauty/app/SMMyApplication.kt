/*
 * Application entry point that stores itself as a process-wide Context, starts Koin with one
 * module, and then calls initSdk only when AgreeConfig reports the agreement accepted. In that
 * module TranslationRepository, MainRepository and FeedbackRepository receive the one DataSource,
 * HsRepository and SplashRepository take no arguments, and each view model gets one constructor
 * argument resolved by get() from the module's definitions.
 */
package com.xw.camera.appreciatebeauty.app

import android.app.Application
import android.content.Context
import android.util.Log

import app.repository.datasource.DataSource
import app.repository.datasource.TranslationRepository

import com.sdk.config.AgreeConfig
import com.xw.camera.appreciatebeauty.repository.FeedbackRepository
import com.xw.camera.appreciatebeauty.repository.HsRepository
import com.xw.camera.appreciatebeauty.repository.MainRepository
import com.xw.camera.appreciatebeauty.repository.SplashRepository
import com.xw.camera.appreciatebeauty.viewmodel.FeedbackViewModel
import com.xw.camera.appreciatebeauty.viewmodel.HsAiViewModel
import com.xw.camera.appreciatebeauty.viewmodel.MainViewModel
import com.xw.camera.appreciatebeauty.viewmodel.SplashViewModel
import com.xw.camera.appreciatebeauty.viewmodel.TranslationViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class SMMyApplication : Application() {

    companion object {
        private lateinit var context: Context

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate sets the field.
         */
        fun getContext(): Context {
            return context
        }
    }

    // 仓库共用一个 DataSource
    private val appModule = module {
        // A single is built on first request and then reused for the whole process.
        single { DataSource() }
        single { TranslationRepository(get()) }
        single { MainRepository(get()) }
        single { FeedbackRepository(get()) }
        single { HsRepository() }
        single { SplashRepository() }

        // Koin ties each viewModel instance to the requesting owner's ViewModelStore.
        viewModel { TranslationViewModel(get()) }
        viewModel { MainViewModel(get()) }
        viewModel { FeedbackViewModel(get()) }
        viewModel { HsAiViewModel(get()) }
        viewModel { SplashViewModel(get()) }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything else in onCreate so that later steps can already call getContext.
        context = this
        startKoin {
            androidContext(this@SMMyApplication)
            modules(appModule)
        }
        // 用户同意协议之后才能初始化三方 SDK
        if (AgreeConfig.isAgree()) {
            initSdk()
        }
    }

    /**
     * 同意协议后初始化（统计等）
     */
    fun initSdk() {
        Log.i("SMMyApplication", "initSdk")
    }
}
