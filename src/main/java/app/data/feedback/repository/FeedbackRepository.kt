/*
 * Passes feedback straight to FeedbackDataSource and returns its ApiResult unchanged; as a suspend
 * call, it must run inside a coroutine.
 */
package app.data.feedback.repository

import app.data.feedback.repository.source.FeedbackDataSource
import com.core.net.response.BaseResponse
import com.data.core.calendar.result.ApiResult
import com.galrivex.bbemmm.calendar.FeedbackRequest

class FeedbackRepository(private val dataSource: FeedbackDataSource) {
    suspend fun submitFeedback(request: FeedbackRequest): ApiResult<BaseResponse<String>> =
        dataSource.submitFeedback(request)
}
