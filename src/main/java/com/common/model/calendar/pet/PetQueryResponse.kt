/*
 * Mutable holders filled field by field. Every PetInfo field is a nullable string, so callers must
 * handle a missing price, life or picture.
 */
package com.common.model.calendar.pet

/**
 * Answer of pet/query: status 0 is success with the pets whose name holds the query, otherwise
 * msg says why.
 */
class PetQueryResponse {
    var status: Int = 0
    var msg: String? = null
    var result: List<PetInfo>? = null
}

class PetInfo {
    var name: String? = null
    var engname: String? = null
    var pic: String? = null
    var price: String? = null
    var life: String? = null
    var character: String? = null
    var content: String? = null
}
