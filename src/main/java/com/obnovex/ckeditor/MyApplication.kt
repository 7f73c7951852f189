/*
 * Holds process-wide state that activities share: the picked photo URI, the last saved bitmap and
 * the filter tap handlers.
 */
package com.obnovex.ckeditor

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import ja.burhanrashid52.photoeditor.PhotoFilter

class MyApplication : Application() {

    companion object {
        var pathPhoto: Uri? = null
        var savePhotoBitmap: Bitmap? = null
        // Handlers of a tapped thumbnail's filter.
        val staticEvent = ArrayList<(PhotoFilter) -> Unit>()
    }
}
