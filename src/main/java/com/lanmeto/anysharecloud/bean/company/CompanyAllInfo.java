package com.lanmeto.anysharecloud.bean.company;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable company record. Most fields travel as strings; only status_modify_time and own_time
 * are longs.
 */
public class CompanyAllInfo implements Parcelable {
    /**
     * 企业编号
     */
    public String id;
    /**
     * 企业名
     */
    public String name;
    /**
     * 短信时间
     */
    public String SMStime;
    /**
     * 短信
     */
    public String SMS;
    /**
     * 创建执行者
     */
    public String uuid;
    /**
     * 管理员邮箱
     */
    public String email;
    /**
     * 管理员电话
     */
    public String mobile;
    /**
     * 企业添加日期
     */
    public String addtime;
    public String activation;
    /**
     * 企业的cid
     */
    public String cid;
    /**
     * 企业配额
     */
    public String size;
    /**
     * 企业类型
     */
    public String type;
    /**
     * 企业状态
     */
    public String status;
    public long status_modify_time;
    public String money;
    public String ticket;
    public long own_time;
    public String yfb_switch;
    /**
     * 创建者名
     */
    public String create_name;

    /**
     * Accessors cover id only; all other fields are set directly.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        // Returns 0 because no file descriptors are written.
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
        // The write order is the format: 19 values, with longs in 14th and 17th place
        // (status_modify_time, own_time). A new field must be added here and read at the same
        // position in CompanyAllInfo(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.SMStime);
        dest.writeString(this.SMS);
        dest.writeString(this.uuid);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        dest.writeString(this.addtime);
        dest.writeString(this.activation);
        dest.writeString(this.cid);
        dest.writeString(this.size);
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeLong(this.status_modify_time);
        dest.writeString(this.money);
        dest.writeString(this.ticket);
        dest.writeLong(this.own_time);
        dest.writeString(this.yfb_switch);
        dest.writeString(this.create_name);
    }

    public CompanyAllInfo() {
    }

    /**
     * Must mirror writeToParcel exactly. Reading a long where a string was written, or skipping
     * one field, corrupts every value after it.
     */
    protected CompanyAllInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.SMStime = in.readString();
        this.SMS = in.readString();
        this.uuid = in.readString();
        this.email = in.readString();
        this.mobile = in.readString();
        this.addtime = in.readString();
        this.activation = in.readString();
        this.cid = in.readString();
        this.size = in.readString();
        this.type = in.readString();
        this.status = in.readString();
        this.status_modify_time = in.readLong();
        this.money = in.readString();
        this.ticket = in.readString();
        this.own_time = in.readLong();
        this.yfb_switch = in.readString();
        this.create_name = in.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor, so it follows the same field order.
     */
    public static final Parcelable.Creator<CompanyAllInfo> CREATOR = new Parcelable.Creator<CompanyAllInfo>() {
        @Override
        public CompanyAllInfo createFromParcel(Parcel source) {
            return new CompanyAllInfo(source);
        }

        @Override
        public CompanyAllInfo[] newArray(int size) {
            return new CompanyAllInfo[size];
        }
    };
}
