/*
 * A fare zone stored under the id it is given, carried between screens as a Parcelable. Its
 * toString returns the name, so lists and formatted strings show the zone name.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A fare zone of the network. It prints its name.
 */
@DatabaseTable
public class OperatorZone implements Parcelable {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    /**
     * No-argument constructor for ORMLite to build rows.
     */
    OperatorZone() {
    }

    public OperatorZone(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Gives null when the zone has no name.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order that createFromParcel reads: id, then name.
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<OperatorZone> CREATOR = new Creator<OperatorZone>() {
        @Override
        public OperatorZone createFromParcel(Parcel in) {
            return new OperatorZone(in.readInt(), in.readString());
        }

        @Override
        public OperatorZone[] newArray(int size) {
            return new OperatorZone[size];
        }
    };
}
