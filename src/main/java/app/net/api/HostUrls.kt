package app.net.api

// Unknown host types leave the host unset and fail on read.
fun baseUrl(hostType: Int): String {
    // A lateinit local makes unmatched types throw UninitializedPropertyAccessException at return.
    lateinit var host: String
    when (hostType) {
        1 -> host = "https://app-api.backend.example/"
        2 -> host = "https://api.jisuapi.com/"
        4 -> host = "https://api.kuyinyun.com/"
    }
    return host
}
