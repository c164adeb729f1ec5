/*
 * Keeps one DatabaseHelper in a process-wide instance and passes each call straight to it. BusCore
 * calls init at startup, and getInstance returns null before that. Favourites have three forms:
 * zones and stops only, with a CIC account id, or with a line code.
 */
package pt.beware.buscore.data;

import android.content.Context;

import java.util.List;

import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.BusCoreConfigs;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.Operator;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.Versions;
import pt.beware.buscore.domain.VersionsUpdate;

/**
 * The app's store: one DatabaseHelper, opened when the app starts.
 */
public class Data {

    private static Data instance;

    /**
     * Package-visible so other classes of this package, such as VersionsManager, can call the
     * helper directly.
     */
    final DatabaseHelper helper;

    private Data(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Opens the store of the given app, closing the one opened before.
     */
    public static void init(Context context) {
        // Closing the earlier helper first means a second init does not leave the previous
        // database open.
        if (instance != null) {
            instance.helper.close();
        }
        instance = new Data(context);
    }

    public static Data getInstance() {
        return instance;
    }

    /**
     * Matches a favourite by its zones and stops only.
     */
    public boolean isFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID) {
        return helper.isFavorite(idOrig, idDest, stopOrigID, stopDestID);
    }

    /**
     * Matches a favourite that also carries the given line code.
     */
    public boolean isFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, String idCompanyLine) {
        return helper.isFavorite(idOrig, idDest, stopOrigID, stopDestID, idCompanyLine);
    }

    public void createFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID) {
        helper.createFavorite(idOrig, idDest, stopOrigID, stopDestID);
    }

    /**
     * Creates a favourite tied to the given CIC account id.
     */
    public void createFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, int CICId) {
        helper.createFavorite(idOrig, idDest, stopOrigID, stopDestID, CICId);
    }

    public void createFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, String idCompanyLine) {
        helper.createFavorite(idOrig, idDest, stopOrigID, stopDestID, idCompanyLine);
    }

    public void deleteFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID) {
        helper.deleteFavorite(idOrig, idDest, stopOrigID, stopDestID);
    }

    /**
     * Removes the favourite tied to the given CIC account id.
     */
    public void deleteFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, int CICId) {
        helper.deleteFavorite(idOrig, idDest, stopOrigID, stopDestID, CICId);
    }

    /**
     * Removes the favourite with this line code.
     */
    public void deleteFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, String idCompanyLine) {
        helper.deleteFavorite(idOrig, idDest, stopOrigID, stopDestID, idCompanyLine);
    }

    public List<Operator> getAllOperators() {
        return helper.getAllOperators();
    }

    public Operator getOperatorByName(String name) {
        return helper.getOperatorByName(name);
    }

    public Operator getOperatorByID(int id) {
        return helper.getOperatorByID(id);
    }

    public Line getLineByCode(String idCompanyLine) {
        return helper.getLineByCode(idCompanyLine);
    }

    public OperatorZone getOperatorZoneByID(int id) {
        return helper.getOperatorZoneByID(id);
    }

    public Stop getStop(int id) {
        return helper.getStop(id);
    }

    public List<Stop> getAllStops() {
        return helper.getAllStops();
    }

    public void updateVersions(Versions versions) {
        helper.updateVersions(versions);
    }

    public void saveVersionsUpdate(VersionsUpdate versionsUpdate) {
        helper.saveVersionsUpdate(versionsUpdate);
    }

    /**
     * ORMLite's createOrUpdate inserts the row when its id is new and updates it otherwise. With
     * BusCoreConfigs' fixed id, repeated saves keep a single row. The runtime DAO rethrows SQL
     * errors as unchecked exceptions.
     */
    public void saveBusCoreConfigs(BusCoreConfigs configs) {
        helper.getRuntimeExceptionDao(BusCoreConfigs.class).createOrUpdate(configs);
    }

    public BNotification createDefaultNotification() {
        return helper.createDefaultNotification();
    }
}
