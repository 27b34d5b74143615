/*
 * Implements TextWatcher with all three callbacks left empty, so attaching it changes nothing in
 * the field's text.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.text.Editable
import android.text.TextWatcher

class FeedbackPhoneWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
