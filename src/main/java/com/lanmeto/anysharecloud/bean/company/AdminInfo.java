package com.lanmeto.anysharecloud.bean.company;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable copy of an admin record. writeToParcel and the Parcel constructor must use the same
 * field order and types.
 */
public class AdminInfo implements Parcelable {
    public String cid;
    public String uname;
    public String job;
    public int mobile;
    public String email;
    public String cname;

    @Override
    public String toString() {
        return "AdminInfo{" +
                "cid='" + cid + '\'' +
                ", uname='" + uname + '\'' +
                ", job='" + job + '\'' +
                ", mobile=" + mobile +
                ", email='" + email + '\'' +
                ", cname='" + cname + '\'' +
                '}';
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
        // No file descriptors are written, so no special contents flag is set.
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
        // The write order is the format: cid, uname, job, mobile as an int, email, cname. Any
        // change here must be mirrored in AdminInfo(Parcel).
        dest.writeString(this.cid);
        dest.writeString(this.uname);
        dest.writeString(this.job);
        dest.writeInt(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.cname);
    }

    public AdminInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A mismatch shifts every
     * later value.
     */
    protected AdminInfo(Parcel in) {
        this.cid = in.readString();
        this.uname = in.readString();
        this.job = in.readString();
        this.mobile = in.readInt();
        this.email = in.readString();
        this.cname = in.readString();
    }

    public static final Parcelable.Creator<AdminInfo> CREATOR = new Parcelable.Creator<AdminInfo>() {
        @Override
        public AdminInfo createFromParcel(Parcel source) {
            return new AdminInfo(source);
        }

        @Override
        public AdminInfo[] newArray(int size) {
            return new AdminInfo[size];
        }
    };
}
