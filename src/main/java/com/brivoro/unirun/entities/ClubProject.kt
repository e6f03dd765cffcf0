/*
 * Holds one project point (its id, name and join count), filled by Jackson from JSON with unknown
 * keys ignored, and made Parcelable so it can travel between Android components as a parcel.
 */
package com.brivoro.unirun.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 项目点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ClubProject(
        @JsonProperty("itemId") var itemId: Int? = 0,
        @JsonProperty("itemName") var itemName: String? = "",
        @JsonProperty("joinNum") var joinNum: Int? = 0
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them; readValue keeps a null
     * Int as null.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    /**
     * The write order must stay the same as the read order in the Parcel constructor, or the
     * fields are read back wrongly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(itemId)
        writeString(itemName)
        writeValue(joinNum)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClubProject> = object : Parcelable.Creator<ClubProject> {
            override fun createFromParcel(source: Parcel): ClubProject = ClubProject(source)
            override fun newArray(size: Int): Array<ClubProject?> = arrayOfNulls(size)
        }
    }
}
