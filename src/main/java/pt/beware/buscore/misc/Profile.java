/*
 * Answers typed questions about the build from one Properties object. Each boolean method reads
 * one key through flag, getOperatorID parses one integer key, and the two string methods return
 * the stored text as it is. Nothing is cached, so each call reads the settings again.
 */
package pt.beware.buscore.misc;

import java.util.Properties;

/**
 * What this build of the app offers, read from its settings (res/raw/profile.properties).
 */
public class Profile {

    private final Properties settings;

    public Profile(Properties settings) {
        this.settings = settings;
    }

    /**
     * Boolean.parseBoolean gives true only for "true", in any letter case. A missing key yields
     * null, which also reads as false, so a flag that is not set is off.
     */
    private boolean flag(String key) {
        return Boolean.parseBoolean(settings.getProperty(key));
    }

    public int getOperatorID() {
        // Integer.parseInt throws NumberFormatException when operatorId is missing or is not a
        // whole number, for example null or "4a".
        return Integer.parseInt(settings.getProperty("operatorId"));
    }

    public boolean isMateus() {
        return flag("mateus");
    }

    public boolean isTransdev() {
        return flag("transdev");
    }

    public boolean switchOD() {
        return flag("switchOD");
    }

    public boolean hasSearchByLine() {
        return flag("searchByLine");
    }

    public boolean showLogoInSearchResults() {
        return flag("showLogoInSearchResults");
    }

    public boolean showLinesInSchedulesResults() {
        return flag("showLinesInSchedulesResults");
    }

    public boolean showNamesInSchedulesResults() {
        return flag("showNamesInSchedulesResults");
    }

    public boolean pricesEnabled() {
        return flag("pricesEnabled");
    }

    public boolean hasPricesWithOverflow() {
        return flag("pricesWithOverflow");
    }

    public boolean ticketSaleEnabled() {
        return flag("ticketSaleEnabled");
    }

    public boolean hasPreloadedDB() {
        return flag("preloadedDB");
    }

    public boolean generateDB() {
        return flag("generateDB");
    }

    public String getNotificationWelcomeMessage() {
        return settings.getProperty("notificationWelcomeMessage");
    }

    /**
     * The address of the bus data server.
     */
    public String getServicesUrl() {
        return settings.getProperty("servicesUrl");
    }
}
