/*
 * Shows the timer layout for about one second and then finishes itself. onDestroy removes the
 * pending finish if the activity closes earlier.
 */
package com.norvavio.iihfhdh.bvbcbcb.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.norvavio.iihfhdh.R
import com.norvavio.iihfhdh.main.aasdde.BaseActivity

class SplashTimerActivity : BaseActivity() {
    /**
     * The handler is bound to the main looper, so the delayed finish runs on the UI thread.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    override fun getLayoutId(): Int {
       return R.layout.activity_timer
    }

    override fun initView() {

    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initData(savedInstanceState: Bundle?) {
        handler.postDelayed({
            finish()
        },1000)
    }
}
