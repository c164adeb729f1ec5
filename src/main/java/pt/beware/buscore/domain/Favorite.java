/*
 * Stores a saved search as one ORMLite row under a generated id, with each field in a column named
 * by the public constants. The stop ids start at -1 and the CIC id at 0 until set.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved search: origin and destination zones and stops (-1 when not set), and optionally a line
 * code or the CIC account it belongs to.
 */
@DatabaseTable
public class Favorite {

    /**
     * These public names let code that queries the table match the columns declared below, so
     * renaming one changes the column itself.
     */
    public static final String FAVORITE_ID_ORIG = "idOrig";
    public static final String FAVORITE_ID_DEST = "idDest";
    public static final String FAVORITE_ID_ORIG_STOP = "stopOrigId";
    public static final String FAVORITE_ID_DEST_STOP = "stopDestId";
    public static final String FAVORITE_LINE_COMPANY_ID = "idCompanyLine";
    public static final String CIC_ID = "cicId";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FAVORITE_ID_ORIG)
    private int idOrig;

    @DatabaseField(columnName = FAVORITE_ID_DEST)
    private int idDest;

    /**
     * -1 marks a search without a chosen origin stop.
     */
    @DatabaseField(columnName = FAVORITE_ID_ORIG_STOP)
    private int stopOrigId = -1;

    /**
     * -1 marks a search without a chosen destination stop.
     */
    @DatabaseField(columnName = FAVORITE_ID_DEST_STOP)
    private int stopDestId = -1;

    /**
     * Null when the favourite is not tied to a line.
     */
    @DatabaseField(columnName = FAVORITE_LINE_COMPANY_ID)
    private String idCompanyLine;

    /**
     * Stays 0 unless setCicID is called.
     */
    @DatabaseField(columnName = CIC_ID)
    private int cicID;

    public int getIdOrig() {
        return idOrig;
    }

    public void setIdOrig(int idOrig) {
        this.idOrig = idOrig;
    }

    public int getIdDest() {
        return idDest;
    }

    public void setIdDest(int idDest) {
        this.idDest = idDest;
    }

    public int getStopOrigId() {
        return stopOrigId;
    }

    public void setStopOrigId(int stopOrigId) {
        this.stopOrigId = stopOrigId;
    }

    public int getStopDestId() {
        return stopDestId;
    }

    public void setStopDestId(int stopDestId) {
        this.stopDestId = stopDestId;
    }

    public String getIdCompanyLine() {
        return idCompanyLine;
    }

    public void setIdCompanyLine(String idCompanyLine) {
        this.idCompanyLine = idCompanyLine;
    }

    public int getCicID() {
        return cicID;
    }

    public void setCicID(int cicID) {
        this.cicID = cicID;
    }
}
