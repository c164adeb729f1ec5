/*
 * A stored link from a stop to a line id, with a generated row key.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A line passing at a stop.
 */
@DatabaseTable
public class StopLine {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * ORMLite stores only the stop's id in the column named "stop".
     */
    @DatabaseField(foreign = true, columnName = "stop")
    private Stop stop;

    @DatabaseField
    private int lineId;
}
