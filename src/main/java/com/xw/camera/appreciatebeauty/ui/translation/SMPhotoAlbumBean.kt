/*
 * Parcelable holder for a list of path strings, written and read as one string list so their order
 * survives.
 */
package com.xw.camera.appreciatebeauty.ui.translation

import android.os.Parcel
import android.os.Parcelable

/**
 * 选中的图片路径，经 Intent 传递。
 */
class SMPhotoAlbumBean(var paths: MutableList<String>? = null) : Parcelable {

    /**
     * createStringArrayList returns null when a null list was written, so paths stays null on the
     * receiving side.
     */
    constructor(parcel: Parcel) : this(parcel.createStringArrayList())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(paths)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SMPhotoAlbumBean> {
        override fun createFromParcel(parcel: Parcel): SMPhotoAlbumBean = SMPhotoAlbumBean(parcel)

        override fun newArray(size: Int): Array<SMPhotoAlbumBean?> = arrayOfNulls(size)
    }
}
