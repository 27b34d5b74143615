/*
 * Builds OkHttp clients and the Retrofit services that use them. Each createService call gets a
 * fresh client from buildClient. That client adds the commonParams values, basic logging and the
 * body copy, with five-second connect and read timeouts. The subclass then adjusts the builder
 * through configureBuilder. The service uses Gson and the base URL picked by index.
 */
package app.net.api

import android.annotation.SuppressLint
import app.ui.common.view.AppInfo
import app.ui.common.view.DeviceInfo
import app.ui.common.view.PrefsStore as KeyValueStore
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseApiClient {
    // Reads each response body fully and hands on a rebuilt copy of it
    @SuppressLint("BinaryOperationInTimber")
    val bodyCopyInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())

        val responseBody = response.body
        val mediaType = responseBody?.contentType()
        val content = responseBody?.string()

        // A null body stays null; otherwise the text already read in full by string() is wrapped
        // again with the original media type, so later readers get an unconsumed body.
        response.newBuilder().body(content?.let { it.toResponseBody(mediaType) }).build()
    }

    fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC

        // commonParams runs once here, so reqtime holds the time the client was built, not the
        // time of each request.
        builder.addInterceptor(CommonParamsInterceptor(commonParams()))
        builder.addInterceptor(logging)
        builder.addInterceptor(bodyCopyInterceptor)
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)

        // Runs after the defaults, so a subclass may replace the timeouts or add interceptors
        // behind these three.
        configureBuilder(builder)
        return builder.build()
    }

    fun <S> createService(serviceClass: Class<S>, index: Int): S {
        val retrofit = Retrofit.Builder()
            .client(buildClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl(index))
            .build()
        return retrofit.create(serviceClass)
    }

    abstract fun configureBuilder(builder: OkHttpClient.Builder)

    open fun commonParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        val brand :String =  DeviceInfo.getManufacturer().lowercase(Locale.getDefault())
        val reqtime :Long = System.currentTimeMillis()
        // Dots are dropped before parsing, so 1.2.3 becomes 123; a name with any other non-digit
        // character makes toInt throw.
        val appvers : Int = AppInfo.getVersionName().replace(".", "").toInt()
        map["brand"] = brand
        map["reqtime"] = reqtime
        map["reqAppSource"] =  "kxnz"
        map["appver"] = appvers
        map["reqimei"] = ""
        // Falls back to an empty string when the store holds no value.
        map["channel"] = KeyValueStore.getString("cpt_chl") ?: ""
        return map
    }
}
