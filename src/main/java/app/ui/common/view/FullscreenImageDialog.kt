/*
 * Shows one drawable resource in a fullscreen dialog with no title bar: show builds the image
 * view, sets it as the content, displays the dialog and makes a tap on the image close it.
 */
package app.ui.common.view

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

class FullscreenImageDialog(val context: Context, val imageResId: Int) {

    fun createImageView(): ImageView = ImageView(context).apply {
        
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Fills the screen and keeps the aspect ratio, cropping any overflow.
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageResource(imageResId)
    }

    fun show() {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val imageView = createImageView()
        dialog.setContentView(imageView)
        dialog.show()
        imageView.setOnClickListener {
            dialog.dismiss()
        }
    }
}
