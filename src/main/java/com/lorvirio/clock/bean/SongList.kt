package com.lorvirio.clock.bean

/**
 * One page of the ringtone service's list; [more] tells whether a further page exists.
 */
data class SongList(val page: Int, val more: Boolean, val list: List<Data>?) {

    /**
     * A ringtone: duration in seconds, listencount the plays as a whole number in text.
     */
    data class Data(
        val id: String,
        val title: String,
        val singer: String,
        val duration: Int,
        val listencount: String,
        val url: String
    )
}
