/*
 * A CIC account stored by ORMLite under the id it is given, with a name.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CIC {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }
}
