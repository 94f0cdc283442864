/*
 * One test record made of eight String fields and a list of MdlTestRecordItem details, which can
 * be passed as a Parcel. The only constructor is protected and reads from a Parcel, so instances
 * are built by CREATOR. The write and read methods must keep the same field order.
 */
package cn.sellavia.app.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MdlTestRecord implements Parcelable {
    public String id;
    public String testTime;
    public String memo;
    public String patientId;
    public String productId;
    public String serviceStaffId;
    public String testTypeEnum;
    public String earType;
    public List<MdlTestRecordItem> details;

    /**
     * Reads the eight Strings in write order, then builds the details list through
     * MdlTestRecordItem.CREATOR.
     */
    protected MdlTestRecord(Parcel in) {
        id = in.readString();
        testTime = in.readString();
        memo = in.readString();
        patientId = in.readString();
        productId = in.readString();
        serviceStaffId = in.readString();
        testTypeEnum = in.readString();
        earType = in.readString();
        // If writeTypedList was given a null list, createTypedArrayList returns null, so details
        // can be null here.
        details = in.createTypedArrayList(MdlTestRecordItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(testTime);
        dest.writeString(memo);
        dest.writeString(patientId);
        dest.writeString(productId);
        dest.writeString(serviceStaffId);
        dest.writeString(testTypeEnum);
        dest.writeString(earType);
        // writeTypedList calls each item's own writeToParcel, so item layout changes happen in
        // MdlTestRecordItem alone.
        dest.writeTypedList(details);
    }

    public static final Creator<MdlTestRecord> CREATOR = new Creator<MdlTestRecord>() {
        @Override
        public MdlTestRecord createFromParcel(Parcel in) {
            return new MdlTestRecord(in);
        }

        @Override
        public MdlTestRecord[] newArray(int size) {
            return new MdlTestRecord[size];
        }
    };
}
