package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One direction of a bus line. A line id has an outbound row and, when hasReturn is set, a return
 * row, so the table has its own generated key. Lines order by the number in their company code.
 */
@DatabaseTable
public class Line implements Parcelable, Comparable<Line> {

    @DatabaseField(generatedId = true, columnName = "lineKey")
    private int lineKey;

    @DatabaseField(columnName = "id")
    private int id;

    @DatabaseField(columnName = "CompanyId")
    private String companyId;

    @DatabaseField(columnName = "operatorId")
    private int idOperator;

    @DatabaseField
    private String name;

    @DatabaseField
    private String returnName;

    @DatabaseField
    private boolean hasReturn;

    Line() {
    }

    public Line(int id, String companyId, int idOperator, String name, boolean hasReturn) {
        this.id = id;
        this.companyId = companyId;
        this.idOperator = idOperator;
        this.name = name;
        this.hasReturn = hasReturn;
    }

    public int getId() {
        return id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public int getIdOperator() {
        return idOperator;
    }

    public String getName() {
        return name;
    }

    public boolean hasReturn() {
        return hasReturn;
    }

    /**
     * By the number in the company code, then by the code itself: "2", "2A", "10".
     */
    @Override
    public int compareTo(Line other) {
        int byNumber = Integer.compare(number(companyId), number(other.companyId));
        return byNumber != 0 ? byNumber : companyId.compareTo(other.companyId);
    }

    private static int number(String code) {
        String digits = code.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(companyId);
        dest.writeInt(idOperator);
        dest.writeString(name);
        dest.writeInt(hasReturn ? 1 : 0);
    }

    public static final Creator<Line> CREATOR = new Creator<Line>() {
        @Override
        public Line createFromParcel(Parcel in) {
            return new Line(in.readInt(), in.readString(), in.readInt(), in.readString(), in.readInt() == 1);
        }

        @Override
        public Line[] newArray(int size) {
            return new Line[size];
        }
    };
}
