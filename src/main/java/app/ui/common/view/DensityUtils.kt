/*
 * Uses the system display density; for example, 10 dp at density 2.75 gives 28 px.
 */
package app.ui.common.view

import android.content.res.Resources

object DensityUtils {
    /** Converts dp to whole pixels, rounded. */
    fun dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
