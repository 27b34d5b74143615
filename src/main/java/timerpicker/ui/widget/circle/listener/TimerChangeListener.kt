package timerpicker.ui.widget.circle.listener

/**
 * What CirclePickerView tells its owner, in degrees of the dial.
 */
interface TimerChangeListener {
    /** Called while the thumb is dragged. */
    fun onTimeChanged(time: Float)

    /** Called when a drag ends. */
    fun onTimeEnd()

    /** Called when the dial is set in code, and once when the listener is set. */
    fun onInitialTime(time: Float)
}
