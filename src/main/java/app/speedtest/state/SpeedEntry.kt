/*
 * Holds an entry's fixed id with a changeable label and timer time.
 */
package app.speedtest.state

data class SpeedEntry(
    val id: Int,
    var label: String,
    var timerTime: Int
) {
    override fun toString(): String = "SSPPJDDEKXT(id=$id, label=$label, timerTime=$timerTime)"
}
