// Stand-in for EasyPhotos: createAlbum(...).setCount(n).start(code) opens AlbumPickActivity, which answers with the picked Photos and paths.
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.Intent
import com.huantansheng.easyphotos.engine.ImageEngine

object EasyPhotos {
    internal const val RESULT_PHOTOS = "keyOfEasyPhotosResult"
    internal const val RESULT_PATHS = "keyOfEasyPhotosResultPaths"

    /** The system picker shows the images and its own sources, so the camera flag and the engine are not used. */
    @JvmStatic
    fun createAlbum(activity: Activity, isShowCamera: Boolean, imageEngine: ImageEngine) = AlbumBuilder(activity)
}

class AlbumBuilder internal constructor(private val activity: Activity) {
    private var count = 1

    /** Only a camera capture would need the FileProvider; the system picker does not. */
    fun setFileProviderAuthority(fileProviderAuthority: String) = this

    fun setCount(selectorMaxCount: Int) = apply { count = selectorMaxCount }

    fun start(requestCode: Int) {
        activity.startActivityForResult(Intent(activity, AlbumPickActivity::class.java)
                .putExtra(AlbumPickActivity.EXTRA_COUNT, count), requestCode)
    }
}
