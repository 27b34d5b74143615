package com.core.net.response

/**
 * The app backend's reply: a status code (200 = success), a message and the payload.
 */
data class BaseResponse<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null,
)
