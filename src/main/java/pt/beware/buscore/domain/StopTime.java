package pt.beware.buscore.domain;

/**
 * A stop of a direct trip and the time the bus passes there ("HH:mm").
 */
public class StopTime {

    private int stopId;
    private String time;

    public int getStopId() {
        return stopId;
    }

    public String getTime() {
        return time;
    }
}
