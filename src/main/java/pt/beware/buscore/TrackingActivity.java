/*
 * Lists the stops of the trip held in SharedObjects in order, each with its time and the Stop from
 * the store, which prints as its name. The rows go into BasicActivity's list screen.
 */
package pt.beware.buscore;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.StopHour;
import pt.beware.buscore.domain.StopTime;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Shows the stops of the trip in SharedObjects in order, with their times and, for a two-leg trip,
 * the change stop.
 */
public class TrackingActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Trip trip = SharedObjects.getInstance().getTrip();
		List<String> rows = new ArrayList<>();
		// A trip with overflow takes its rows from the StopHour list, where the entry at the
		// overflow position gets the change-stop text. Any other trip uses its StopTime list and
		// the plain stop text only.
		if (trip.hasOverflow()) {
			for (int i = 0; i < trip.getStopHours().size(); i++) {
				StopHour stop = trip.getStopHours().get(i);
				rows.add(getString(i == trip.getOverflowPosition() ? R.string.tracking_change : R.string.tracking_stop, stop.getHour(),
						Data.getInstance().getStop(stop.getStopId())));
			}
		} else {
			for (StopTime stop : trip.getStopTimes()) {
				rows.add(getString(R.string.tracking_stop, stop.getTime(), Data.getInstance().getStop(stop.getStopId())));
			}
		}
		showList(R.string.tracking_title, rows);
	}
}
