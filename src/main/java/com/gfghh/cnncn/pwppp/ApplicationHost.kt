/*
 * Holds the single Application instance for static access through context(), and starts Koin with
 * appModules in onCreate. Code such as ToastUtil depends on onCreate having run first.
 */
package com.gfghh.cnncn.pwppp

import android.app.Application
import android.content.Context
import app.glide.appModules
import com.umeng.analytics.MobclickAgent
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class ApplicationHost : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@ApplicationHost)
            modules(appModules)
        }
    }

    /**
     * Starts the SDKs; called once the user has agreed to the agreements.
     */
    fun initSdk() {
        MobclickAgent.init(this)
    }

    companion object {
        /**
         * Because it is lateinit, context() throws UninitializedPropertyAccessException if it is
         * called before onCreate sets it.
         */
        private lateinit var instance: ApplicationHost

        @JvmStatic
        fun context(): Context = instance
    }
}
