/*
 * Shows the photo at MyApplication.pathPhoto in an editor, fills a horizontal strip with filtered
 * previews, applies chosen filters to that editor, and saves the edited image to shared storage.
 * onCreate finds the views, builds the main editor into the top-level mPhotoEditor, then
 * createFilterItem renders one preview per filter into data and rebuilds the adapter as each
 * preview arrives. Filter choices come through MyApplication.staticEvent, which is joined in init
 * and left in onDestroy. Saving renders the main editor to a bitmap, writes it with savePhoto,
 * stores it in MyApplication.savePhotoBitmap and opens ShowPhotoActivity.
 */
package com.obnovex.ckeditor

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ja.burhanrashid52.photoeditor.OnSaveBitmap
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * These are top-level and shared process-wide, so applyFilter and saving act on whichever editor
 * was built last.
 */
var mPhotoEditor: PhotoEditor? = null
var mPhotoEditorView: PhotoEditorView?=null
class MainActivity : AppCompatActivity()  {

    private lateinit var recyclerview: RecyclerView
    private lateinit var backButton: ImageView
    private lateinit var saveButton: ImageView
    val data = ArrayList<ItemList>()

    /**
     * applyFilter reaches the editor only through a safe call, so an event that arrives before any
     * editor exists does nothing.
     */
    init {
        MyApplication.staticEvent += ::applyFilter
    }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mPhotoEditorView = findViewById(R.id.photoEditorView)
          recyclerview = findViewById(R.id.recyclerView)
        backButton = findViewById(R.id.backButton)
        saveButton = findViewById(R.id.saveButton)

        mPhotoEditorView?.source?.setImageURI(MyApplication.pathPhoto)

        backButton.setOnClickListener {
            finish()
        }

