/*
 * Shows a short toast through the application context, so no Activity is needed.
 */
package app.ui.common.view

import android.widget.Toast
import com.gfghh.cnncn.pwppp.ApplicationHost

object ToastUtil {
    fun show(text: String) {
        Toast.makeText(ApplicationHost.context(), text, Toast.LENGTH_SHORT).show()
    }
}
