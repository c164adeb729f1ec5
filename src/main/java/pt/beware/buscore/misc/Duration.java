package pt.beware.buscore.misc;

/**
 * A length of time in whole minutes, read as hours and the minutes left over.
 */
public class Duration {

    private final int totalMinutes;

    public Duration(int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public int getHours() {
        return totalMinutes / 60;
    }

    public int getMinutes() {
        return totalMinutes % 60;
    }
}