        saveButton.setOnClickListener{
            // The editor is built later in onCreate, before any click can arrive.
            val editor = mPhotoEditor!!
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Uses the same folder under the storage root that savePhoto writes to on devices
            // older than API 29.
            val file = File(
                Environment.getExternalStorageDirectory().absolutePath +
                        "/OneClick Editor"
            )
            file.mkdirs()
            editor.saveAsBitmap(object : OnSaveBitmap {
                override fun onBitmapReady(saveBitmap: Bitmap) {


                    // A failed open or a false result from compress throws here; the catch shows
                    // the error toast and returns, so the bitmap is not stored and
                    // ShowPhotoActivity is not opened.
                    try {
                        savePhoto(saveBitmap, this@MainActivity.applicationContext, "OneClick Editor" )
                    } catch (e: Exception) {
                        onFailure(e)
                        return
                    }
                    Toast.makeText(
                        applicationContext,
                        "Photo saved",
                        Toast.LENGTH_SHORT
                    ).show()
                    // The saved bitmap is passed to the next screen through MyApplication, not as
                    // an Intent extra.
                    MyApplication.savePhotoBitmap = saveBitmap

                    val i = Intent(this@MainActivity.applicationContext, ShowPhotoActivity::class.java)
                    startActivity(i)
                }

                // This is a local method of the callback object, called only from the catch above.
                fun onFailure(exception: Exception) {
                    Toast.makeText(
                        applicationContext,
                        "Photo saved error",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

        }

        recyclerview.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false)
        // The editor must exist before save is clicked and before applyFilter runs; the preview
        // editors below are separate instances.
        mPhotoEditor = PhotoEditor.Builder(this, mPhotoEditorView!!)
            .setPinchTextScalable(true)
            .build()
        createFilterItem()

    }

    /**
     * Each call builds an editor on one preview view and renders it with one filter, 24 filters in
     * all. Items are appended as each render callback fires.
     */
    private fun createFilterItem() {


        itemList(findViewById(R.id.photoEditorView12),
            PhotoFilter.FLIP_HORIZONTAL)
        itemList(findViewById(R.id.photoEditorView13),
            PhotoFilter.GRAIN)
        itemList(findViewById(R.id.photoEditorView14),
            PhotoFilter.GRAY_SCALE)
        itemList(findViewById(R.id.photoEditorView15),
            PhotoFilter.LOMISH)
        itemList(findViewById(R.id.photoEditorView16),
            PhotoFilter.NEGATIVE)
        itemList(findViewById(R.id.photoEditorView9),
            PhotoFilter.FILL_LIGHT)
        itemList(findViewById(R.id.photoEditorView10),
            PhotoFilter.FISH_EYE)
        itemList(findViewById(R.id.photoEditorView11),
            PhotoFilter.FLIP_VERTICAL)
        itemList(findViewById(R.id.photoEditorView17),
            PhotoFilter.POSTERIZE)
        itemList(findViewById(R.id.photoEditorView18),
            PhotoFilter.ROTATE)
        itemList(findViewById(R.id.photoEditorView19),
            PhotoFilter.SATURATE)
        itemList(findViewById(R.id.photoEditorView20),
            PhotoFilter.SEPIA)
        itemList(findViewById(R.id.photoEditorView21),
            PhotoFilter.SHARPEN)
        itemList(findViewById(R.id.photoEditorView22),
            PhotoFilter.TEMPERATURE)
        itemList(findViewById(R.id.photoEditorView23),
            PhotoFilter.TINT)
        itemList(findViewById(R.id.photoEditorView1),
            PhotoFilter.NONE)
        itemList(findViewById(R.id.photoEditorView2),
            PhotoFilter.AUTO_FIX)
        itemList(findViewById(R.id.photoEditorView3),
            PhotoFilter.BLACK_WHITE)
        itemList(findViewById(R.id.photoEditorView4),
            PhotoFilter.BRIGHTNESS)
        itemList(findViewById(R.id.photoEditorView5),
            PhotoFilter.CONTRAST)
        itemList(findViewById(R.id.photoEditorView6),
            PhotoFilter.CROSS_PROCESS)
        itemList(findViewById(R.id.photoEditorView7),
            PhotoFilter.DOCUMENTARY)
        itemList(findViewById(R.id.photoEditorView8),
            PhotoFilter.DUE_TONE)
        itemList(findViewById(R.id.photoEditorView24),
            PhotoFilter.VIGNETTE)

    }

    /**
     * On API 29 and later, the row is inserted as pending, the PNG is streamed into it, and the
     * pending flag is then cleared. Older versions write a PNG named by the current milliseconds
     * into the folder and register its path with MediaStore. If the insert returns no uri, nothing
     * is written and no exception is raised.
     */
    fun savePhoto(bitmap: Bitmap, context: Context, folderName: String): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = contentValues()
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folderName)
            values.put(MediaStore.Images.Media.IS_PENDING, true)
            // RELATIVE_PATH and IS_PENDING are introduced in API 29.

            val uri: Uri? = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                saveImageToStream(bitmap, context.contentResolver.openOutputStream(uri))
                values.put(MediaStore.Images.Media.IS_PENDING, false)
                context.contentResolver.update(uri, values, null, null)
            }
            return Uri.parse(uri?.path?:"").toString()
        } else {
            val directory =File(Environment.getExternalStorageDirectory().toString() + "/" + folderName)
            // getExternalStorageDirectory is deprecated in API 29

            if (!directory.exists()) {
                directory.mkdirs()
            }
            val fileName = System.currentTimeMillis().toString() + ".png"
            val file = File(directory, fileName)
            saveImageToStream(bitmap, FileOutputStream(file))
            if (file.absolutePath != null) {
                val values = contentValues()
                // Records the file's path so MediaStore can index a file written outside it.
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                // .DATA is deprecated in API 29
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
            return file.absolutePath
        }
    }

    /**
     * A new editor per preview keeps each filter off the main editor that gets saved.
     */
    fun itemList(photoEditorView: PhotoEditorView, filter: PhotoFilter) {
        val editor = PhotoEditor.Builder(this, photoEditorView)
            .setPinchTextScalable(true)
            .build()
        createBitmap(filter, editor)

    }

    /**
     * The filter is set before rendering so the bitmap shows it. On each result the bitmap is
     * appended and a new FilterAdapter over the whole list replaces the old one, so the strip
     * grows by one item per callback.
     */
    fun createBitmap(filter: PhotoFilter, editor: PhotoEditor) {
        editor.setFilterEffect(filter)
        editor.saveAsBitmap(object : OnSaveBitmap {
            override fun onBitmapReady(saveBitmap: Bitmap) {
                data.add(ItemList(filter, saveBitmap))
                recyclerview.adapter = FilterAdapter(data)
            }

            // Render failures are ignored, so that filter gets no preview.
            fun onFailure(exception: Exception) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApplication.staticEvent -= ::applyFilter
        // The globals are cleared only if they still belong to this activity, so a newer
        // MainActivity's editor is left in place.
        if (mPhotoEditorView?.context == this) {
            mPhotoEditor = null
            mPhotoEditorView = null
        }
    }

    /**
     * Acts on the shared editor, which is whichever one the last onCreate built.
     */
    fun applyFilter(filter: PhotoFilter) {
        mPhotoEditor?.setFilterEffect(filter)
    }

    /**
     * A null stream is skipped without error. check throws IllegalStateException when compress
     * returns false, and finally closes the stream either way. PNG is lossless, so the quality of
     * 100 has no effect.
     */
    private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?) {
        if (outputStream != null) {
            try {
                check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream))
            } finally {
                outputStream.close()
            }
        }
    }

    private fun contentValues() : ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so 12,345,678 ms is
        // stored as 12,345 s.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        return values
    }

}
