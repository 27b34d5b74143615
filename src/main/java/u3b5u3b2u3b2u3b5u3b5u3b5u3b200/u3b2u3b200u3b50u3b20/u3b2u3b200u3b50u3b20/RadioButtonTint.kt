/*
 * ColorStateList.valueOf gives one colour for every state, so checked and unchecked buttons are
 * tinted alike.
 */
package u3b5u3b2u3b2u3b5u3b5u3b5u3b200.u3b2u3b200u3b50u3b20.u3b2u3b200u3b50u3b20

import android.content.res.ColorStateList
import android.widget.RadioButton

/**
 * Tints a radio button's button with a colour.
 */
object RadioButtonTint {
    @JvmStatic
    fun setTint(radioButton: RadioButton, color: Int) {
        radioButton.buttonTintList = ColorStateList.valueOf(color)
    }
}
