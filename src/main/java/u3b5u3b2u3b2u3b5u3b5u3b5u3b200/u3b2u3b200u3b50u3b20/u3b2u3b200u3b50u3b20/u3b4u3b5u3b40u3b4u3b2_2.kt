package u3b5u3b2u3b2u3b5u3b5u3b5u3b200.u3b2u3b200u3b50u3b20.u3b2u3b200u3b50u3b20

import android.content.res.ColorStateList
import android.widget.RadioButton

/**
 * Tints a radio button's button with a colour.
 */
object u3b4u3b5u3b40u3b4u3b2_2 {
    @JvmStatic
    fun δβε0δε0(radioButton: RadioButton, color: Int) {
        radioButton.buttonTintList = ColorStateList.valueOf(color)
    }
}
