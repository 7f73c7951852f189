/*
 * Displays the bitmap last stored in MyApplication.savePhotoBitmap; when that is null, the
 * ImageView is left without an image.
 */
package com.obnovex.ckeditor

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class ShowPhotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_photo)
        findViewById<ImageView>(R.id.imageView).setImageBitmap(MyApplication.savePhotoBitmap)
    }
}
