// Stand-in for Anko's sdk27-coroutines listeners (not served by any registry): onCheckedChange.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.CompoundButton

/**
 * The handler runs directly, not as Anko's suspending coroutine.
 */
fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}
