// Stand-in for Anko's commons (not served by any registry): the startActivity call the app uses.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent

/**
 * Takes no extras, where Anko's takes vararg key-value pairs.
 */
inline fun <reified T : Any> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
