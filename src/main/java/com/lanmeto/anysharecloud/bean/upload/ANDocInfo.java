package com.lanmeto.anysharecloud.bean.upload;

import android.os.Parcel;

public class ANDocInfo extends UploadFileInfo {
    public boolean mIsDirectory;
    public int mResourceId;

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mIsDirectory and mResourceId are not written, so a copy read back has false and 0 for
        // them.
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

    public static final Creator<ANDocInfo> CREATOR = new Creator<ANDocInfo>() {
        @Override
        public ANDocInfo createFromParcel(Parcel source) {
            // The field order must stay path, title, size, flag to match writeToParcel.
            ANDocInfo info = new ANDocInfo();
            info.mFilePath = source.readString();
            info.mTitle = source.readString();
            info.mSize = source.readLong();
            // Any nonzero byte restores isUploading as true, matching the 1 or 0 written above.
            info.isUploading = source.readByte() != 0;
            return info;
        }

        @Override
        public ANDocInfo[] newArray(int size) {
            return null;
        }
    };
}
