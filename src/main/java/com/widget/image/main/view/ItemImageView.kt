/*
 * setTransformation only stores the transformation, and loadImage reads it at call time. It must
 * therefore be set before loading, and it stays for every later load. override(size) requests a
 * width and a height both equal to size.
 */
package com.widget.image.main.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation

/**
 * An ImageView that loads its picture with Glide, square at the given size, applying the
 * transformation set beforehand.
 */
class ItemImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var transformation: Transformation<Bitmap>? = null

    fun setTransformation(transformation: Transformation<Bitmap>) {
        this.transformation = transformation
    }

    fun loadImage(url: String?, size: Int) {
        var request = Glide.with(this).load(url).override(size)
        transformation?.let { request = request.transform(it) }
        request.into(this)
    }
}
