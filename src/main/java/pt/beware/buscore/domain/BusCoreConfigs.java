/*
 * Holds the app's last update time and an updated flag in one row whose id starts as
 * BUS_CORE_CONFIGS_ID. save writes the row through Data.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

import pt.beware.buscore.data.Data;

/**
 * The app's configuration row, always stored under BUS_CORE_CONFIGS_ID.
 */
@DatabaseTable
public class BusCoreConfigs {

    public static final int BUS_CORE_CONFIGS_ID = 1;

    @DatabaseField(id = true)
    private int id = BUS_CORE_CONFIGS_ID;

    @DatabaseField
    private long lastUpdateDate;

    @DatabaseField
    private boolean updated;

    public Calendar getLastUpdateDate() {
        // A row never given a date holds 0, which comes back as the epoch start.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(lastUpdateDate);
        return date;
    }

    public void setLastUpdateDate(Calendar lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate.getTimeInMillis();
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Stores this row, new or not.
     */
    public void save() {
        // Goes through createOrUpdate, so saving works whether or not the row exists yet.
        Data.getInstance().saveBusCoreConfigs(this);
    }
}
