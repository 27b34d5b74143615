package app.data.model

/**
 * One speed test in the history, as the screen showed it (units included).
 */
data class ResultItem(
    val downloadSpeed: String,
    val uploadSpeed: String,
    val ping: String,
    val date: String
)
