// Stand-in for Anko's support-v4 commons (not served by any registry): Fragment.startActivity.
package org.jetbrains.anko.support.v4

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Takes no extras, unlike Anko's version.
 */
inline fun <reified T : Any> Fragment.startActivity() {
    startActivity(Intent(requireContext(), T::class.java))
}
