/*
 * A stored entry with a generated row key, its own freguesiaId, the concelhoId it refers to and a
 * name.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Freguesia {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int freguesiaId;

    @DatabaseField
    private int concelhoId;

    @DatabaseField
    private String name;
}
