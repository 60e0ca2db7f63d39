package com.lanmeto.anysharecloud.bean.upload;

import android.os.Parcel;

public class ANAudioInfo extends UploadFileInfo {
    public String mMimeType;

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the UploadFileInfo fields are written. mMimeType is not, so it reads back as null
        // after a round trip.
        dest.writeString(this.mFilePath);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mSize);
        // The flag is sent as one byte, 1 for true. The reader treats any nonzero byte as true.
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

    public static final Creator<ANAudioInfo> CREATOR = new Creator<ANAudioInfo>() {
        @Override
        public ANAudioInfo createFromParcel(Parcel source) {
            // Reads in the same order as writeToParcel.
            ANAudioInfo info = new ANAudioInfo();
            info.mFilePath = source.readString();
            info.mTitle = source.readString();
            info.mSize = source.readLong();
            info.isUploading = source.readByte() != 0;
            return info;
        }

        @Override
        public ANAudioInfo[] newArray(int size) {
            return null;
        }
    };
}
