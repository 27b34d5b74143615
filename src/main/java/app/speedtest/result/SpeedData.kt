/*
 * Three plain counters, all starting at 0, which whoever holds the instance sets.
 */
package app.speedtest.result

/**
 * What the speed tab keeps of the running test.
 */
class SpeedData {
    var delay = 0
    var maxSpeed = 0
    var endSpeed = 0
}
