/*
 * Success is covariant and Error extends ApiResult<Nothing>, so an Error fits any ApiResult<T>.
 */
package com.data.core.calendar.result

/**
 * The outcome of a network call: its value, or the exception that ended it.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
