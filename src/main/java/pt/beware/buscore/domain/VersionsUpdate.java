package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.buscore.data.Data;

/**
 * When the data versions were last checked. Kept as row 1.
 */
@DatabaseTable
public class VersionsUpdate {

    @DatabaseField(id = true)
    private int id = 1;

    @DatabaseField
    private long lastCheck;

    public long getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(long lastCheck) {
        this.lastCheck = lastCheck;
    }

    /**
     * Stores this row, new or not.
     */
    public void save() {
        Data.getInstance().saveVersionsUpdate(this);
    }
}
