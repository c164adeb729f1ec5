/*
 * A bus stop stored under the id it is given, with its name, the zone id it lies in and an
 * operator-stop flag. It is carried between screens as a Parcelable, and its toString returns the
 * name for lists and formatted text.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bus stop and the zone it lies in. It prints its name.
 */
@DatabaseTable
public class Stop implements Parcelable {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private int zoneId;

    /**
     * Only set through the parcel, since the public constructor leaves it false.
     */
    @DatabaseField
    private boolean isOperatorStop;

    /**
     * No-argument constructor for ORMLite to build rows.
     */
    Stop() {
    }

    public Stop(int id, String name, int zoneId) {
        this.id = id;
        this.name = name;
        this.zoneId = zoneId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getZoneId() {
        return zoneId;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel: id, name, zoneId, then the flag as 1 or 0.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(zoneId);
        dest.writeInt(isOperatorStop ? 1 : 0);
    }

    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            // The flag is not a constructor argument, so it is set after the constructor call.
            Stop stop = new Stop(in.readInt(), in.readString(), in.readInt());
            stop.isOperatorStop = in.readInt() == 1;
            return stop;
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
}
