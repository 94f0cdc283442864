/*
 * One test reading (ids, side, frequency, threshold and uncomfortable level), serialised to a
 * Parcel in a fixed mixed order of Strings and ints.
 */
package cn.sellavia.app.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MdlTestRecordItem implements Parcelable {
    public String id;
    public String testSheetId;
    public int auditoryThreshold; //听力阈值
    public int frequency;
    public String leftRight;
    public int uncomfortableLevel; //最大输出声压级

    /**
     * The order is String id, String testSheetId, int auditoryThreshold, int frequency, String
     * leftRight, int uncomfortableLevel. Reading a String where an int was written would shift
     * every later field.
     */
    protected MdlTestRecordItem(Parcel in) {
        id = in.readString();
        testSheetId = in.readString();
        auditoryThreshold = in.readInt();
        frequency = in.readInt();
        leftRight = in.readString();
        uncomfortableLevel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field; both methods change together.
        dest.writeString(id);
        dest.writeString(testSheetId);
        dest.writeInt(auditoryThreshold);
        dest.writeInt(frequency);
        dest.writeString(leftRight);
        dest.writeInt(uncomfortableLevel);
    }

    public static final Creator<MdlTestRecordItem> CREATOR = new Creator<MdlTestRecordItem>() {
        @Override
        public MdlTestRecordItem createFromParcel(Parcel in) {
            return new MdlTestRecordItem(in);
        }

        @Override
        public MdlTestRecordItem[] newArray(int size) {
            return new MdlTestRecordItem[size];
        }
    };
}
