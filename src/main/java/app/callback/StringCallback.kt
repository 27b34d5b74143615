package app.callback

/**
 * Note: 字符串类型回调
 */
interface StringCallback {

    /**
     * Receives a single non-null string result.
     */
    fun onResult(s: String)
}
