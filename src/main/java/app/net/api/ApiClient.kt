/*
 * Creates the ApiService for one host type on the first use of service, with the cookie jar
 * installed on the client builder.
 */
package app.net.api

import app.ui.ext.CookieStore
import okhttp3.OkHttpClient

class ApiClient(hostType: Int) : BaseApiClient() {

    /**
     * Every request from this client uses the stored cookie jar.
     */
    override fun configureBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieStore.cookieJar)
    }

    val service: ApiService by lazy {
        createService(ApiService::class.java, hostType)
    }
}
