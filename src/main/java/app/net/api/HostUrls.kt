package app.net.api

import app.ui.common.view.PrefsStore

// Unknown host types leave the host unset and fail on read.
fun baseUrl(hostType: Int): String {
    // A host_url_<type> setting (a server on this machine) comes before the built-in hosts.
    PrefsStore.getString("host_url_$hostType").let { if (it.isNotEmpty()) return it }
    // A lateinit local makes unmatched types throw UninitializedPropertyAccessException at return.
    lateinit var host: String
    when (hostType) {
        1 -> host = "https://app-api.backend.example/"
        2 -> host = "https://api.jisuapi.com/"
        4 -> host = "https://api.kuyinyun.com/"
    }
    return host
}
