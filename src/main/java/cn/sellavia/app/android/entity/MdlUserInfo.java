/*
 * A user profile (personal details, WeChat profile data, location, relative contact, permission
 * flags, organisation id and auth code) that can be passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor list the fields in one shared order. That order differs
 * from the declaration order, because wx_unionid is declared last but sits after phone in the
 * stream.
 */
package cn.sellavia.app.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MdlUserInfo implements Parcelable {
    public String uid;          //用户id
    public String name;         //用户名称
    public String sex;          //用户性别
    public String age;          //用户年龄
    public String headpicture;  //用户头像
    public String phone;        //用户手机号

    public String wx_nickname;  // 微信昵称
    public String wx_sex;       // 微信性别
    public String wx_headimagurl;   // 微信头像

    public String province;     // 所在省
    public String city;         // 所在市
    public String address;      // 居住详细地址
    public String profession;   // 职业

    public String relativeName;     //亲人姓名
    public String relativeSex;      // 亲人性别
    public String relativePhoneNo;  // 亲人电话
    public String relativeRelation; // 亲人关系
    public String serviceStaffId;//绑定验配师id

    public boolean hasCollectPerm; //是否有采集权限
    public String collectAgencyName; //采集机构

    /**
     * Gson reads and writes this field under the JSON key "wornFlag" instead of the Java field
     * name.
     */
    @SerializedName("wornFlag")
    public boolean haseWearingHAExperience; //是否戴过助听器

    /**
     * A primitive long, so it is 0, not null, when absent.
     */
    public long associatedOrgId;  //挂靠机构id

    public boolean hasAssistPerm; //是否有辅助写入权限

    public String authCode; //授权码


    public MdlUserInfo() {
    }

    /**
     * Reads in write order: six profile Strings, then wx_unionid and the three WeChat Strings, the
     * four location Strings, the five relative and staff Strings, then the flags, agency name, org
     * id and authCode.
     */
    protected MdlUserInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        sex = in.readString();
        age = in.readString();
        headpicture = in.readString();
        phone = in.readString();

        wx_unionid = in.readString();
        wx_nickname = in.readString();
        wx_sex = in.readString();
        wx_headimagurl = in.readString();

        province = in.readString();
        city = in.readString();
        address = in.readString();
        profession = in.readString();

        relativeName = in.readString();
        relativeSex = in.readString();
        relativePhoneNo = in.readString();
        relativeRelation = in.readString();
        serviceStaffId = in.readString();

        // Booleans travel as one byte each, and any nonzero byte reads as true. The writer sends 1
        // or 0.
        hasCollectPerm = in.readByte() != 0;
        collectAgencyName = in.readString();
        haseWearingHAExperience = in.readByte() != 0;
        associatedOrgId = in.readLong();

        hasAssistPerm = in.readByte() != 0;

        authCode = in.readString();
    }

    public static final Creator<MdlUserInfo> CREATOR = new Creator<MdlUserInfo>() {
        @Override
        public MdlUserInfo createFromParcel(Parcel in) {
            return new MdlUserInfo(in);
        }

        @Override
        public MdlUserInfo[] newArray(int size) {
            return new MdlUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must go at the same position here and in the Parcel constructor, or every
     * later field is read from the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(headpicture);
        dest.writeString(phone);

        dest.writeString(wx_unionid);
        dest.writeString(wx_nickname);
        dest.writeString(wx_sex);
        dest.writeString(wx_headimagurl);

        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(profession);

        dest.writeString(relativeName);
        dest.writeString(relativeSex);
        dest.writeString(relativePhoneNo);
        dest.writeString(relativeRelation);
        dest.writeString(serviceStaffId);

        dest.writeByte((byte) (hasCollectPerm ? 1 : 0));
        dest.writeString(collectAgencyName);
        dest.writeByte((byte) (haseWearingHAExperience ? 1 : 0));
        dest.writeLong(associatedOrgId);

        dest.writeByte((byte) (hasAssistPerm ? 1 : 0));

        dest.writeString(authCode);
    }

    /**
     * Declared here, but it is parcelled right after phone in both methods, so its position in the
     * stream does not follow the declaration order.
     */
    public String wx_unionid;   // 微信unionid
}
