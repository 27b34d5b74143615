/*
 * Settings screen that stores a checkbox flag and offers two confirmation paths that reset the
 * app's stored state. The delete row opens an AccountCancelDialog built with 0, whose confirm
 * opens a second one built with 1. Confirming that dialog, or the revoke dialog, shows a toast and
 * posts finishRunnable on delayHandler for 3000 ms later. The runnable resets stored permission,
 * push, agreement and alarm settings, then clears notifications, alarms and timers. Each dialog is
 * created on first use and reused on later clicks.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import app.alarm.module.common.util.timer.AlarmCleaner
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.Timer
import app.core.common.state.AgreementFlag
import app.ui.dialog.AccountCancelDialog
import app.ui.dialog.PictureDialog as RevokeAgreementDialog
import app.ui.ext.loadInter
import app.ui.common.view.ClearTask
import app.ui.common.view.ClickThrottler
import app.ui.common.view.PrefsStore as KeyValueStore
import app.ui.common.view.NotifyManager
import app.ui.common.view.StatusBarUtils
import com.umeng.analytics.MobclickAgent
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class PermissionActivity : BaseActivity() {

    /**
     * Holds the second-step dialog. It is filled only by showCancelDialog, so it stays null until
     * the delete dialog has been confirmed once.
     */
    var cancelDialog: AccountCancelDialog? = null
    private var deleteDialog: AccountCancelDialog? = null
    private var revokeDialog: RevokeAgreementDialog? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var delayHandler = Handler(Looper.getMainLooper())

    /**
     * Shared by both confirm paths, so a single removeCallbacks on delayHandler cancels either
     * one.
     */
    private val finishRunnable = Runnable { clearPermissionData() }

    /**
     * Only mainHandler's queue is cleared here; delayHandler keeps its own queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    // Layout resource id
    override fun getLayoutId(): Int = R.layout.activity_permission

    override fun initView() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener { finish() }

        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a write back to the store.
        findViewById<CheckBox>(R.id.cb_switch).isChecked = KeyValueStore.getBoolean("isCheck")
        findViewById<CheckBox>(R.id.cb_switch).onCheckedChange { _, isChecked ->
            loadInter { KeyValueStore.put("isCheck", isChecked) }
        }

        ClickThrottler.throttleClicks(findViewById<LinearLayout>(R.id.ll_delete), object : ClickThrottler.ClickAction {
            override fun perform() {
                loadInter {
                    // The listener is reassigned on every click, so a cached dialog always calls
                    // back into the current showCancelDialog.
                    val dialog = deleteDialog ?: AccountCancelDialog(this@PermissionActivity, 0).also { deleteDialog = it }
                    dialog.listener = object : AccountCancelDialog.OnConfirmListener {
                        override fun onConfirm() {
                            showCancelDialog()
                        }
                    }
                    dialog.show()
                }
            }
        })

        ClickThrottler.throttleClicks(findViewById<LinearLayout>(R.id.ll_delete_user), object : ClickThrottler.ClickAction {
            override fun perform() {
                loadInter {
                    val dialog = revokeDialog ?: RevokeAgreementDialog(this@PermissionActivity).also { revokeDialog = it }
                    dialog.listener = object : RevokeAgreementDialog.OnConfirmListener {
                        override fun onConfirm() {
                            Toast.makeText(this@PermissionActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            delayHandler.postDelayed(finishRunnable, 3000)
                        }
                    }
                    dialog.show()
                }
            }
        })
    }

    fun showCancelDialog() {
        // Reached only from confirming the delete dialog.
        val dialog = cancelDialog ?: AccountCancelDialog(this, 1).also { cancelDialog = it }
        dialog.listener = object : AccountCancelDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(this@PermissionActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // Each confirm posts another copy of finishRunnable. Two confirms queue two runs.
                delayHandler.postDelayed(finishRunnable, 3000)
            }
        }
        dialog.show()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Sends a Umeng analytics event named "Permission_Set" each time initData runs.
        MobclickAgent.onEvent(this, "Permission_Set")
        StatusBarUtils.applyTopMargin(this, findViewById<RelativeLayout>(R.id.rl_pro_top))
        StatusBarUtils.setStatusBar(this, false)
    }

    private fun clearPermissionData() {
        // Removes any other queued finishRunnable first. After two confirms, the first run cancels
        // the second, so the reset happens once.
        delayHandler.removeCallbacksAndMessages(null)
        // Stores 0L under "permission" and false under "push", alongside clearing the agreement
        // flag.
        KeyValueStore.put("permission", 0L)
        AgreementFlag.setAgreed(false)
        KeyValueStore.put("push", false)
        AlarmTimeUtils.alarmStyle = 0
        AlarmTimeUtils.alarmEarphone = 0
        // Order here is reset settings, then clear notifications, alarms and timers.
        ClearTask().execute()
        NotifyManager.getInstance().cancelAll()
        AlarmCleaner.clear()
        Timer.clearTimers()
    }
}
