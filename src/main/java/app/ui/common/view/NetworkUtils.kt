/*
 * Network helpers: isNetworkAvailable checks the active connection through the application context
 * from AppContextHolder, and safeApiCall returns failures of a suspending call as ApiResult.Error.
 */
package app.ui.common.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.data.core.calendar.result.ApiResult
import kotlinx.coroutines.CancellationException
import com.gfghh.cnncn.pwppp.ApplicationHost as AppContextHolder

fun isNetworkAvailable(): Boolean {
    val context = AppContextHolder.context()
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        connectivityManager ?: return false
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true

            else -> false
        }
    } else {
        // Older releases accept only the Wi-Fi or mobile types, so Ethernet reports false here.
        connectivityManager ?: return false
        @Suppress("DEPRECATION")
        val networkInfo = connectivityManager.activeNetworkInfo ?: return false
        @Suppress("DEPRECATION")
        return networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE
    }
}

// Runs the call and turns any exception but a cancellation into an error result
suspend fun <T> safeApiCall(block: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates; CancellationException is an
        // Exception and would otherwise become an error result.
        throw e
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}
