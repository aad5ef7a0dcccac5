/*
 * Holds one streamer video record that a Moshi-generated adapter builds from JSON and that Android
 * passes between components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order. Strings go straight through writeString. Each nullable number or
 * flag is written as a presence marker followed by its value.
 */
package com.quamelin.quamelin.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamerVideoModel(
    val id: String,
    val title: String?,
    val detail: String?,
    val label: String?,
    val videoUrl: String?,
    val coverUrl: String?,
    val streamerId: String?,
    val streamerName: String?,
    val streamerAvatar: String?,
    val isFollow: Int?,
    val isLike: Boolean?,
    val likeCount: Int?,
    val commentCount: Int?,
    val command: String?
): Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. id must be non-null, so a
     * parcel whose first string is null throws a NullPointerException here.
     */
    constructor(source: Parcel): this(
        source.readString()!!,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readInt() != 0,
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readInt(),
        source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(detail)
        dest.writeString(label)
        dest.writeString(videoUrl)
        dest.writeString(coverUrl)

        dest.writeString(streamerId)
        dest.writeString(streamerName)
        dest.writeString(streamerAvatar)

        // A nullable Int is stored as a marker and then the value. isFollow = 3 writes 1 then 3,
        // while null writes only 0, so the reader skips the second read.
        if(isFollow == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(isFollow)
        }
        // isLike also maps the Boolean to an Int: true writes 1 then 1, and false writes 1 then 0.
        if(isLike == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(if(isLike) 1 else 0)
        }
        if(likeCount == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(likeCount)
        }

        if(commentCount == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(commentCount)
        }

        dest.writeString(command)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StreamerVideoModel> = object : Parcelable.Creator<StreamerVideoModel> {
            override fun createFromParcel(source: Parcel): StreamerVideoModel =
                StreamerVideoModel(source)
            override fun newArray(size: Int): Array<StreamerVideoModel?> = arrayOfNulls(size)
        }
    }

}
