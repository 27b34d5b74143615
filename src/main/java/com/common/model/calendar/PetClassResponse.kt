/*
 * Plain mutable holders with defaults, so a parser can fill them field by field; list starts as an
 * empty ArrayList.
 */
package com.common.model.calendar

import com.galrivex.bbemmm.calendar.PetData

/**
 * Answer of pet/byclass: status 0 is success; result holds one page of pets of a type.
 */
class PetClassResponse {
    var status: Int = 0
    var result: PetClassResult? = null
}

class PetClassResult {
    var page: Int = 0
    var total: Int = 0
    var list: List<PetData> = ArrayList()
}
