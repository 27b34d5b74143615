// Stand-in for the key SDK (com.ny.key), which can't be had: instead of fetching the app's
// service keys from its backend, it hands on the keys stored in the settings below.
package com.ny.key

import android.os.Handler
import android.os.Looper
import app.ui.common.view.PrefsStore

interface AccountCallBack {
    fun baiduInfro(s: String?, s2: String?)
    fun callshowInfro(s: String?)
    fun jishuInfro(s: String?)
    fun zijieInfro(s: String?, s2: String?)
}

object KeyInfro {

    /**
     * Posts each service's keys to the callback on the main thread, once; a service whose key
     * setting is empty gets no call (as when the SDK has no key for it).
     */
    @JvmStatic
    fun getAcccount(appId: String, debug: Boolean, appSecret: String, callBack: AccountCallBack) {
        Handler(Looper.getMainLooper()).post {
            val baiduAk = PrefsStore.getString("key_sdk_baidu_ak")
            if (baiduAk.isNotEmpty()) callBack.baiduInfro(baiduAk, PrefsStore.getString("key_sdk_baidu_sk"))
            val callshow = PrefsStore.getString("key_sdk_callshow")
            if (callshow.isNotEmpty()) callBack.callshowInfro(callshow)
            val zijieAk = PrefsStore.getString("key_sdk_zijie_ak")
            if (zijieAk.isNotEmpty()) callBack.zijieInfro(zijieAk, PrefsStore.getString("key_sdk_zijie_sk"))
            val jishu = PrefsStore.getString("key_sdk_jishu")
            if (jishu.isNotEmpty()) callBack.jishuInfro(jishu)
        }
    }
}
