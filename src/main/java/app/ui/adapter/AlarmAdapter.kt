/*
 * Binds AlarmConfig records into item_alarm rows, each a swipe-reveal layout with the time, label,
 * a repeat or interval line, an enabled badge and a countdown hint. Type 1 text comes from
 * AlarmTimeUtils.repeatToText and scheduleRepeatAlarm. Other types show as once-only, or as an
 * interval built from the month, day, hour and minute delay fields, with
 * scheduleCommemorationAlarm giving their countdown. Toggling the row's check box changes the
 * bound item, may rewrite its days code or cancel it, then hands it to the ClickListener passed at
 * construction. Opening the swipe layout reports the item id to the OnSwipeDeleteListener.
 */
package app.ui.adapter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import com.lorvirio.clock.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import app.alarm.timer.AlarmTimeUtils
import app.callback.ClickListener
import app.model.AlarmConfig
import app.ui.ext.loadInter
import app.widget.swipe.AlarmSwipeHelper
import app.base.adapter.BaseItemAdapter

/**
 * activity is only used to run toggle handling through loadInter, and toggleAlarmInterface
 * receives each toggled item.
 */
class AlarmAdapter(
    val activity: Activity,
    val toggleAlarmInterface: ClickListener
) :
    BaseItemAdapter<AlarmConfig, BaseViewHolder>(
        R.layout.item_alarm
    ) {
    // Đối tượng AlarmSwipeHelper để xử lý swipe-to-delete
    val swipeHelper = AlarmSwipeHelper()

    init {
        // Swiping is switched on once, at construction, for every row this adapter binds.
        swipeHelper.setSwipeEnabled(true)
    }

    /**
     * Read when a swipe opens rather than when a row binds, so a listener set after binding still
     * applies; while null, opened swipes report nothing.
     */
    private var swipeDeleteListener: OnSwipeDeleteListener? = null

    fun setSwipeDeleteListener(swipeDeleteListener: OnSwipeDeleteListener) {
        this.swipeDeleteListener = swipeDeleteListener
    }

    /**
     * Every listener is reassigned on each bind, so a recycled row acts on the item it now shows.
     */
    override fun convert(holder: BaseViewHolder, item: AlarmConfig) {
        // Thiết lập trạng thái ban đầu cho swipe-to-delete
        swipeHelper.setSwipeId(holder.getView(R.id.swipe_reveal_layout), "${item.id}")
        // Gán tên báo thức
        holder.setText(R.id.tv_label, item.label)
        // Thời gian
        val hour = (item.timeInMinutes * 60 / 3600).toInt() % 24
        // Both fields come from timeInMinutes; for example, 1445 gives hour 24 % 24 = 0 and minute
        // 1445 % 60 = 5, shown as "00:05".
        val minute = (item.timeInMinutes * 60 / 60).toInt() % 60
        val timeString = String.format("%02d:%02d", hour, minute)
        holder.setText(R.id.tv_time, timeString)
        // Hiển thị lịch lặp lại
        if (item.type == 1) {
            val days = item.days
            holder.setText(R.id.tv_repeat, AlarmTimeUtils.repeatToText(days))
        } else {
            // Nếu là báo thức hẹn thời gian
            if (item.delayTimeMonth <= 0 && item.delayTimeDay <= 0 && item.delayTimeHour <= 0 && item.delayTimeMinutes <= 0) {
                // With all four delays zero or negative, the alarm is shown as once-only; the same
                // test hides the countdown further down.
                holder.setText(R.id.tv_repeat, "一次闹钟")
            } else {
                // Only positive parts are appended, so day 2 and minutes 30 with month and hour at
                // 0 give "间隔2天30分".
                var retContent = "间隔"
                retContent += if (item.delayTimeMonth > 0) item.delayTimeMonth.toString() + "月" else ""
                retContent += if (item.delayTimeDay > 0) item.delayTimeDay.toString() + "天" else ""
                retContent += if (item.delayTimeHour > 0) item.delayTimeHour.toString() + "时" else ""
                retContent += if (item.delayTimeMinutes > 0) item.delayTimeMinutes.toString() + "分" else ""
                holder.setText(R.id.tv_repeat, retContent)
            }

        }
        if (item.isEnabled) {
            // Enabled rows use full white for the time and badge and a grey for the other texts,
            // with the green badge background.
            holder.setTextColor(R.id.tv_time, Color.parseColor("#FFFFFF"))
            holder.setTextColor(R.id.tv_label, Color.parseColor("#D6D6D6"))
            holder.setTextColor(R.id.tv_repeat, Color.parseColor("#D6D6D6"))
            holder.setTextColor(R.id.tv_wake_lock_warn, Color.parseColor("#D6D6D6"))

            holder.setTextColor(R.id.tv_enable, Color.parseColor("#FFFFFF"))
            holder.setBackgroundResource(R.id.tv_enable, R.drawable.bkg_enable_green)

            if (item.type == 1) {
                // For days == -1, only the minute of the day is compared with now, with no date. A
                // time at or before the current minute shows the already-rung text instead of a
                // countdown.
                if (item.days == -1) {
                    val nowCurrent = AlarmTimeUtils.currentMinutesOfDay()
                    if (item.timeInMinutes <= nowCurrent) {
                        holder.setVisible(R.id.tv_wake_lock_warn, true)
                        holder.setText(R.id.tv_wake_lock_warn, "已经响铃")
                    } else {
                        holder.setVisible(R.id.tv_wake_lock_warn, true)
                        holder.setText(
                            R.id.tv_wake_lock_warn,
                            AlarmTimeUtils.scheduleRepeatAlarm(item, false) + "后响铃"
                        )
                    }
                } else {
                    // Any other days value, including 0 and -2, gets the countdown from
                    // scheduleRepeatAlarm.
                    holder.setVisible(R.id.tv_wake_lock_warn, true)
                    holder.setText(
                        R.id.tv_wake_lock_warn,
                        AlarmTimeUtils.scheduleRepeatAlarm(item, false) + "后响铃"
                    )
                }
            } else {
                // 间隔
                if (item.delayTimeMonth <= 0 && item.delayTimeDay <= 0 && item.delayTimeHour <= 0 && item.delayTimeMinutes <= 0) {
                    holder.setVisible(R.id.tv_wake_lock_warn, false)
                } else {
                    holder.setVisible(R.id.tv_wake_lock_warn, true)
                    holder.setText(
                        R.id.tv_wake_lock_warn,
                        AlarmTimeUtils.scheduleCommemorationAlarm(item, false) + "后响铃"
                    )
                }
            }
        } else {
            // #99ffffff is white at about 60% opacity. The countdown is hidden, so its colour is
            // left as it was.
            holder.setTextColor(R.id.tv_time, Color.parseColor("#99ffffff"))
            holder.setTextColor(R.id.tv_label, Color.parseColor("#99ffffff"))
            holder.setTextColor(R.id.tv_repeat, Color.parseColor("#99ffffff"))
            holder.setVisible(R.id.tv_wake_lock_warn, false)

            holder.setTextColor(R.id.tv_enable, Color.parseColor("#99ffffff"))
            holder.setBackgroundResource(R.id.tv_enable, R.drawable.bkg_enable_gray)
        }

        val checkBox = holder.getView<CheckBox>(R.id.box_enabled)

        // Setting isChecked does not call an OnClickListener, so restoring the box here forwards
        // nothing.
        checkBox.isChecked = item.isEnabled
        checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The block runs only when loadInter invokes it, and the box's checked state is
                // read at that point.
                activity.loadInter {
                    notifyDataSetChanged()
                    item.isEnabled = checkBox.isChecked
                    // Positive days values are forwarded as they are. -1 is a one-time alarm,
                    // which becomes -2 once its minute of the day has passed.
                    if (item.days > 0) {
                        // 重复闹钟
                        toggleAlarmInterface.onClick(item)
                    } else if (item.days == -1) {
                        // 一次性闹钟
                        if (item.timeInMinutes <= AlarmTimeUtils.currentMinutesOfDay()) {
                            // 已经小于当前时间
                            item.days = -2
                        }
                        // The cancel runs for every -1 alarm, whether or not it was just turned
                        // into -2, and comes before the listener gets the item.
                        AlarmTimeUtils.cancelAlarm(item)
                        toggleAlarmInterface.onClick(item)

                    } else if (item.days == -2) {
                        toggleAlarmInterface.onClick(item)
                    } else {
                        // Any other days value can be switched off but not on: a checked box is
                        // reverted, with the item, and nothing is forwarded.
                        if (checkBox.isChecked) {
                            checkBox.isChecked = false
                            item.isEnabled = false
                        } else {
                            toggleAlarmInterface.onClick(item)
                        }
                    }
                }

            }

        })
        val swipeLayout = holder.getView<SwipeRevealLayout>(R.id.swipe_reveal_layout)

        swipeLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(view: SwipeRevealLayout) {
                if (swipeDeleteListener != null) {
                    // The item captured at bind time supplies the id. Each full open of the reveal
                    // layout counts as a delete request.
                    swipeDeleteListener?.onSwipeDelete(item.id)
                }
            }

            override fun onClosed(view: SwipeRevealLayout) {
            }

            override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) {
            }

        })
    }

    /**
     * A click on a row opens that alarm's settings.
     */
    fun setItemClickListener(listener: OnAlarmClickListener) {
        // The base adapter's row click gives a position, and getItem maps it to the alarm; only
        // onAlarmSettingsClicked is called here.
        setOnItemClickListener { _, _, position -> listener.onAlarmSettingsClicked(getItem(position)) }
    }

    interface OnAlarmClickListener {
        fun onAlarmToggled(alarm: AlarmConfig, isEnabled: Boolean)
        fun onAlarmSettingsClicked(alarm: AlarmConfig)
    }

    // Tạo giao diện lắng nghe sự kiện khi có hành động "delete" xảy ra thông qua swipe.
    interface OnSwipeDeleteListener {
        // Được gọi khi người dùng thực hiện hành động "swipe-to-delete"
        fun onSwipeDelete(id: Int?)
    }
}
