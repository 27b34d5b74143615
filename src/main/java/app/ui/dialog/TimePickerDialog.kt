/*
 * Bottom-anchored modal picker that splits a total in minutes across two wheels and reports the
 * chosen pair back as minutes. bindViews seeds the left wheel with totalMinutes / 60 and the right
 * wheel with the remainder. Confirm recombines them as left * 60 + right, hands the result to the
 * listener and then dismisses. firstWheelMax and listener are plain fields, and firstWheelMax is
 * read only while the views are bound, so it must be set before the dialog is shown.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.shawnlin.numberpicker.NumberPicker
import com.xy.alarm.satisfying.R

class TimePickerDialog(context: Context?, private val totalMinutes: Int) :
    Dialog(context!!, R.style.pickerDialog) {
    var listener: OnTimeSetListener? = null
    /** The left wheel's top value: 23 for hours; the timer sets 59, its left wheel being minutes. */
    var firstWheelMax = 23
    private var hourPicker: NumberPicker? = null
    private var minutePicker: NumberPicker? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_number_picker)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val layoutParams = window!!.attributes
        // Pins the dialog to the bottom edge at full width, with its height following the content.
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        bindViews()
    }

    fun bindViews() {
        hourPicker = findViewById<NumberPicker>(R.id.picker_hour)
        minutePicker = findViewById<NumberPicker>(R.id.picker_minute)

        findViewById<View>(R.id.btn_cancel).setOnClickListener(TimePickerClickListener())
        findViewById<View>(R.id.btn_enter).setOnClickListener(TimePickerClickListener())

        // Example: 150 minutes puts 2 on the left wheel and 30 on the right.
        hourPicker!!.maxValue = firstWheelMax
        hourPicker!!.value = totalMinutes / 60
        minutePicker!!.value = totalMinutes % 60
    }

    inner class TimePickerClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val id = v.id
            if (id == R.id.btn_cancel) {
                this@TimePickerDialog.dismiss()
            } else if (id == R.id.btn_enter) {
                // With no listener set, confirm only dismisses the dialog.
                if (listener != null) {
                    val hour = hourPicker!!.value
                    val minute = minutePicker!!.value
                    // Example: wheels at 1 and 5 report 65 minutes.
                    listener!!.onTimeSet(hour * 60 + minute)
                }
                this@TimePickerDialog.dismiss()
            }
        }
    }

    fun interface OnTimeSetListener {
        fun onTimeSet(countDowns: Int)
    }
}
