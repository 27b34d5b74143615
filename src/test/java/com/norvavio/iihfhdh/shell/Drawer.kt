/*
 * Test helper that reaches settings screens through the main screen's drawer: menu lays the menu
 * list out so its rows exist, and open taps one row and turns the intent it fired into a
 * not-yet-created controller for the expected screen.
 */
package com.norvavio.iihfhdh.shell

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.norvavio.iihfhdh.main.MainActivity
import com.xy.alarm.satisfying.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The settings drawer of the main screen, as a user reaches its screens. */
object Drawer {
    /** The drawer's menu, laid out so that every row has its view. */
    fun menu(main: MainActivity): RecyclerView = main.findViewById<RecyclerView>(R.id.rcv_menu).apply {
        // A spec of 0 is UNSPECIFIED; with the fixed layout after it, the list binds its rows, so
        // findViewHolderForAdapterPosition returns them.
        measure(0, 0)
        layout(0, 0, 800, 2400)
    }

    /** Taps row [position] on a new main screen; the [screen] it starts, built from its intent. */
    fun <T : Activity> open(position: Int, screen: Class<T>): ActivityController<T> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        menu(main).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, started.component!!.className)
        return Robolectric.buildActivity(screen, started)
    }
}
