/*
 * Turns a view's clicks into an RxJava stream and lets through only the first click in each
 * two-second window, so a double tap runs the action once.
 */
package app.ui.common.view

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickThrottler {
    fun interface ClickAction {
        fun perform()
    }

    /**
     * Each click that gets through the timed step below calls onEvent.perform() once.
     */
    fun throttleClicks(view: View, onEvent: ClickAction) {
        RxView.clicks(view)
            .throttleFirst( 2, TimeUnit.SECONDS)
            .subscribe {
                onEvent.perform()
            }
    }
}
