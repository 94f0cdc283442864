/*
 * Describes a person profile as seven String fields (name, sex, birthday, address, profession,
 * phone, institution) and makes it Parcelable so it can pass between Android components.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order; CREATOR gives Android access to that constructor.
 */
package cn.sellavia.app.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户/操作者 描述符
 */
public class VOProfileCollectionUser implements Parcelable {

    /**
     * 受试者姓名
     */
    public String patientName;

    /**
     * 性别
     */
    public String sex;

    /**
     * 生日
     */
    public String birthday;

    /**
     * 住址
     */
    public String address;

    /**
     * 职业
     */
    public String profession;

    /**
     * 联系电话
     */
    public String telephone1;

    /**
     * 医疗机构
     */
    public String hospital;

    @Override
    public String toString() {
        return "VOProfileCollectionUser{" +
                "patientName='" + patientName + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", address='" + address + '\'' +
                ", profession='" + profession + '\'' +
                ", telephone1='" + telephone1 + '\'' +
                ", hospital='" + hospital + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor; adding or moving a
        // field on only one side shifts every later value into the wrong field.
        dest.writeString(this.patientName);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.address);
        dest.writeString(this.profession);
        dest.writeString(this.telephone1);
        dest.writeString(this.hospital);
    }

    /**
     * Lets code build an empty profile and fill the fields directly, alongside the Parcel
     * constructor.
     */
    public VOProfileCollectionUser() {
    }

    protected VOProfileCollectionUser(Parcel in) {
        this.patientName = in.readString();
        this.sex = in.readString();
        this.birthday = in.readString();
        this.address = in.readString();
        this.profession = in.readString();
        this.telephone1 = in.readString();
        this.hospital = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances; newArray only allocates a
     * null-filled array of the requested size.
     */
    public static final Creator<VOProfileCollectionUser> CREATOR = new Creator<VOProfileCollectionUser>() {
        @Override
        public VOProfileCollectionUser createFromParcel(Parcel source) {
            return new VOProfileCollectionUser(source);
        }

        @Override
        public VOProfileCollectionUser[] newArray(int size) {
            return new VOProfileCollectionUser[size];
        }
    };
}
