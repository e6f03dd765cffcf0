/*
 * Carries three day strings as a Parcelable: writeToParcel writes them in a fixed order, and the
 * secondary constructor, called through CREATOR, reads them back in that order.
 */
package com.brivoro.unirun.entities

import android.os.Parcel
import android.os.Parcelable

data class WeekDay(var dayOfWeek: String? = "",
                   var dayOfMonth: String? = "",
                   var param: String? = ""): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dayOfWeek)
        dest.writeString(dayOfMonth)
        dest.writeString(param)
    }

    override fun describeContents(): Int = 0

    /**
     * The reads must follow writeToParcel's order, or the fields come back swapped.
     */
    constructor(source: Parcel) : this(source.readString(),source.readString(),source.readString())

    companion object {
        // @JvmField makes CREATOR a static Java field, which Android needs in order to rebuild a
        // WeekDay from a Parcel.
        @JvmField
        val CREATOR: Parcelable.Creator<WeekDay> = object : Parcelable.Creator<WeekDay> {
            override fun createFromParcel(source: Parcel): WeekDay {
                return WeekDay(source)
            }

            override fun newArray(size: Int): Array<WeekDay?> {
                return arrayOfNulls(size)
            }
        }
    }
}
