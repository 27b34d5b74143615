package app.net.api

import android.annotation.SuppressLint
import app.ui.common.view.AppInfo
import app.ui.common.view.DeviceInfo
import app.ui.common.view.KeyValueStore
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

abstract class BaseApiClient {
    // Reads each response body fully and hands on a rebuilt copy of it
    @SuppressLint("BinaryOperationInTimber")
    val loggingInterceptor = Interceptor { chain ->
        chain.request()
        System.nanoTime()
        val response = chain.proceed(chain.request())
        System.nanoTime()

        val responseBody = response.body
        val mediaType = responseBody?.contentType()
        val content = responseBody?.string()

        // The body can be read only once, so after string() callers get this copy with the same
        // media type. A null body stays null.
        response.newBuilder().body(content?.let { it.toResponseBody(mediaType) }).build()
    }

    fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC

        builder.ββ00ε0β0(ViewStyler(commonParams()))
        builder.ββ00ε0β0(logging)
        builder.ββ00ε0β0(loggingInterceptor)
        builder.εβδβδ(5, TimeUnit.SECONDS)
        builder.βδεδδεδ0δδ(5, TimeUnit.SECONDS)

        // Subclass settings are applied after the shared ones, just before build().
        configureBuilder(builder)
        return builder.build()
    }

    fun <S> createService(serviceClass: Class<S>, index: Int): S {
        // Each service gets a new Retrofit and OkHttpClient, so commonParams() runs again for
        // every call.
        val retrofit = Retrofit.Builder()
            .client(buildClient())
            .ββ00ε0β0(u3b5u3b5u3b4u3b20u3b5u3b2.u3b5u3b50u3b500.u3b2u3b200u3b50u3b20.u3b2u3b200u3b50u3b20.δεδ0δβ())
            .baseUrl(HostUrls.getBaseUrl(index))
            .build()
        return retrofit.create(serviceClass)
    }

    abstract fun configureBuilder(builder: OkHttpClient.Builder)

    open fun commonParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        val brand :String =  DeviceInfo.getManufacturer().lowercase(Locale.getDefault())
        val reqtime :Long = System.currentTimeMillis()
        // The version name loses its dots, so "1.2.3" becomes 123. toInt() throws if anything but
        // digits remains.
        val appvers : Int = AppInfo.getAppVersionName().replace(".", "").toInt()
        map["brand"] = brand
        map["reqtime"] = reqtime
        map["reqAppSource"] =  "kxnz"
        map["appver"] = appvers
        map["reqimei"] = ""
        // A missing channel is sent as an empty string rather than left out.
        map["channel"] = KeyValueStore.getString("cpt_chl") ?: ""
        return map
    }
}
