package com.lanmeto.anysharecloud.bean.upload;

import android.os.Parcel;

/**
 * Adds no fields, so writing the four UploadFileInfo fields captures the whole object.
 */
public class ANPictureInfo extends UploadFileInfo {

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order path, title, size, flag is the format, and createFromParcel reads it back the
        // same way.
        dest.writeString(this.mFilePath);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mSize);
        // isUploading travels as a single byte, 1 or 0.
        dest.writeByte(isUploading ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ANPictureInfo> CREATOR = new Creator<ANPictureInfo>() {
        @Override
        public ANPictureInfo createFromParcel(Parcel source) {
            // Builds via the no-arg constructor, then fills the fields in write order.
            ANPictureInfo info = new ANPictureInfo();
            info.mFilePath = source.readString();
            info.mTitle = source.readString();
            info.mSize = source.readLong();
            info.isUploading = source.readByte() != 0;
            return info;
        }

        @Override
        public ANPictureInfo[] newArray(int size) {
            return null;
        }
    };
}
