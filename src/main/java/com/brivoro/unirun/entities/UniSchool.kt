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

    /**
     * Only mark is parceled, so schoolId and schoolName come back as 0 and null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mark)
    }

    override fun describeContents() = 0

    /**
     * Reads the single int that writeToParcel wrote.
     */
    constructor(source: Parcel) :this(source.readInt())

    /**
     * Equality uses schoolId alone, ignoring mark and schoolName.
     */
    override fun equals(other: Any?): Boolean {
        if (other is UniSchool) {
            return other.schoolId == this.schoolId
        }
        return super.equals(other)
    }

    companion object {
        /**
         * Android finds CREATOR as a static field, which JvmField provides.
         */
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
