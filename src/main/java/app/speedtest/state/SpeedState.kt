/*
 * Lists the states of a speed run: singletons for idle, stopped and reset, and data cases carrying
 * a duration or tick.
 */
package app.speedtest.state

sealed class SpeedState {
    object Idle : SpeedState()
    data class Start(val duration: Int) : SpeedState()
    data class Running(val tick: Int) : SpeedState()
    data class Pause(val duration: Int) : SpeedState()
    data class Paused(val tick: Int) : SpeedState()
    data class Finish(val duration: Int) : SpeedState()
    object Stopped : SpeedState()
    object Reset : SpeedState()
}
