/*
 * Each submission builds a new ApiClient for host 1 and wraps the service's reply in
 * ApiResult.Success inside safeApiCall.
 */
package app.data.feedback.repository.source

import app.net.api.ApiClient
import app.ui.common.view.safeApiCall
import com.core.net.response.BaseResponse
import com.data.core.calendar.result.ApiResult
import com.galrivex.bbemmm.calendar.FeedbackRequest

/**
 * Posts feedback to the app backend (host 1).
 */
class FeedbackDataSource {
    suspend fun submitFeedback(request: FeedbackRequest): ApiResult<BaseResponse<String>> = safeApiCall {
        ApiResult.Success(ApiClient(1).service.submitFeedback(request))
    }
}
