// Stand-in for PersistentCookieJar (not served by any registry): the in-memory cookies, one per
// name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {

    val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        // Cookies differing only in secure or host-only replace each other here, unlike the
        // library's cache.
        newCookies.forEach { cookies[it.name + "|" + it.domain + "|" + it.path] = it }
    }
}
