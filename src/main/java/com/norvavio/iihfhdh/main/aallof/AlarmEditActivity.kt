package com.norvavio.iihfhdh.main.aallof

import android.view.View
import android.widget.TextView
import app.alarm.timer.AlarmTimeUtils

class AlarmEditActivity {

    /**
     * mask selects one bit of the repeat-days value, and each click toggles that bit.
     */
    private class FilterClickListener(
            private val mask: Int,
            private val textView: TextView,
                private val activity: AlarmEditActivity,
            list: ArrayList<*>
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A negative value is reset to 0 first, otherwise its sign bits would make every mask
            // test look set.
            if (activity.getRepeatDays() < 0) {
                activity.setRepeatDays(0)
            }
            val isSelected = activity.getRepeatDays() and mask
            // A clear bit gets set; e.g. days 0b0101 with mask 0b0010 becomes 0b0111.
            val selected = isSelected == 0
            if (selected) {
                activity.setRepeatDays(AlarmTimeUtils.bitOr(activity.getRepeatDays(), mask))
            } else {
                activity.setRepeatDays(AlarmTimeUtils.addedBits(activity.getRepeatDays(), mask))
            }
            // Background and text colour follow the new state of the bit.
            textView.background = AlarmTimeUtils.getAlarmIcon(activity, selected)
            textView.setTextColor(
                    if (selected) activity.resources.getColor(R.color.text_color_14)
                    else activity.resources.getColor(R.color.text_color_1)
            )
        }
    }

}
