/*
 * Keeps one enabled flag for all rows. setSwipeEnabled applies it to every stored layout, and
 * setSwipeId applies it to each newly bound layout, so rows bound later match.
 */
package app.widget.swipe

import com.chauthai.swipereveallayout.SwipeRevealLayout

/**
 * Keeps each alarm row's swipe layout under the alarm's id, so rows keep their swipe state when
 * recycled. [text] holds the id of the row last acted on.
 */
class AlarmSwipeHelper {

    /**
     * Maps an alarm id to its layout; after setSwipeId, each layout sits under one id only.
     */
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var swipeEnabled = false

    var text: String? = null

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
        layouts.values.forEach { it.isEnabled = enabled }
    }

    fun setSwipeId(layout: SwipeRevealLayout, id: String) {
        // A recycled layout is bound to its new id only.
        layouts.entries.removeAll { it.value === layout }
        layouts[id] = layout
        layout.isEnabled = swipeEnabled
    }
}
