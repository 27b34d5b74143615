/*
 * A form whose fields are all null until set, except feedbackType, which starts at 0.
 */
package com.galrivex.bbemmm.calendar

/**
 * The feedback form as posted to the app backend.
 */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 0
}
