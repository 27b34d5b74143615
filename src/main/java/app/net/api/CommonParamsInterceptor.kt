/*
 * Appends the fixed parameters to every outgoing URL before passing the request on.
 * addQueryParameter appends rather than replaces, so a key already in the URL appears twice; the
 * URL builder encodes the values.
 */
package app.net.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Common parameters interceptor: adds each parameter to every request's query string in its
 * string form.
 */
class CommonParamsInterceptor(private val params: Map<String, Any>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
        for ((key, value) in params) {
            url.addQueryParameter(key, value.toString())
        }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
