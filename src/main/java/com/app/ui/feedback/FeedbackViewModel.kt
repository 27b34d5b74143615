/*
 * Runs the repository call in viewModelScope, so it is cancelled when the view model is cleared.
 * Either ApiResult branch is turned into a single string for observers.
 */
package com.app.ui.feedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.feedback.repository.FeedbackRepository
import com.data.core.calendar.result.ApiResult
import com.galrivex.bbemmm.calendar.FeedbackRequest
import com.vvmdme.ejjjdd.hfjdksk.bbaande.BaseViewModel
import kotlinx.coroutines.launch

/**
 * Sends the feedback form; resultLiveData gets the backend's message, or the error's.
 */
class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {
    val resultLiveData = MutableLiveData<String>()

    fun submitFeedback(request: FeedbackRequest) {
        viewModelScope.launch {
            // The when covers both branches of the sealed ApiResult. Assigning value directly is
            // allowed here because viewModelScope runs on the main dispatcher.
            when (val result = repository.submitFeedback(request)) {
                is ApiResult.Success -> resultLiveData.value = result.data.msg ?: ""
                is ApiResult.Error -> resultLiveData.value = result.exception.message ?: result.exception.toString()
            }
        }
    }
}
