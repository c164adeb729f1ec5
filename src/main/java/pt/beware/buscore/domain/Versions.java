/*
 * Maps one ORMLite table row that holds the version numbers of five data sets. The public
 * constructor fills all five, and the setters change only the categories, schedules, stops and
 * calendar numbers.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The versions of the data sets held in the store, kept as a single row.
 */
@DatabaseTable
public class Versions {

    /**
     * ORMLite fills this in when the row is first inserted, so a Versions built by the public
     * constructor has id 0 until it is stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int categoriesVersion;

    @DatabaseField
    private int schedulesVersion;

    @DatabaseField
    private int stopsVersion;

    @DatabaseField
    private int calendarVersion;

    @DatabaseField
    private int networkVersion;

    /**
     * ORMLite builds the rows it reads from the table through this no-argument constructor. It is
     * package-private, so code outside this package must use the public constructor.
     */
    Versions() {
    }

    public Versions(int categoriesVersion, int schedulesVersion, int stopsVersion, int calendarVersion, int networkVersion) {
        this.categoriesVersion = categoriesVersion;
        this.schedulesVersion = schedulesVersion;
        this.stopsVersion = stopsVersion;
        this.calendarVersion = calendarVersion;
        this.networkVersion = networkVersion;
    }

    public int getSchedulesVersion() {
        return schedulesVersion;
    }

    public void setCategoriesVersion(int categoriesVersion) {
        this.categoriesVersion = categoriesVersion;
    }

    public void setSchedulesVersion(int schedulesVersion) {
        this.schedulesVersion = schedulesVersion;
    }

    public void setStopsVersion(int stopsVersion) {
        this.stopsVersion = stopsVersion;
    }

    public void setCalendarVersion(int calendarVersion) {
        this.calendarVersion = calendarVersion;
    }
}
