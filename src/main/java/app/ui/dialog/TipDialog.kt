/*
 * Shows a centred prompt with a checkbox and two buttons that cannot be cancelled. Both buttons
 * store the checkbox state under ddnz_alarm_tip_switch, "close" when checked and empty when not,
 * then notify the listener and dismiss. button_cancel calls onConfirm and button_do calls
 * onOpenSettings, so the owner reads the stored choice in either callback.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import app.ui.common.view.PrefsStore as KeyValueStore
import com.xy.alarm.satisfying.R

class TipDialog(activity: Activity, title: String) : Dialog(activity, R.style.DialogTheme) {

    interface  OnTipActionListener{
        fun onConfirm()
        fun onOpenSettings()

    }

    /**
     * The listener is optional; with none set, the buttons still store the choice and close the
     * dialog.
     */
    var listener:OnTipActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.por_tip_cancel_panel)
        setCanceledOnTouchOutside(false)
        // The back key and outside taps cannot close it, so one of the two buttons always runs and
        // records the checkbox state.
        setCancelable(false)
        // window!! throws if the dialog has no window; the gravity centres it on screen.
        window!!.attributes.gravity = android.view.Gravity.CENTER
        // 绑定点击事件
        bindClicks()
    }

    fun bindClicks() {
        // No branch in ClickHandler matches the checkbox, so its click only toggles the check.
        findViewById<CheckBox>(R.id.checkbox).setOnClickListener(ClickHandler())
        // Each view gets its own ClickHandler, which holds no state and reads the checkbox on
        // every click.
        findViewById<View>(R.id.button_cancel).setOnClickListener(ClickHandler())
        findViewById<View>(R.id.button_do).setOnClickListener(ClickHandler())
    }

    /**
     * It is an inner class so it can reach the dialog's findViewById, listener and dismiss.
     */
    inner class ClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.button_cancel -> {
                    // Unchecking overwrites any earlier "close", so each dismissal stores the
                    // current choice.
                    if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                        KeyValueStore.put("ddnz_alarm_tip_switch", "close")
                    } else {
                        KeyValueStore.put("ddnz_alarm_tip_switch", "")
                    }
                    // The preference is written before notifying, so the listener sees the new
                    // value.
                    listener?.onConfirm()
                    dismiss()
                }
                // This branch does the same as cancel, except that it calls onOpenSettings.
                R.id.button_do -> {
                    if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                        KeyValueStore.put("ddnz_alarm_tip_switch", "close")
                    } else {
                        KeyValueStore.put("ddnz_alarm_tip_switch", "")
                    }
                    listener?.onOpenSettings()
                    dismiss()
                }
            }
        }
    }
}
