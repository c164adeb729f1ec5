package pt.beware.buscore.misc;

/**
 * Holds the profile the app runs with. BusCore sets it on start.
 */
public class Config {

    private static Profile profile;

    public static Profile getProfile() {
        return profile;
    }

    public static void setProfile(Profile profile) {
        Config.profile = profile;
    }
}
