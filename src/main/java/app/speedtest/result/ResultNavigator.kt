/*
 * Starts ResultActivity, passing the given url, title and type as intent extras under the keys
 * url, title and type.
 */
package app.speedtest.result

import android.content.Context
import android.content.Intent
import com.norvavio.iihfhdh.main.result.ResultActivity

object ResultNavigator {
    fun openResult(context: Context, url: String?, title: String?, type: Int) {
        context.startActivity(Intent(context, ResultActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", type)
        })
    }
}
