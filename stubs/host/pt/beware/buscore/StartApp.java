/*
 * The start of the app here, where Robolectric is its host. It creates the app as the manifest does,
 * starts the bus data server stand-in on the port of the profile's servicesUrl, runs the departure
 * search the way the app's own search screen would (BusServices.getTrips into SharedObjects), opens
 * SearchResultsActivity with the SearchParameters intent and prints what the screen shows.
 * Run: mvn -B -q test -Dtest=StartApp [-Dorigin=2] [-Ddestination=3] [-Ddate=2026-12-21]
 *      [-DreturnDate=2026-12-22] [-DoriginStop=21] [-DdestinationStop=31] [-Dline=2] [-DonlyDirect=true]
 * Zones and stops are the sample network's ids (src/main/sql/myinfo2preloaded.sql); the date
 * defaults to next Monday.
 */
package pt.beware.buscore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import busserver.BusDataServer;

import java.net.URI;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.SearchParameters;
import pt.beware.buscore.misc.Config;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.services.BusServices;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BusDataServer server = BusDataServer.start(URI.create(Config.getProfile().getServicesUrl()).getPort(), Paths.get("stubs/server"));
		try {
			String date = System.getProperty("date", LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toString());
			SearchParameters params = params(Integer.getInteger("origin", 2), Integer.getInteger("destination", 3), Integer.getInteger("originStop", -1),
					Integer.getInteger("destinationStop", -1), date, System.getProperty("returnDate"), Boolean.getBoolean("onlyDirect"));
			System.out.println(show(open(params, System.getProperty("line")).get()));
		} finally {
			server.stop();
		}
	}

	/** The search as the search screen makes it: zones and stops from the store, dates as yyyy-MM-dd. */
	public static SearchParameters params(int originZone, int destinationZone, int originStop, int destinationStop, String date, String returnDate, boolean onlyDirect) {
		SearchParameters params = new SearchParameters();
		params.setOriginOperatorZone(Data.getInstance().getOperatorZoneByID(originZone));
		params.setDestinationOperatorZone(Data.getInstance().getOperatorZoneByID(destinationZone));
		params.setOriginStop(originStop > 0 ? Data.getInstance().getStop(originStop) : null);
		params.setDestinationStop(destinationStop > 0 ? Data.getInstance().getStop(destinationStop) : null);
		params.setDateDeparture(calendar(date));
		params.setDateReturn(returnDate != null ? calendar(returnDate) : null);
		params.setOnlyDirect(onlyDirect);
		return params;
	}

	private static Calendar calendar(String date) {
		LocalDate day = LocalDate.parse(date);
		return new GregorianCalendar(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
	}

	/** Searches the departure trips, then opens the results screen with them. */
	public static ActivityController<SearchResultsActivity> open(SearchParameters params, String lineCode) {
		int originStop = params.getOriginStop() != null ? params.getOriginStop().getId() : -1;
		int destinationStop = params.getDestinationStop() != null ? params.getDestinationStop().getId() : -1;
		SharedObjects.getInstance().setTrips(new BusServices(RuntimeEnvironment.getApplication()).getTrips(params.getOriginOperatorZone().getId(),
				params.getDestinationOperatorZone().getId(), !params.isOnlyDirect(), lineCode, params.getDateDeparture(), originStop, destinationStop).blockingFirst());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra(SearchResultsActivity.PARAMS, params)
				.putExtra(SearchResultsActivity.LINE_CODE, lineCode);
		ActivityController<SearchResultsActivity> screen = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String text(View screen, int id) {
		TextView view = screen.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** What the screen shows: header, favourite state and one line a trip. */
	public static String show(SearchResultsActivity screen) {
		View root = screen.getWindow().getDecorView();
		MenuItem favorite = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().getItem(0);
		boolean isFavorite = shadowOf(favorite.getIcon()).getCreatedFromResId() == R.drawable.selector_favorites_on;
		StringBuilder out = new StringBuilder(text(root, R.id.toolbar_title)).append(" ").append(text(root, R.id.line_number)).append("\n")
				.append(text(root, R.id.date)).append("\n").append(text(root, R.id.trip_orig)).append(" -> ").append(text(root, R.id.trip_dest))
				.append(isFavorite ? "  [favorito]" : "  [não favorito]").append("\n");
		ListView list = screen.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(String.format("%s-%s %6s  %s  %s%n", text(row, R.id.departure), text(row, R.id.arrival), text(row, R.id.duration),
					text(row, R.id.lines_content).replace("\n", " / "), text(row, R.id.obs_content)));
		}
		return out.toString();
	}
}
