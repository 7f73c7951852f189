/*
 * Robolectric tests drive the app through picking, editing, the filter strip, saving, showing and
 * the loading row. Before each test, setUp writes a 6x4 PNG to the cache and points pathPhoto at
 * it, and it empties the shared handler list. A reflection proxy implements PhotoEditor, so a test
 * can control which bitmap a save delivers and can record which filters get applied. Tests reach
 * into the activities' views and the top-level editor fields, and they run queued main-looper work
 * by hand.
 */
package com.obnovex.ckeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ja.burhanrashid52.photoeditor.OnSaveBitmap
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoFilter

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Proxy

/**
 * Native graphics mode makes bitmaps hold real pixels, so PNG compression and decoding produce
 * real sizes that the tests can check.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobsTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; it collects
     * filters in the order the proxy receives them.
     */
    private val filtersSet = ArrayList<PhotoFilter>()

    @Before
    fun setUp() {
        // staticEvent lives in a companion object, so handlers left by an earlier test's activity
        // would otherwise fire here too.
        MyApplication.staticEvent.clear()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        // A 6x4 size lets j2 tell width from height in the decoded photo.
        file.outputStream().use { bitmap(6, 4).compress(Bitmap.CompressFormat.PNG, 100, it) }
        MyApplication.pathPhoto = Uri.fromFile(file)
    }

    /**
     * saveAsBitmap hands the given bitmap to the OnSaveBitmap in the last argument at once, so the
     * save callback runs synchronously inside the call. setFilterEffect records its filter, and
     * every other method does nothing.
     */
    private fun editor(bitmap: Bitmap): PhotoEditor =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PhotoEditor::class.java)) { _, method, args ->
            when (method.name) {
                "saveAsBitmap" -> (args.last() as OnSaveBitmap).onBitmapReady(bitmap)
                "setFilterEffect" -> filtersSet.add(args[0] as PhotoFilter)
            }
            null
        } as PhotoEditor

    private fun bitmap(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    private fun editorScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The main looper is paused under Robolectric, so posted work runs only when this drains the
     * queue.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each filter gets its own 2x2 proxy editor. Idling afterwards lets posted list updates and
     * layout run before rows are read.
     */
    private fun strip(activity: MainActivity, vararg filters: PhotoFilter): RecyclerView {
        filters.forEach { activity.createBitmap(it, editor(bitmap(2, 2))) }
        idle()
        return activity.findViewById(R.id.recyclerView)
    }

    @Test
    fun j1PickPhotoOpensEditorAndCancelOpensNothing() {
        val picker = Robolectric.buildActivity(PickPhotoActivity::class.java).setup().get()
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        // setUp's file URI is reused as the picked result. pathPhoto is then cleared, so the later
        // assertion proves that the result handler stored it.
        val picked = MyApplication.pathPhoto!!
        MyApplication.pathPhoto = null
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(picked, MyApplication.pathPhoto)
        assertEquals(MainActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        assertTrue(picker.isFinishing)

        val cancelled = Robolectric.buildActivity(PickPhotoActivity::class.java).setup().get()
        val again = shadowOf(cancelled).nextStartedActivityForResult
        // Clearing the queue removes the picker request itself, so a null next activity means the
        // cancel started nothing.
        shadowOf(cancelled).clearNextStartedActivities()
        shadowOf(cancelled).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(cancelled).nextStartedActivity)
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun j2EditorShowsPickedPhotoAndBackFinishes() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        val shown = mPhotoEditorView!!.source.drawable
        // A 6x4 drawable shows that the editor decoded the exact file written in setUp.
        assertEquals(6, shown.intrinsicWidth)
        assertEquals(4, shown.intrinsicHeight)
        activity.findViewById<ImageView>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)
        screen.destroy()
        // Destroying the screen is expected to remove its handlers and clear the shared editor.
        assertEquals(0, MyApplication.staticEvent.size)
        assertNull(mPhotoEditor)
    }

    @Test
    fun j3ThumbnailsFillTheStripInCallbackOrder() {
        val activity = editorScreen()
        val recycler = strip(activity, PhotoFilter.SEPIA, PhotoFilter.GRAY_SCALE)
        // Both thumbnail editors applied their filters in the order the calls were made, and the
        // strip data follows that same order.
        assertEquals(listOf(PhotoFilter.SEPIA, PhotoFilter.GRAY_SCALE), filtersSet)
        assertEquals(listOf(PhotoFilter.SEPIA, PhotoFilter.GRAY_SCALE), activity.data.map { it.filter })
        assertEquals(2, recycler.childCount)
        for (i in 0..1) {
            val row = recycler.getChildAt(i)
            // assertSame demands the very bitmap object stored in the data, not merely an equal
            // copy.
            assertSame(activity.data[i].bitmap, (row.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap)
            assertEquals(activity.data[i].filter.name, row.findViewById<TextView>(R.id.textView).text)
        }
    }

    @Test
    fun j4TapAppliesFilterToMainEditorAndDoesNothingWithoutEditor() {
        val activity = editorScreen()
        val recycler = strip(activity, PhotoFilter.SEPIA, PhotoFilter.VIGNETTE)
        // Clearing drops the calls made while building thumbnails, so only the tap's effect on the
        // main editor is counted.
        filtersSet.clear()
        mPhotoEditor = editor(bitmap(1, 1))
        recycler.getChildAt(1).performClick()
        assertEquals(listOf(PhotoFilter.VIGNETTE), filtersSet)

        // With no editor set, a tap must record nothing; the list stays at the single VIGNETTE
        // entry.
        mPhotoEditor = null
        recycler.getChildAt(0).performClick()
        assertEquals(listOf(PhotoFilter.VIGNETTE), filtersSet)
    }

    @Test
    fun j5SaveWritesPngThroughMediaStoreAndShowsIt() {
        val activity = editorScreen()
        val resolver = shadowOf(activity.contentResolver)
        val written = ByteArrayOutputStream()
        // Writes to the URI that the first MediaStore insert is expected to return are captured in
        // memory here.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), written)
        save(activity)
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast())
        val inserted = resolver.insertStatements.single()
        assertEquals("Pictures/OneClick Editor", inserted.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("image/png", inserted.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        val saved = MyApplication.savePhotoBitmap!!
        val png = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size())
        assertEquals(saved.width, png.width)
        assertEquals(saved.height, png.height)
        // After the bytes are written, an update is expected to clear IS_PENDING.
        assertEquals(false, resolver.updateStatements.single().contentValues.getAsBoolean(MediaStore.Images.Media.IS_PENDING))
        assertEquals(ShowPhotoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        var closed = false
        // The second save's insert is expected to get id 2; a write there throws, and the flag
        // shows that the stream is still closed.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/2"), object : OutputStream() {
            override fun write(b: Int) = throw IOException()
            override fun close() { closed = true }
        })
        save(activity)
        assertEquals("Photo saved error", ShadowToast.getTextOfLatestToast())
        assertTrue(closed)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Forcing API 28 takes the path that writes a file into an "OneClick Editor" folder on
        // external storage and records that file's path in the DATA column.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        save(activity)
        val file = File(Environment.getExternalStorageDirectory(), "OneClick Editor").listFiles()!!.single()
        assertEquals(file.path, resolver.insertStatements.last().contentValues.getAsString(MediaStore.Images.Media.DATA))
    }

    private fun save(activity: MainActivity) {
        ShadowToast.reset()
        activity.findViewById<ImageView>(R.id.saveButton).performClick()
        // This polls up to 50 times with 20 ms sleeps, about one second in all, idling the looper
        // each time until some toast appears.
        for (i in 1..50) if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(20); idle() }
    }

    @Test
    fun j6ShowPhotoShowsSavedBitmap() {
        val saved = bitmap(3, 3)
        MyApplication.savePhotoBitmap = saved
        val activity = Robolectric.buildActivity(ShowPhotoActivity::class.java).setup().get()
        assertSame(saved, (activity.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun j7LoadingRowInflatesProgressBarAndLogsState() {
        // A FrameLayout is enough as the parent for inflation, and the empty lambda is the retry
        // callback the holder takes.
        val holder = LoaderAdapter.LoadStateViewHolder(FrameLayout(RuntimeEnvironment.getApplication())) {}
        assertTrue(holder.itemView is ProgressBar)
        assertEquals(R.id.progressbar, holder.itemView.id)
        holder.bind("Loading")
        // The log message carries a leading space before the state text.
        assertEquals(listOf(" Loading"), ShadowLog.getLogsForTag("loaderadapter").map { it.msg })
    }
}
