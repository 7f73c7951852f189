/*
 * Opens the system content picker for any image type. A chosen URI is stored in
 * MyApplication.pathPhoto before MainActivity starts; the picker finishes whether or not a picture
 * was chosen.
 */
package com.obnovex.ckeditor

import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

// The launcher: picks a picture and opens MainActivity with it.
class PickPhotoActivity : AppCompatActivity() {

    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            MyApplication.pathPhoto = uri
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker launches only on first creation, so recreating the activity, as on rotation,
        // does not open it again.
        if (savedInstanceState == null) {
            pickPhoto.launch("image/*")
        }
    }
}
