package com.gfghh.cnncn.pwppp

import android.app.Application
import android.content.Context
import app.glide.routeList
import com.umeng.analytics.MobclickAgent
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class ApplicationHost : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Robolectric makes a new Application for each test, and a second start throws.
        stopKoin()
        startKoin {
            androidContext(this@ApplicationHost)
            modules(routeList)
        }
    }

    /**
     * Starts the SDKs; called once the user has agreed to the agreements.
     */
    fun initSdk() {
        MobclickAgent.init(this)
    }

    companion object {
        private lateinit var instance: ApplicationHost

        @JvmStatic
        fun context(): Context = instance
    }
}
