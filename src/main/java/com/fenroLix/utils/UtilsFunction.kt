package com.fenroLix.utils

import android.content.Context
import android.os.Environment
import android.widget.Toast
import androidx.annotation.StringRes
import com.fenroLix.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UtilsFunction {

    /** The hour and minute of a chat message's time in milliseconds; empty without one. */
    fun getTimeStamChat(timestamp: Long?): String =
        timestamp?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) } ?: ""

    fun longToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    fun longToast(context: Context, @StringRes text: Int) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    /** The picture sources in the order the profile handles them: camera first, then gallery. */
    fun getPictureOptions(context: Context): ArrayList<String> =
        arrayListOf(context.getString(R.string.profile_take_photo), context.getString(R.string.profile_pick_gallery))

    /** A new file in the app's pictures folder for the camera to write; null if none can be made. */
    fun createImageFile(context: Context?): File? {
        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return try {
            File.createTempFile("JPEG_${stamp}_", ".jpg", dir)
        } catch (e: IOException) {
            null
        }
    }
}
