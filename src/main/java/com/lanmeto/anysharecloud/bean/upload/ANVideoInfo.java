package com.lanmeto.anysharecloud.bean.upload;

import android.graphics.Bitmap;
import android.os.Parcel;

public class ANVideoInfo extends UploadFileInfo {
    public Bitmap mThumbBitmap;
    public String mMimeType;

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Neither mThumbBitmap nor mMimeType is written, so a copy read back holds null for both.
        dest.writeString(this.mFilePath);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mSize);
        dest.writeByte(isUploading ? (byte) 1 : (byte) 0);
    }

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

    public static final Creator<ANVideoInfo> CREATOR = new Creator<ANVideoInfo>() {
        @Override
        public ANVideoInfo createFromParcel(Parcel source) {
            // Reads path, title, size, then flag, the order writeToParcel uses. Changing one side
            // alone shifts the values after it.
            ANVideoInfo info = new ANVideoInfo();
            info.mFilePath = source.readString();
            info.mTitle = source.readString();
            info.mSize = source.readLong();
            // Any nonzero byte counts as true.
            info.isUploading = source.readByte() != 0;
            return info;
        }

        @Override
        public ANVideoInfo[] newArray(int size) {
            return null;
        }
    };
}
