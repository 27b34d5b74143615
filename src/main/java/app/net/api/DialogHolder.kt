package app.net.api

import app.common.http.ext.CookieStore
import okhttp3.OkHttpClient

class DialogHolder(hostType: Int) : BaseApiClient() {

    /**
     * Every request from this client passes through the cookie interceptor.
     */
    override fun configureBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor(CookieStore.cookieInterceptor())
    }

    val dialog: ApiService by lazy {
        createService(ApiService::class.java, hostType)
    }
}
