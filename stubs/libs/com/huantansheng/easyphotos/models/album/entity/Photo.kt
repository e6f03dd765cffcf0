// Stand-in for EasyPhotos Photo: one picked image (name, file path, time, size in px and bytes, MIME type), Parcelable for result extras.
package com.huantansheng.easyphotos.models.album.entity

import android.os.Parcel
import android.os.Parcelable

class Photo(var name: String?, var path: String?, var time: Long, var width: Int, var height: Int,
            var size: Long, var type: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(path)
        dest.writeLong(time)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(size)
        dest.writeString(type)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(source: Parcel) = Photo(source.readString(), source.readString(),
                    source.readLong(), source.readInt(), source.readInt(), source.readLong(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
        }
    }
}
