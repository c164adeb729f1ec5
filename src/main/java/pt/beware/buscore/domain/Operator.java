/*
 * A stored bus operator with a name and a logo URL.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bus operator. operatorId is the network's id for it, not the table's primary key.
 */
@DatabaseTable
public class Operator {

    /**
     * The table's own generated key, apart from the network's operatorId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The column is named operatorId, while the getter and setter say OperatorID.
     */
    @DatabaseField(columnName = "operatorId")
    private int operatorID;

    @DatabaseField
    private String operatorName;

    @DatabaseField
    private String operatorLogoURL;

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorLogoURL() {
        return operatorLogoURL;
    }
}
