/*
 * Robolectric tests of SearchResultsActivity against a local bus data server, started once for the
 * class from the stubs/server folder. Before each test, profile points servicesUrl at that server.
 * A test may then add settings of its own, or point servicesUrl at port 1 so that later requests
 * fail. open builds the screen through StartApp for a search dated MONDAY with TUESDAY as its
 * second date, and StartApp.show renders the screen as text for the assertions. waitUntil runs the
 * main looper while background requests complete, and nextScreen starts the activity that the
 * screen launched and reads its list rows.
 */
package pt.beware.buscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import busserver.BusDataServer;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.misc.SharedObjects;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	/** A Monday and the Tuesday after it, a week ahead so the dates are in the future. */
	static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(1);
	/**
	 * If today is a Monday, TemporalAdjusters.next goes to the Monday 7 days on, and plusWeeks
	 * makes it 14 days away. TUESDAY is the day after, as ISO text, and the switch test sees it as
	 * Terça-feira once the direction is reversed.
	 */
	static final String TUESDAY = MONDAY.plusDays(1).toString();

	static BusDataServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed in, and the port actually bound is read back with server.port() when
		// profile builds the URL.
		server = BusDataServer.start(0, Paths.get("stubs/server"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * servicesUrl goes in first and the given changes follow. TestProfile applies them in order,
	 * so a later servicesUrl change, such as the port 1 one, overrides the local server.
	 */
	static void profile(String... changes) throws Exception {
		String[] all = new String[changes.length + 1];
		all[0] = "servicesUrl=http://localhost:" + server.port() + "/";
		System.arraycopy(changes, 0, all, 1, changes.length);
		TestProfile.set(all);
	}

	@Before
	public void setUp() throws Exception {
		// Config holds the profile statically, so this reset keeps settings from an earlier test,
		// such as mateus=true, from carrying over.
		profile();
	}

	static ActivityController<SearchResultsActivity> open(int origin, int destination, int originStop, int destinationStop, String lineCode) {
		// Every search in this class is dated MONDAY, with TUESDAY as its second date. The
		// returned controller lets a test read the screen with get() or save its state.
		return StartApp.open(StartApp.params(origin, destination, originStop, destinationStop, MONDAY.toString(), TUESDAY, false), lineCode);
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times with a 50 ms sleep each time, about five seconds in all. Each pass
		// idles the main looper so that results posted from the background request are delivered.
		// The final assert fails the test if the condition never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A ProgressDialog's message is read from its shadow. Any other dialog is expected to show
		// its text in the standard android.R.id.message view.
		return String.valueOf(dialog instanceof ProgressDialog ? shadowOf((ProgressDialog) dialog).getMessage()
				: ((TextView) dialog.findViewById(android.R.id.message)).getText());
	}

	static View row(SearchResultsActivity screen, int position) {
		ListView list = screen.findViewById(R.id.list);
		// Passing null as convertView builds a fresh row from the adapter, so the result reflects
		// the adapter's current state, such as which rows are expanded.
		return list.getAdapter().getView(position, null, list);
	}

	private static Menu menu(SearchResultsActivity screen) {
		return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
	}

	private static void clickFavorite(SearchResultsActivity screen) {
		// The first toolbar item is the favorite toggle, and performIdentifierAction runs it as a
		// tap would.
		menu(screen).performIdentifierAction(menu(screen).getItem(0).getItemId(), 0);
	}

	@Test
	public void showsTheTripsOfASearch() {
		SearchResultsActivity screen = open(2, 3, -1, -1, null).get();

		String shown = StartApp.show(screen);
		assertTrue(shown, shown.startsWith("Horários \nSegunda-feira, " + MONDAY.getDayOfMonth() + " "));
		assertTrue(shown, shown.contains("Ericeira -> Lisboa  [não favorito]\n07:00-08:30  1h30m  2 Mafrense  \n"
				+ "08:00-13:30  5h30m  2A, 2 Mafrense  Só em período escolar\n12:00-13:30  1h30m  2 Mafrense  \n"));
		TextView date = screen.findViewById(R.id.date);
		assertEquals(Typeface.BOLD, date.getTypeface().getStyle());
		assertEquals(screen.getColor(R.color.future_departure_date), date.getCurrentTextColor());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_switchOD).getVisibility());
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.link).getVisibility());
		assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.link).getVisibility());
		ListView list = screen.findViewById(R.id.list);
		// Passing row 0 as convertView checks that a view reused from row 0 still shows the notes
		// label and content of row 1.
		View recycled = list.getAdapter().getView(1, row(screen, 0), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.obs_lbl).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.obs_content).getVisibility());
		assertEquals(R.drawable.mafrense_logo_from, shadowOf(((android.widget.ImageView) row(screen, 0).findViewById(R.id.operator_name_logo)).getDrawable())
				.getCreatedFromResId());

		// With stops 41 and 31 and line code 10, the heading carries the line code and the stop
		// names replace the zone names.
		shown = StartApp.show(open(4, 3, 41, 31, "10").get());
		assertTrue(shown, shown.startsWith("Horários 10\n"));
		assertTrue(shown, shown.contains("Torres Vedras Terminal -> Lisboa Campo Grande"));
	}

	@Test
	public void switchFetchesTheReturnTripsOnceThenSwapsTheLists() throws Exception {
		// The reverse direction is stored as a favorite beforehand, so after switching the header
		// must read [favorito].
		Data.getInstance().createFavorite(3, 2, -1, -1);
		SearchResultsActivity screen = open(2, 3, -1, -1, null).get();

		screen.findViewById(R.id.button_switchOD).performClick();
		waitUntil(() -> StartApp.show(screen).contains("Lisboa -> Ericeira  [favorito]\n17:30-19:00  1h30m  2 Mafrense"));
		assertTrue(StartApp.show(screen).contains("Terça-feira"));

		// from here on a request would fail: switching back must not make one
		profile("servicesUrl=http://localhost:1/");
		screen.findViewById(R.id.button_switchOD).performClick();
		assertTrue(StartApp.show(screen).contains("Ericeira -> Lisboa  [não favorito]\n07:00-08:30"));
		// The second switch back to the return direction reuses the list it already holds, and the
		// header still reads [favorito].
		screen.findViewById(R.id.button_switchOD).performClick();
		assertTrue(StartApp.show(screen).contains("Lisboa -> Ericeira  [favorito]\n17:30-19:00"));
	}

	@Test
	public void switchWithNoResultsNoConnectionOrAFailedRequestKeepsTheTrips() throws Exception {
		// no return trip connects on a weekday
		SearchResultsActivity screen = open(4, 3, -1, -1, null).get();
		screen.findViewById(R.id.button_switchOD).performClick();
		// The no-results message shows in a ProgressDialog, so the wait checks the dialog type as
		// well as its text. The Torres Vedras trips must stay shown.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && dialogMessage().equals(screen.getString(R.string.main_search_no_results)));
		assertTrue(StartApp.show(screen).contains("Torres Vedras -> Lisboa"));

		// With port 1 the request fails, and the screen must show the search-error dialog.
		profile("servicesUrl=http://localhost:1/");
		screen.findViewById(R.id.button_switchOD).performClick();
		waitUntil(() -> dialogMessage().equals(screen.getString(R.string.main_search_error)));

		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the switch must give the no-internet toast and leave the trips
		// as they were.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		screen.findViewById(R.id.button_switchOD).performClick();
		waitUntil(() -> screen.getString(R.string.main_search_no_internet).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StartApp.show(screen).contains("Torres Vedras -> Lisboa"));
	}

	@Test
	public void favoriteIsAddedAndRemovedForTheDirectionShown() throws Exception {
		// Favorites are keyed by zones and stops in the direction shown: 2 to 3 with stops 21 to
		// 31, and after switching 3 to 2 with stops 31 to 21.
		SearchResultsActivity screen = open(2, 3, 21, 31, null).get();
		clickFavorite(screen);
		assertTrue(Data.getInstance().isFavorite(2, 3, 21, 31));
		assertTrue(StartApp.show(screen).contains("[favorito]"));
		assertEquals(screen.getString(R.string.favorite_added), dialogMessage());
		// Advancing the clock one second must close the favorite-added dialog without any tap.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		clickFavorite(screen);
		assertFalse(Data.getInstance().isFavorite(2, 3, 21, 31));

		screen.findViewById(R.id.button_switchOD).performClick();
		waitUntil(() -> StartApp.show(screen).contains("Lisboa Campo Grande -> Ericeira Centro"));
		clickFavorite(screen);
		assertTrue(Data.getInstance().isFavorite(3, 2, 31, 21));
		assertFalse(Data.getInstance().isFavorite(2, 3, 21, 31));
	}

	@Test
	public void favoriteKeyHoldsTheLineCodeOrTheCurrentCIC() throws Exception {
		// With searchByLine on, the line code is part of the favorite key, so a lookup with an
		// empty code does not match.
		profile("searchByLine=true");
		clickFavorite(open(2, 3, -1, -1, "2").get());
		assertTrue(Data.getInstance().isFavorite(2, 3, -1, -1, "2"));
		assertFalse(Data.getInstance().isFavorite(2, 3, -1, -1, ""));

		profile("transdev=true");
		// Under transdev, a current CIC with id 7 is stored in preferences. The favorite made
		// afterwards can be deleted with 7 as its last key part, which shows the id was stored
		// with it.
		RuntimeEnvironment.getApplication().getSharedPreferences("buscore", Context.MODE_PRIVATE).edit().putString("current_cic", "{\"id\":7}").commit();
		SearchResultsActivity screen = open(4, 3, -1, -1, null).get();
		clickFavorite(screen);
		assertTrue(Data.getInstance().isFavorite(4, 3, -1, -1));
		Data.getInstance().deleteFavorite(4, 3, -1, -1, 7);
		assertFalse(Data.getInstance().isFavorite(4, 3, -1, -1));
	}

	@Test
	public void rowsExpandAndCollapseExceptForOperator48() throws Exception {
		SearchResultsActivity screen = open(2, 3, -1, -1, null).get();
		View row = row(screen, 0);
		View expandable = row.findViewById(R.id.expandable);
		assertEquals(View.GONE, expandable.getVisibility());
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, expandable.getVisibility());
		// Expansion follows the position: a freshly built row 0 is still expanded, and row 1 is
		// not.
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.expandable).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.expandable).getVisibility());
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.GONE, expandable.getVisibility());

		// With operatorId 48 the list is not wrapped for expanding. A tap on row 2 opens
		// TrackingActivity, with the 12:00 trip handed over through SharedObjects.
		profile("operatorId=48");
		screen = open(2, 3, -1, -1, null).get();
		assertFalse(((ListView) screen.findViewById(R.id.list)).getAdapter() instanceof SlideExpandableListAdapter);
		row(screen, 2).performClick();
		assertEquals(TrackingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("12:00", SharedObjects.getInstance().getTrip().getStartTime());
	}

	@Test
	public void recreatingTheScreenRestoresItsSearchFromTheSavedState() {
		ActivityController<SearchResultsActivity> controller = open(4, 3, 41, 31, "10");
		String shown = StartApp.show(controller.get());
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);

		// Writing the bundle to a Parcel and reading it back checks that the saved state can be
		// parceled and read with this class loader.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		// This intent carries no search, so the recreated screen can show the same trips only from
		// the restored bundle.
		Intent withoutSearch = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class);
		SearchResultsActivity recreated = Robolectric.buildActivity(SearchResultsActivity.class, withoutSearch).setup(restored).get();
		shadowOf(Looper.getMainLooper()).idle();

		// This guards against both screens showing nothing, which would make the equality below
		// pass with no trips at all.
		assertNotEquals("", shown);
		assertEquals(shown, StartApp.show(recreated));
	}

	/** Waits for the screen that the results screen starts, then starts it and returns its rows. */
	static List<String> nextScreen(SearchResultsActivity screen, Class<? extends Activity> expected) throws Exception {
		// peek leaves the intent queued, so that getNextStartedActivity can take it once the wait
		// ends.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ListView list = Robolectric.buildActivity(expected, intent).setup().get().findViewById(R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	static SearchResultsActivity priceFirstTrip(int origin, int destination) {
		SearchResultsActivity screen = open(origin, destination, -1, -1, null).get();
		row(screen, 0).findViewById(R.id.price_bt).performClick();
		return screen;
	}

	/**
	 * Consecutive zone-pair prices for the Torres Vedras to Lisboa trip. The default pricing and
	 * the mateus pricing must both give this list.
	 */
	static final List<String> TORRES_TO_LISBOA_COMBINATIONS = Arrays.asList("Torres Vedras → Sobral de Monte Agraço: 1,30 €",
			"Sobral de Monte Agraço → Mafra: 1,40 €", "Mafra → Malveira: 1,20 €", "Malveira → Lisboa: 2,50 €");

	@Test
	public void priceButtonOpensTheTariffOfTheTrip() throws Exception {
		// A direct trip shows one leg price, and the two-leg trip 6 to 2 shows one price per leg.
		// The trip 4 to 3, which changes at Mafra, lists its combinations on a different screen.
		assertEquals(Arrays.asList("1.º percurso: 1,60 €"), nextScreen(priceFirstTrip(2, 1), PricesActivity.class));
		assertEquals(Arrays.asList("1.º percurso: 1,40 €", "2.º percurso: 1,60 €"), nextScreen(priceFirstTrip(6, 2), PricesActivity.class));
		assertEquals(TORRES_TO_LISBOA_COMBINATIONS, nextScreen(priceFirstTrip(4, 3), PricesMultipleODActivity.class));
	}

	@Test
	public void underMateusEachLegIsPricedAndTheTariffsMerged() throws Exception {
		profile("mateus=true");
		assertEquals(Arrays.asList("1.º percurso: 1,60 €"), nextScreen(priceFirstTrip(2, 1), PricesActivity.class));
		assertEquals(Arrays.asList("1.º percurso: 1,40 €", "2.º percurso: 1,60 €"), nextScreen(priceFirstTrip(6, 2), PricesActivity.class));
		assertEquals(TORRES_TO_LISBOA_COMBINATIONS, nextScreen(priceFirstTrip(4, 3), PricesMultipleODActivity.class));

		// the first leg needs combinations, the second has a line price
		SearchResultsActivity screen = priceFirstTrip(4, 2);
		// Waits until the progress dialog is replaced. Pricing one leg by combinations and the
		// other by line price must give the prices error and start no screen.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(screen.getString(R.string.prices_toast_error), dialogMessage());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void pricesAreRefusedOrFailWithADialog() throws Exception {
		// With pricesWithOverflow off, the two-leg trip 4 to 3 is refused at once with the
		// multiple-line message, and no screen starts.
		profile("pricesWithOverflow=false");
		SearchResultsActivity screen = priceFirstTrip(4, 3);
		assertEquals(screen.getString(R.string.prices_has_multipleline), dialogMessage());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		SearchResultsActivity direct = open(2, 1, -1, -1, null).get();
		// The screen was opened while the server could still be reached, so only the price request
		// goes to port 1 and fails.
		profile("servicesUrl=http://localhost:1/");
		row(direct, 0).findViewById(R.id.price_bt).performClick();
		waitUntil(() -> direct.getString(R.string.prices_toast_error).equals(dialogMessage()));
	}

	@Test
	public void routeButtonOpensTheTrackingOfTheTrip() throws Exception {
		SearchResultsActivity screen = open(4, 3, -1, -1, null).get();
		// The tracking rows list each stop with its time, and the change stop is marked
		// (transbordo).
		row(screen, 0).findViewById(R.id.route).performClick();
		assertEquals(Arrays.asList("06:30 Torres Vedras Terminal", "06:50 Sobral de Monte Agraço", "07:10 Mafra Terminal (transbordo)",
				"07:25 Mafra Convento", "07:45 Malveira Centro", "08:30 Lisboa Campo Grande"), nextScreen(screen, TrackingActivity.class));
	}
}
