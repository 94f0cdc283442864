/*
 * Holds the fields of a login result (authority, ids, phone number, nickname and an int user
 * state) and carries them across Android components as a Parcel. Getters and setters give plain
 * access. writeToParcel and the Parcel constructor move the same six fields in one fixed order,
 * and CREATOR lets Android rebuild the object from that stream.
 */
package cn.sellavia.app.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MdlLoginResponse implements Parcelable {

    private String authority;
    private String id;
    private String unionId;
    private String cellPhoneNo;
    private String nickname;
    private int userState;

    /**
     * The empty constructor leaves every String null and userState at 0; the setters fill the
     * fields in later.
     */
    public MdlLoginResponse() {
    }

    public String getAuthority() {
        return authority;
    }

    public String getCellPhoneNo() {
        return cellPhoneNo;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUnionId() {
        return unionId;
    }

    public int getUserState() {
        return userState;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setCellPhoneNo(String cellPhoneNo) {
        this.cellPhoneNo = cellPhoneNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    @Override
    public String toString() {
        return "MdlLoginResponse{" +
                "authority='" + authority + '\'' +
                ", id='" + id + '\'' +
                ", unionId='" + unionId + '\'' +
                ", cellPhoneNo='" + cellPhoneNo + '\'' +
                ", nickname='" + nickname + '\'' +
                ", userState=" + userState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five Strings, then the int. A null String is written as null and read back as
        // null, so unset fields survive the round trip.
        dest.writeString(this.authority);
        dest.writeString(this.id);
        dest.writeString(this.unionId);
        dest.writeString(this.cellPhoneNo);
        dest.writeString(this.nickname);
        dest.writeInt(this.userState);
    }

    /**
     * Reads authority, id, unionId, cellPhoneNo, nickname, then userState, which is exactly the
     * write order. Adding a field means adding it at the same position in both methods.
     */
    protected MdlLoginResponse(Parcel in) {
        this.authority = in.readString();
        this.id = in.readString();
        this.unionId = in.readString();
        this.cellPhoneNo = in.readString();
        this.nickname = in.readString();
        this.userState = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to size arrays of them.
     */
    public static final Creator<MdlLoginResponse> CREATOR = new Creator<MdlLoginResponse>() {
        @Override
        public MdlLoginResponse createFromParcel(Parcel source) {
            return new MdlLoginResponse(source);
        }

        @Override
        public MdlLoginResponse[] newArray(int size) {
            return new MdlLoginResponse[size];
        }
    };
}
