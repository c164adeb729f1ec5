package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification shown to the user. The id is set by the caller; -1 is the welcome notification.
 */
@DatabaseTable
public class BNotification {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String date;

    @DatabaseField
    private String notification;

    @DatabaseField
    private boolean seen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
