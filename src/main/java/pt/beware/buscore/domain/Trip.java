package pt.beware.buscore.domain;

import java.util.List;

import pt.beware.buscore.misc.Duration;

/**
 * A trip found by a search, as the bus data server sends it. A direct trip has its line in
 * singleLine and its stops in stopTimes. A two-leg trip (with overflow) has a line and operator per
 * leg and its stops in stopHours, the change stop at overflowPosition.
 */
public class Trip {

    private String name;
    private String startTime;
    private String endTime;
    private String notes;
    private Line singleLine;
    private int firstLineID;
    private int secondLineID = -1;
    private int firstOperatorID;
    private int secondOperatorID = -1;
    private String firstCompanyID;
    private String secondCompanyID;
    private int overflowPosition = -1;
    private List<StopTime> stopTimes;
    private List<StopHour> stopHours;

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNotes() {
        return notes;
    }

    public Line getSingleLine() {
        return singleLine;
    }

    public boolean hasOverflow() {
        return overflowPosition >= 0;
    }

    public int getFirstLineID() {
        return firstLineID;
    }

    public int getSecondLineID() {
        return secondLineID;
    }

    public int getFirstOperatorID() {
        return firstOperatorID;
    }

    public int getSecondOperatorID() {
        return secondOperatorID;
    }

    public String getFirstCompanyID() {
        return firstCompanyID;
    }

    public String getSecondCompanyID() {
        return secondCompanyID;
    }

    public int getOverflowPosition() {
        return overflowPosition;
    }

    public List<StopTime> getStopTimes() {
        return stopTimes;
    }

    public List<StopHour> getStopHours() {
        return stopHours;
    }

    /**
     * The time from start to end, over midnight when the end comes earlier in the day.
     */
    public Duration getDuration() {
        int minutes = toMinutes(endTime) - toMinutes(startTime);
        return new Duration(minutes < 0 ? minutes + 24 * 60 : minutes);
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
