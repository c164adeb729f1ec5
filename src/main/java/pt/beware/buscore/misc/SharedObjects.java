package pt.beware.buscore.misc;

import android.util.SparseArray;

import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.Tariff;
import pt.beware.buscore.domain.Trip;

/**
 * Objects handed from one screen to the next: the trips found, the trip to track and the tariff
 * to show. It also keeps every stop by id.
 */
public class SharedObjects {

    private static final SharedObjects instance = new SharedObjects();

    private List<Trip> trips;
    private Trip trip;
    private Tariff tariff;
    private SparseArray<Stop> allStopsMap;

    public static SharedObjects getInstance() {
        return instance;
    }

    public List<Trip> getTrips() {
        return trips;
    }

    public void setTrips(List<Trip> trips) {
        this.trips = trips;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    /**
     * Every stop of the store by its id, read from the store on first use.
     */
    public SparseArray<Stop> getAllStopsMap() {
        if (allStopsMap == null) {
            allStopsMap = new SparseArray<>();
            for (Stop stop : Data.getInstance().getAllStops()) {
                allStopsMap.put(stop.getId(), stop);
            }
        }
        return allStopsMap;
    }
}
