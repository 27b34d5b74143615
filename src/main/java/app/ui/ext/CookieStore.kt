/*
 * Holds one app-wide cookie jar whose cookies persist in SharedPreferences and are cached in
 * memory, so they survive app restarts.
 */
package app.ui.ext

import com.gfghh.cnncn.pwppp.ApplicationHost as App
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

object CookieStore {

    private val persistor = SharedPrefsCookiePersistor(App.context())

    val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)
}
