/*
 * Shows a bottom-anchored dialog with three number pickers for year, month and day, seeded from
 * the constructor values. Each year or month change recomputes the day picker's upper bound, and
 * every change refreshes a tip view that is visible only while the pickers show today's date. On
 * confirm, today and the picked date are compared through DateUtil; the pick either goes to the
 * listener or a toast is shown, and the dialog then closes.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.R
import app.common.util.data.DateUtils as DateUtil
import app.ui.common.view.ToastUtil
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

class DatePickerDialog(context: Context, private val initYear:Int, private val initMonth:Int, private val initDay:Int) : Dialog(context, R.style.BottomDialog) {

    private var yearPicker: NumberPicker? = null
    private var monthPicker: NumberPicker? = null
    private var dayPicker: NumberPicker? = null
    private var tipView: TextView? = null
    /**
     * Captured once when the dialog is constructed, so "today" stays fixed for the dialog's
     * lifetime; both the tip check and the confirm check read it.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Assigned by the caller; if it is null, confirm only dismisses the dialog.
     */
    var listener: OnDateSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_picker)
        // The back key and outside touches are disabled, so the cancel and confirm buttons are the
        // only ways to close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        initViews()
    }

    private fun initViews() {
        yearPicker = findViewById(R.id.npYear)
        monthPicker = findViewById(R.id.npMonth)
        dayPicker = findViewById(R.id.npDay)
        tipView = findViewById(R.id.tvTip)

        findViewById<View>(R.id.rlCancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.rlConfirm).setOnClickListener(ButtonClickListener())

        // The values are set before the change listeners are attached, so the tip and day range
        // are computed explicitly right after.
        yearPicker?.value = initYear
        monthPicker?.value = initMonth
        dayPicker?.value = initDay
        updateTip()
        updateDayRange()
        yearPicker?.setOnValueChangedListener { p0, p1, p2 ->
            updateTip()
            updateDayRange()
        }
        monthPicker?.setOnValueChangedListener { p0, p1, p2 ->
            updateTip()
            updateDayRange()
        }
        dayPicker?.setOnValueChangedListener { p0, p1, p2 ->
            updateTip()
        }
    }

    private inner class ButtonClickListener : View.OnClickListener{
        override fun onClick(v: View) {
            when(v.id){
                R.id.rlCancel -> {
                    dismiss()
                }
                R.id.rlConfirm -> {
                    listener?.let {
                        // Calendar.MONTH is zero-based, hence the +1, so both strings use 1-based
                        // months without zero padding, e.g. "2024-3-5 00:00".
                        val today = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                                Calendar.DAY_OF_MONTH)} 00:00"
                        val select = "${yearPicker?.value}-${monthPicker?.value}-${dayPicker?.value} 00:00"
                        // A true result forwards the picked values and false shows a toast; in
                        // both cases dismiss runs afterwards.
                        when(DateUtil.compareDate(today, select)) {
                            true -> {
                                it.onDateSelected(yearPicker!!.value,
                                                  monthPicker!!.value,
                                                  dayPicker!!.value)
                            }
                            false -> {
                                ToastUtil.show("起始日期不能早于当前日期")
                            }
                        }
                    }
                    dismiss()
                }
            }
        }
    }

    private fun updateTip(){
        // The month picker holds 1-based months, so Calendar.MONTH gets +1 before the comparison.
        if (yearPicker?.value == calendar.get(Calendar.YEAR)
                && monthPicker?.value == calendar.get(Calendar.MONTH) + 1
                && dayPicker?.value == calendar.get(Calendar.DAY_OF_MONTH)){
            tipView?.visibility = View.VISIBLE
        } else{
            tipView?.visibility = View.INVISIBLE
        }
    }

    private fun updateDayRange() {
        // February's length depends only on divisibility by 4: year 2024 with month 2 gives 29,
        // 2023 gives 28, and month 4 gives 30.
        if (yearPicker!!.value % 4 == 0 && monthPicker?.value == 2){
            dayPicker?.maxValue = 29
        } else if (yearPicker!!.value % 4 != 0 && monthPicker?.value == 2){
            dayPicker?.maxValue = 28
        } else {
            // A month value outside 1..12 leaves maxValue unchanged.
            when (monthPicker?.value) {
                1, 3, 5, 7, 8, 10, 12 -> {
                    dayPicker?.maxValue = 31
                }
                4, 6, 9, 11 -> {
                    dayPicker?.maxValue = 30
                }
            }
        }
    }

    /**
     * Receives the month exactly as the picker shows it, 1-based.
     */
    interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }
}
