/*
 * Applies color resources as tints: on an ImageView through its tint list, and on menu drawables.
 */
package com.fenroLix.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat

object ColorUtil {

    fun tintImageViewCompact(context: Context, @ColorRes color: Int, imageView: ImageView) {
        // valueOf gives the same color for every state, so pressed or disabled views keep it.
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
    }

    /** Menu icons are drawn white, to stand out on the dark action bar. */
    fun setColorMenuItem(icon: Drawable?, context: Context) {
        // mutate keeps the tint off other users of the same drawable resource.
        icon?.mutate()?.let { DrawableCompat.setTint(it, ContextCompat.getColor(context, android.R.color.white)) }
    }
}
