/*
 * Adds nothing to AppCompatEditText; its two-argument constructor is the one layout inflation
 * calls.
 */
package com.draritor.add

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class NotebookEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
