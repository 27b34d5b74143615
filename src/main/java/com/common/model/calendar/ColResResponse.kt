package com.common.model.calendar

import com.lorvirio.clock.bean.SongList

/**
 * The ringtone service's answer: code 0 on success, the page of ringtones in data.
 */
data class ColResResponse(val code: Int, val msg: String?, val data: SongList?)
