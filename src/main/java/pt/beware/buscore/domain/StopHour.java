package pt.beware.buscore.domain;

/**
 * A stop of a two-leg trip and the hour the bus passes there ("HH:mm").
 */
public class StopHour {

    private int stopId;
    private String hour;

    public int getStopId() {
        return stopId;
    }

    public String getHour() {
        return hour;
    }
}
