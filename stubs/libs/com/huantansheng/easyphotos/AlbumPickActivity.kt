// Stand-in for the EasyPhotos album screen: launches the system image picker, copies up to the asked count of picks into the cache dir and returns them as Photos and paths.
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File
import java.io.IOException

class AlbumPickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_COUNT, 1) > 1), PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uris = ArrayList<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data?.data?.let { uris.add(it) }
        val photos = ArrayList<Photo>()
        if (requestCode == PICK && resultCode == RESULT_OK) {
            // The system picker has no upper limit, so picks past the asked count are dropped
            // here, while the EasyPhotos album stops selection at the count.
            uris.take(intent.getIntExtra(EXTRA_COUNT, 1).coerceAtLeast(0)).forEach { photos.add(copy(it)) }
        }
        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos)
                    .putStringArrayListExtra(EasyPhotos.RESULT_PATHS, ArrayList(photos.map { it.path })))
        }
        finish()
    }

    /** The app reads the picks as files, so each one is copied out of the content provider. */
    private fun copy(uri: Uri): Photo {
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
                ?: uri.lastPathSegment ?: "image.jpg"
        // Returned paths point to copies in the app cache, not to the images' own files as in
        // EasyPhotos.
        val file = File(File(cacheDir, "easyphotos").apply { mkdirs() }, "${System.currentTimeMillis()}_$name")
        val input = contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        return Photo(name, file.path, file.lastModified(), bounds.outWidth, bounds.outHeight, file.length(),
                contentResolver.getType(uri) ?: bounds.outMimeType)
    }

    companion object {
        internal const val EXTRA_COUNT = "count"
        private const val PICK = 1
    }
}
