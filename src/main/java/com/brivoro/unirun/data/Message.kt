/*
 * Carries a push, notice or reminder message from the server's JSON into Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR hands that constructor to the platform.
 */
package com.brivoro.unirun.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 推送/公告/提醒消息。notifyType 1 网页, 2 签到, 3 强制下线；contentType 1 富文本, 2 文字, 3 链接, 4 签到；
 * sendType 2、4 为提醒；readStatus 1 已读。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Message() : Parcelable {
    var pushId: Long? = null
    var title: String? = null
    var content: String? = null
    var imgUrl: String? = null
    var url: String? = null
    var serviceTime: String? = null
    var readStatus: Int = 0
    var sendType: Int = 0
    var notifyType: Int = 0
    var contentType: Int = 0
    var messageId: String? = null
    var localTime: String? = null

    constructor(source: Parcel) : this() {
        // pushId may be null, so it is written with writeValue and read back with readValue as
        // Long?, which keeps the null.
        pushId = source.readValue(Long::class.java.classLoader) as Long?
        title = source.readString()
        content = source.readString()
        imgUrl = source.readString()
        url = source.readString()
        serviceTime = source.readString()
        readStatus = source.readInt()
        sendType = source.readInt()
        notifyType = source.readInt()
        contentType = source.readInt()
        messageId = source.readString()
        localTime = source.readString()
    }

    /**
     * The order here must match the Parcel constructor field for field; a new field has to go at
     * the same place in both, or every later field is read wrong.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(pushId)
        writeString(title)
        writeString(content)
        writeString(imgUrl)
        writeString(url)
        writeString(serviceTime)
        writeInt(readStatus)
        writeInt(sendType)
        writeInt(notifyType)
        writeInt(contentType)
        writeString(messageId)
        writeString(localTime)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = object : Parcelable.Creator<Message> {
            override fun createFromParcel(source: Parcel): Message = Message(source)
            override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
        }
    }
}
