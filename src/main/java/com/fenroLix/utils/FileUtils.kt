package com.fenroLix.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

object FileUtils {

    /**
     * The file path behind a picked URI: a file URI's own path, or the data column of a media
     * store or media document URI; null when the provider keeps no file path.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri) && uri.authority == "com.android.providers.media.documents") {
            val id = DocumentsContract.getDocumentId(uri).substringAfter(':')
            return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(id))
        }
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) return dataColumn(context, uri, null, null)
        return null
    }

    private fun dataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? =
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
        }
}
