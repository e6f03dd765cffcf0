/*
 * Represents a school that Jackson can fill from JSON, that a picker lists by name, and that
 * Android can pass as a Parcel. Only mark is a constructor property, while schoolId and schoolName
 * live in the body. The generated copy and toString therefore see only mark, and equals is
 * overridden to match schools by schoolId alone.
 */
package com.brivoro.unirun.entities

import android.os.Parcel
import android.os.Parcelable

import com.contrarywind.interfaces.IPickerViewData
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class UniSchool(private val mark: Int=0) : IPickerViewData, Parcelable {

    var schoolId: Int = 0
    var schoolName: String? = null

    override fun getPickerViewText(): String? {
        return schoolName
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mark)
        dest.writeInt(schoolId)
        dest.writeString(schoolName)
    }

    override fun describeContents() = 0

    /**
     * Reads the values in the order writeToParcel wrote them.
     */
    constructor(source: Parcel) :this(source.readInt()) {
        schoolId = source.readInt()
        schoolName = source.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (other is UniSchool) {
            return other.schoolId == this.schoolId
        }
        // Any other type falls back to identity comparison, which is false here.
        return super.equals(other)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UniSchool> = object : Parcelable.Creator<UniSchool> {
            override fun createFromParcel(source: Parcel): UniSchool {
                return UniSchool(source)
            }

            override fun newArray(size: Int): Array<UniSchool?> {
                return arrayOfNulls(size)
            }
        }
    }
}
