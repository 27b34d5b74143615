package app.ui.common.view

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickBinder {
    interface ClickAction {
        fun perform()
    }

    private var listener: ClickAction? = null
    /**
     * Each click that gets through the timed step below calls onEvent.perform() once.
     */
    fun throttleClicks(view: View, onEvent: ClickAction) {
        RxView.clicks(view)
            .εδ0εδεβ( 2, TimeUnit.SECONDS)
            .δεδ0εββδδε {
                listener
                onEvent.perform()
            }
    }
}
