/*
 * A stored contact name with a generated id.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MyINFOContact {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;
}
