/*
 * Wraps a single SpeedState value in an immutable data class.
 */
package app.speedtest.state

data class StateHolder(val state: SpeedState) {
    override fun toString(): String = "SSPPJDDEKXS(state=$state)"
}
