package pt.beware.buscore.data;

import pt.beware.buscore.domain.Versions;

/**
 * Keeps track of the versions of the data sets the app has downloaded.
 */
public class VersionsManager {

    /**
     * Sets every known data version back to zero, so each data set is fetched again.
     */
    public static void resetVersions() {
        Data.getInstance().updateVersions(new Versions(0, 0, 0, 0, 0));
    }
}
