/*
 * Pairs one filter with its preview bitmap for one strip row.
 */
package com.obnovex.ckeditor

import android.graphics.Bitmap

import ja.burhanrashid52.photoeditor.PhotoFilter

class ItemList(val filter: PhotoFilter, val bitmap: Bitmap)
