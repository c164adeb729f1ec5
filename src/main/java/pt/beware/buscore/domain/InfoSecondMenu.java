/*
 * A stored menu title with a generated id, pointing to its first-level entry through firstMenuId.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class InfoSecondMenu {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int firstMenuId;

    @DatabaseField
    private String title;
}
