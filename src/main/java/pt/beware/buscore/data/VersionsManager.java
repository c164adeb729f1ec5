package pt.beware.buscore.data;

/**
 * Keeps track of the versions of the data sets the app has downloaded.
 */
public class VersionsManager {

    /**
     * Sets every known data version back to zero, so each data set is fetched again.
     */
    public static void resetVersions() {
        DatabaseHelper helper = Data.getInstance().helper;
        helper.saveCategoriesVersion(0);
        helper.saveSchedulesVersion(0);
        helper.saveStopsVersion(0);
        helper.saveCalendarVersion(0);
    }
}
