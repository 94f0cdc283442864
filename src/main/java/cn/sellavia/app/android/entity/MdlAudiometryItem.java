/*
 * One audiometry point (mode, frequency, db and firstDB) that can be passed between Android
 * components as a Parcel.
 */
package cn.sellavia.app.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MdlAudiometryItem implements Parcelable {

    public static final Creator<MdlAudiometryItem> CREATOR = new Creator<MdlAudiometryItem>() {
        @Override
        public MdlAudiometryItem createFromParcel(Parcel source) {
            return new MdlAudiometryItem(source);
        }

        @Override
        public MdlAudiometryItem[] newArray(int size) {
            return new MdlAudiometryItem[size];
        }
    };
    public int mode;
    public int frequency;
    public int db;
    public int firstDB;

    /**
     * Three-argument form that sets firstDB to 0, so callers without a first reading still get a
     * complete item.
     */
    public MdlAudiometryItem(int mode, int frequency, int db)
    {
        this(mode, frequency, db, 0);
    }

    public MdlAudiometryItem(int mode, int frequency, int db, int firstDB)
    {
        this.mode = mode;
        this.frequency = frequency;
        this.db = db;
        this.firstDB = firstDB;
    }

    @Override
    public String toString() {
        return "MdlAudiometryItem{" +
                "mode=" + mode +
                ", frequency=" + frequency +
                ", db=" + db +
                ", firstDB=" + firstDB +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four ints in the order mode, frequency, db, firstDB. The Parcel constructor
        // reads them back in the same order, so both methods must change together.
        dest.writeInt(this.mode);
        dest.writeInt(this.frequency);
        dest.writeInt(this.db);
        dest.writeInt(this.firstDB);
    }

    /**
     * Restores the fields in the order writeToParcel wrote them; a mismatch would silently swap
     * values.
     */
    protected MdlAudiometryItem(Parcel in) {
        this.mode = in.readInt();
        this.frequency = in.readInt();
        this.db = in.readInt();
        this.firstDB = in.readInt();
    }
}
