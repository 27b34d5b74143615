package com.common.model.calendar

/**
 * One agreement page from the backend's config: its type (1 privacy, 2 user, 7 SDK list,
 * 8 detailed list) and its URL.
 */
data class ConfigItem(
    val protocolType: Int? = null,
    val protocolUrl: String? = null,
)
