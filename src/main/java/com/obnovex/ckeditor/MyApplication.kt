package com.obnovex.ckeditor

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import ja.burhanrashid52.photoeditor.PhotoFilter

class MyApplication : Application() {

    companion object {
        // The photo picked at the start, shown by MainActivity.
        var pathPhoto: Uri? = null
        // The last saved result, shown by ShowPhotoActivity.
        var savePhotoBitmap: Bitmap? = null
        // Handlers called with the filter of a tapped thumbnail.
        val staticEvent = ArrayList<(PhotoFilter) -> Unit>()
    }
}
