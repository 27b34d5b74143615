/*
 * Runs the splash screen and picks between the first-run consent flow and a delayed start of
 * MainActivity. initData first calls initAgreements, which saves the four agreement URLs to
 * PrefsStore: fixed ones for the "baidu" channel, otherwise ones fetched in a background
 * coroutine. If "isAgreed" is already stored, goMainTask is posted on handler to run after 3000
 * ms. Otherwise AgreementDialog is shown. Agreeing stores the flag, calls initSdk and opens
 * AlarmEditActivity2 for a result, and that result then opens MainActivity with isFromFirstAlarm
 * true. Cancelling just finishes the splash.
 */
package com.norvavio.iihfhdh.bvbcbcb.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.common.model.calendar.ConfigItem as AgreementItem
import com.core.net.response.BaseResponse as ApiResponse
import com.gfghh.cnncn.pwppp.ApplicationHost
import com.norvavio.iihfhdh.R
import com.norvavio.iihfhdh.main.MainActivity
import com.norvavio.iihfhdh.main.aallof.AlarmEditActivity2
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dialog.AgreementDialog
import app.net.api.ApiClient
import app.core.common.utils.ChannelUtil
import app.utils.LogUtils
import app.ui.common.view.PrefsStore

class SplashActivity : BaseActivity() {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * scheduleGoMain posts to it and onDestroy clears it.
     */
    val handler = Handler()

    val goMainTask = Runnable {
        LogUtils.logDebug("splash goMain")
        startMainActivity()
    }

    /**
     * This field shares its name with the onActivityResult parameter, so that method must read it
     * as this.requestCode.
     */
    val requestCode = 4097

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for this request, including a cancelled one, continues to MainActivity.
        if (requestCode == this.requestCode) {
            startMainActivity(true)
        }
    }

    override fun initView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending goMainTask, so closing the splash within the 3 seconds does not start
        // MainActivity.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes back presses, so the user can only leave the splash through the
        // dialog's cancel action.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // 不允许用户关闭启动页
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initData(savedInstanceState: Bundle?) {
        initAgreements()
        if (PrefsStore.getBoolean("isAgreed")) {
            scheduleGoMain()
        } else {
            AgreementDialog.show(this, object : AgreementDialog.DialogCallback {
                override fun onAgree() {
                    PrefsStore.putBoolean("isAgreed", true)
                    // This cast throws ClassCastException if the application context is not an
                    // ApplicationHost.
                    val host = ApplicationHost.context() as ApplicationHost
                    host.initSdk()
                    // The first start opens the first-alarm guide; onActivityResult goes on.
                    startActivityForResult(Intent(this@SplashActivity, AlarmEditActivity2::class.java), requestCode)
                }

                override fun onCancel() {
                    finish()
                }
            })
        }
    }

    fun initAgreements() {
        val channel = ChannelUtil.getChannel(this)
        if ("baidu" == channel) {
            // baidu 渠道使用固定的协议地址
            PrefsStore.put("privacy_agreement", "https://h5.protocol.example/protocol-config/app/0a8d3404e6d84ae5a1aba2b8b11fbe23.html")
            PrefsStore.put("user_agreement", "https://h5.protocol.example/protocol-config/app/1d5ef757e1694cd0a69d9036da4aaebb.html")
            PrefsStore.put("sdk_list_agreement", "https://h5.protocol.example/protocol-config/app/422d7ea39afe448898c771c2d5652ef5.html")
            PrefsStore.put("detailed_list_agreement", "https://h5.protocol.example/protocol-config/app/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // 非 baidu 渠道从接口获取协议地址
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = ApiClient(1).service
                val response = service.fetchConfig()
                val apiResponse = response as ApiResponse<List<AgreementItem?>?>
                // Only a response with code 200 and non-null data is applied. Any other response
                // leaves the stored URLs unchanged.
                if (apiResponse.code == 200 && apiResponse.data != null) {
                    // Each item can set at most one key. If two items share a type, for example
                    // two of type 1, the later item's URL overwrites the earlier one.
                    for (item in apiResponse.data!!) {
                        if (item != null && item.protocolType != null && item.protocolType == 1) {
                            PrefsStore.put("privacy_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType != null && item.protocolType == 2) {
                            PrefsStore.put("user_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType != null && item.protocolType == 7) {
                            PrefsStore.put("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType != null && item.protocolType == 8) {
                            PrefsStore.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // 忽略异常，保留已保存的协议地址
            }
        }
    }

    fun scheduleGoMain() {
        handler.postDelayed(goMainTask, 3000)
    }

    fun startMainActivity(isFromFirstAlarm: Boolean = false) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP plus the finish below keeps the splash out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("fromTag", 1)
        intent.putExtra("tag", "splash")
        intent.putExtra("isFromFirstAlarm", isFromFirstAlarm)
        startActivity(intent)
        finish()
    }
}
