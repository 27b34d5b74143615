/*
 * Restores the entry state of AlarmEditActivity when the custom panel is cancelled. The view
 * changes run inside the loadInter callback, imported as runTask, so they happen only when that
 * callback is invoked.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.ext.loadInter as runTask
import com.xy.alarm.satisfying.R

/**
 * 自定义面板的取消按钮：切换布局可见性、显示启动按钮并清空名称输入。
 */
class AlarmEditCustomCancelListener(private val host: AlarmEditActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        host.runTask {
            // The four views are looked up on each click rather than cached, so the listener holds
            // only the activity.
            val entryRow: RelativeLayout = host.findViewById(R.id.rl_bj_or_zdy)
            val customPanel: LinearLayout = host.findViewById(R.id.ll_zdy)
            val start: TextView = host.findViewById(R.id.bt_start)
            val name: EditText = host.findViewById(R.id.et_name)

            // Shows rl_bj_or_zdy and the start button and hides ll_zdy. The name field is emptied
            // so earlier input does not carry over.
            entryRow.visibility = View.VISIBLE
            customPanel.visibility = View.GONE
            start.visibility = View.VISIBLE
            name.setText("")
        }
    }
}
