/*
 * Shows the results of a bus trip search and lets the user flip between the outgoing and the
 * return direction. onCreate reads the search from the launching Intent or the saved state, takes
 * the outgoing trips from SharedObjects, and fills the header and the SearchAdapter list. The
 * switch button shows a cached list for the other direction, or on first use runs
 * CheckInternetAndSchedules, which fetches it through BusServices.getTrips and caches it. Each row
 * can open TrackingActivity or request prices, and the menu's favorite item saves or deletes the
 * direction on screen. favoriteItem is created in onCreateOptionsMenu, so the switch and fetch
 * paths that update its icon need the menu to exist first.
 */
package pt.beware.buscore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.SPManger;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.Operator;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.SearchParameters;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.misc.Config;
import pt.beware.buscore.misc.Duration;
import pt.beware.buscore.misc.ImagesManager;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.utils.CalendarUtils;
import pt.beware.buscore.utils.Utils;

/**
 * Holds one search (zones, stops, line, dates, direct flag) and one cached trip list per
 * direction; isShowingDeparture decides which list the adapter shows and the order in which origin
 * and destination feed the labels and favorite keys.
 */
public class SearchResultsActivity extends BasicActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int CHOOSE_ORIGIN = 1;
	private static final int CHOOSE_DESTINATION = 2;
	/**
	 * Keys shared by the launching Intent extras and the saved-state Bundle, so both restore paths
	 * in onCreate read the same names.
	 */
	public static final String PARAMS = "params";
	public static final String LINE_CODE = "line_code";

	private OperatorZone originZone;
	private OperatorZone destinationZone;
	private Stop originStop;
	private Stop destinationStop;
	private Line line;
	/**
	 * returnDate is the date searched for the opposite direction; onCreate sets it to
	 * departureDate when the search had none.
	 */
	private Calendar departureDate;
	private Calendar returnDate;
	/**
	 * Passed negated to getTrips, as its allow-connections argument.
	 */
	private boolean onlyDirect;

	SearchAdapter adapter;

	TextView textDate;
	private boolean isFavorite;
	/**
	 * True while the list shows origin-to-destination trips; flipped by the switch listener and by
	 * a successful fetch.
	 */
	private boolean isShowingDeparture;
	TextView origText;
	TextView destText;
	/**
	 * Created in onCreateOptionsMenu and read by the switch listener and the fetch callback to
	 * refresh the star icon.
	 */
	MenuItem favoriteItem;

	private String lineCode;

	private ListView list;
	private Handler handler;
	/**
	 * Candidate stops read by onActivityResult to decide whether a second picker is needed.
	 */
	private List<Stop> originStopsList;
	private List<Stop> destinationStopsList;
	private BusServices busServices;
	private ProgressDialog cims_progress_dialog;
	/**
	 * departureTrips starts as the list from SharedObjects; returnTrips stays null until the first
	 * switch fetches it, and that null is what the switch listener tests.
	 */
	private List<Trip> currentTrips;
	private List<Trip> departureTrips;
	private List<Trip> returnTrips;
	private Button switchODButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		// A new screen always starts on the outgoing direction.
		isShowingDeparture = true;
		switchODButton = findViewById(R.id.button_switchOD);
		switchODButton.setOnClickListener(switch_od_action);

		// The profile decides whether the direction switch is offered at all.
		if (Config.getProfile().switchOD()) {
			switchODButton.setVisibility(View.VISIBLE);
		} else {
			switchODButton.setVisibility(View.GONE);
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		findViewById(R.id.toolbar_back).setOnClickListener(v -> finish());

		TextView toolbar_title = findViewById(R.id.toolbar_title);
		toolbar_title.setText(getResources().getString(R.string.search_results_title));

		list = findViewById(R.id.list);

		// After recreation, the values come from the Bundle written by onSaveInstanceState;
		// otherwise they come from the launching Intent.
		if (savedInstanceState != null) {
			SearchParameters params = savedInstanceState.getParcelable(PARAMS);
			originZone = params.getOriginOperatorZone();
			destinationZone = params.getDestinationOperatorZone();
			originStop = params.getOriginStop();
			destinationStop = params.getDestinationStop();
			line = params.getLine();
			departureDate = params.getDateDeparture();
			returnDate = params.getDateReturn();
			onlyDirect = params.isOnlyDirect();

			lineCode = savedInstanceState.getString(LINE_CODE);

		} else {

			// The caller must put a SearchParameters under PARAMS in the extras; zones and the
			// departure date are dereferenced below without null checks.
			SearchParameters params = getIntent().getExtras().getParcelable(PARAMS);
			originZone = params.getOriginOperatorZone();
			destinationZone = params.getDestinationOperatorZone();
			originStop = params.getOriginStop();
			destinationStop = params.getDestinationStop();
			line = params.getLine();
			departureDate = params.getDateDeparture();
			returnDate = params.getDateReturn();
			onlyDirect = params.isOnlyDirect();

			lineCode = getIntent().getStringExtra(LINE_CODE);

		}

		// A one-way search reuses the departure date, so switching shows the reverse trips on that
		// same day.
		if (returnDate == null) {
			returnDate = departureDate;
		}

		TextView lineNumberText = findViewById(R.id.line_number);

		if (lineCode != null) {
			lineNumberText.setText(lineCode);
			lineNumberText.setVisibility(View.VISIBLE);
		} else {
			lineNumberText.setVisibility(View.GONE);
		}

		// -1 means no specific stop, only the zone; the same sentinel is used for favorites and
		// for getTrips.
		int originID = originStop != null ? originStop.getId() : -1;
		int destinationID = destinationStop != null ? destinationStop.getId() : -1;

		// Profiles that search by line also key favorites by lineCode, so the same zones and stops
		// with another line count as a different favorite.
		if (Config.getProfile().hasSearchByLine()) {
			isFavorite = Data.getInstance().isFavorite(originZone.getId(), destinationZone.getId(), originID, destinationID, lineCode);
		} else {
			isFavorite = Data.getInstance().isFavorite(originZone.getId(), destinationZone.getId(), originID, destinationID);
		}

		// HEADER
		textDate = findViewById(R.id.date);

		// Header reads as weekday, day of month and month, with names resolved by CalendarUtils
		// from the Calendar fields (MONTH is zero-based, so January is 0).
		textDate.setText(CalendarUtils.getCompleteWeekday(this, departureDate.get(Calendar.DAY_OF_WEEK)) + ", "
				+ departureDate.get(Calendar.DAY_OF_MONTH) + " " + CalendarUtils.getCompleteMonth(this, departureDate.get(Calendar.MONTH)));

		// HORARIOS FUTUROS
		Calendar tomorrow = Calendar.getInstance();
		// tomorrow becomes the next day at 00:00:00: at Tuesday 15:00 it is Wednesday 00:00:00, so
		// a Wednesday 08:00 departure is highlighted and a Tuesday one is not.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);

		if (tomorrow.before(departureDate)) {
			textDate.setTextColor(getResources().getColor(R.color.future_departure_date));
			textDate.setTypeface(null, Typeface.BOLD);
		}

		origText = findViewById(R.id.trip_orig);
		destText = findViewById(R.id.trip_dest);

		// The label defaults to the zone name and is replaced by the stop name when a stop was
		// chosen.
		origText.setText(originZone.toString());
		if (originStop != null)
			origText.setText(originStop.toString());

		destText.setText(destinationZone.toString());
		if (destinationStop != null)
			destText.setText(destinationStop.toString());

		// The previous screen must have stored the trips in SharedObjects. currentTrips is a copy
		// because the adapter's clear() empties its backing list, which would otherwise wipe the
		// cached departureTrips.
		departureTrips = SharedObjects.getInstance().getTrips();
		currentTrips = new ArrayList<>(departureTrips);
		adapter = new SearchAdapter(this, currentTrips);

		// With any operator id other than 48, rows expand through SlideExpandableListAdapter using
		// the toggle and expandable view ids; with 48 the plain adapter is used, and getView makes
		// the whole row open tracking instead.
		if (Config.getProfile().getOperatorID() != 48) {
			SlideExpandableListAdapter wrapperAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
			list.setAdapter(wrapperAdapter);
		} else {
			list.setAdapter(adapter);
		}

		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

		Gson gson = new GsonBuilder().setLenient().create();
		// BusServices serves both the trip fetch in CheckInternetAndSchedules and the price
		// requests in SearchAdapter.
		busServices = new BusServices(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only the search parameters and the line code are saved; the trip lists and
		// isShowingDeparture are not, so a recreated screen rebuilds from SharedObjects in the
		// outgoing direction.
		SearchParameters params = new SearchParameters();

		params.setOriginOperatorZone(originZone);
		params.setDestinationOperatorZone(destinationZone);
		params.setDateDeparture(departureDate);
		params.setOriginStop(originStop);
		params.setDestinationStop(destinationStop);
		params.setLine(line);
		params.setDateReturn(returnDate);
		params.setOnlyDirect(onlyDirect);

		outState.putParcelable(PARAMS, params);
		outState.putString(LINE_CODE, lineCode);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Opens PriceOperatorStopList with the stops and a flag telling which side is being picked;
	 * the cast needs stopsList to be an ArrayList.
	 */
	private void showStopsDialog(List<Stop> stopsList, boolean fromOrigin) {
		Intent intent = new Intent(this, PriceOperatorStopList.class);
		intent.putParcelableArrayListExtra("nextStops", (ArrayList<Stop>) stopsList);
		intent.putExtra("origin", fromOrigin);
		startActivityForResult(intent, CHOOSE_ORIGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Choosing an origin chains straight into the destination choice: with several destination
		// stops a second picker opens, and with exactly one it is taken without asking; an empty
		// list would fail at get(0).
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_ORIGIN) {

				originStop = data.getParcelableExtra("stop");

				if (destinationStopsList.size() > 1) {
					// has many stops in the new zone so we need to get the
					// user
					// to choose
					showStopsDialog(destinationStopsList, false);
				} else {
					destinationStop = destinationStopsList.get(0);
				}

			} else if (requestCode == CHOOSE_DESTINATION) {
				destinationStop = data.getParcelableExtra("stop");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Flips the direction on screen, using the cached list for the target direction when there is
	 * one and fetching it otherwise.
	 */
	private View.OnClickListener switch_od_action = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The fetch runs when the direction being switched to has no list yet: returnTrips
			// while showing departure, or departureTrips while showing return.
			if ((isShowingDeparture && returnTrips == null) || (!isShowingDeparture && departureTrips == null)) {

				new CheckInternetAndSchedules().execute();

			} else {
				int originStopID = originStop != null ? originStop.getId() : -1;
				int destinationStopID = destinationStop != null ? destinationStop.getId() : -1;

				if (isShowingDeparture) {
					isShowingDeparture = false;
					// Copied so that later adapter.clear() calls cannot empty the cached
					// returnTrips.
					currentTrips = new ArrayList<>(returnTrips);

					switchODButton.setBackgroundResource(R.drawable.selector_switch_od_return);

					textDate.setText(CalendarUtils.getCompleteWeekday(BasicActivity.getContext(), returnDate.get(Calendar.DAY_OF_WEEK)) + ", "
							+ returnDate.get(Calendar.DAY_OF_MONTH) + " " + CalendarUtils.getCompleteMonth(BasicActivity.getContext(), returnDate.get(Calendar.MONTH)));

					// In the return direction the labels swap: the destination becomes the shown
					// origin and vice versa.
					origText.setText(destinationZone.toString());
					if (destinationStop != null)
						origText.setText(destinationStop.toString());

					destText.setText(originZone.toString());
					if (originStop != null)
						destText.setText(originStop.toString());

					if (Config.getProfile().hasSearchByLine()) {
						// The favorite state is recomputed with zone and stop ids in reversed
						// order, because a favorite is stored per direction.
						isFavorite = Data.getInstance().isFavorite(destinationZone.getId(), originZone.getId(), destinationStopID, originStopID, lineCode);
					} else {
						isFavorite = Data.getInstance().isFavorite(destinationZone.getId(), originZone.getId(), destinationStopID, originStopID);
					}

				} else {
					isShowingDeparture = true;
					currentTrips = new ArrayList<>(departureTrips);

					switchODButton.setBackgroundResource(R.drawable.selector_switch_od_go);

					textDate.setText(CalendarUtils.getCompleteWeekday(BasicActivity.getContext(), departureDate.get(Calendar.DAY_OF_WEEK)) + ", "
							+ departureDate.get(Calendar.DAY_OF_MONTH) + " " + CalendarUtils.getCompleteMonth(BasicActivity.getContext(), departureDate.get(Calendar.MONTH)));

					origText.setText(originZone.toString());
					if (originStop != null)
						origText.setText(originStop.toString());

					destText.setText(destinationZone.toString());
					if (destinationStop != null)
						destText.setText(destinationStop.toString());

					if (Config.getProfile().hasSearchByLine()) {
						isFavorite = Data.getInstance().isFavorite(originZone.getId(), destinationZone.getId(), originStopID, destinationStopID, lineCode);
					} else {
						isFavorite = Data.getInstance().isFavorite(originZone.getId(), destinationZone.getId(), originStopID, destinationStopID);
					}
				}

				// favoriteItem must already exist here, which holds once the options menu has been
				// created.
				favoriteItem.setIcon(isFavorite ? R.drawable.selector_favorites_on : R.drawable.selector_favorites_off);

				// The adapter keeps the list it was built with, so reassigning currentTrips alone
				// changes nothing on screen; clearing and refilling that backing list does, and
				// notifyDataSetChanged redraws it.
				adapter.clear();
				adapter.addAll(currentTrips);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * values is the same list handed to the ArrayAdapter constructor, so values.get(position)
	 * reads exactly what clear() and addAll() change.
	 */
	public class SearchAdapter extends ArrayAdapter<Trip> {
		private final Context context;
		private final List<Trip> values;

		public SearchAdapter(Context context, List<Trip> values) {
			super(context, R.layout.search_list_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the ListView offers one; otherwise inflates a new one
			// without attaching it to the parent.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = null;

			if (convertView != null) {
				rowView = convertView;
			} else {
				rowView = inflater.inflate(R.layout.search_list_item, parent, false);
			}

			// Final so the click lambdas below capture the trip of this row.
			final Trip trip = values.get(position);

			LinearLayout expandableToggleButton = rowView.findViewById(R.id.expandable_toggle_button);
			// The background is reset on every bind, because a recycled row keeps whatever was set
			// on it before.
			expandableToggleButton.setBackground(getResources().getDrawable(R.drawable.item_off));

			TextView departure = rowView.findViewById(R.id.departure);
			TextView arrival = rowView.findViewById(R.id.arrival);
			TextView duration = rowView.findViewById(R.id.duration);
			TextView obs = rowView.findViewById(R.id.obs_content);
			TextView lines = rowView.findViewById(R.id.lines_content);
			ImageView link = rowView.findViewById(R.id.link);
			TextView lines_lbl = rowView.findViewById(R.id.lines_lbl);
			TextView obs_lbl = rowView.findViewById(R.id.obs_lbl);
			ImageView operatorLogo = rowView.findViewById(R.id.operator_name_logo);
			// Hidden first so a recycled row never shows the previous trip's logo; the branches
			// below show it again only on a match.
			operatorLogo.setVisibility(View.GONE);

			// Logos appear only when the profile asks for them and more than one operator is
			// loaded; both name lookups below are dereferenced, so those operators must exist in
			// Data.
			if (Config.getProfile().showLogoInSearchResults() && Data.getInstance().getAllOperators().size() > 1) {
				Operator operator1 = Data.getInstance().getOperatorByName("Mafrense");
				int operator1ID = operator1.getOperatorID();

				Operator operator2 = Data.getInstance().getOperatorByName("Barraqueiro Oeste");
				int operator2ID = operator2.getOperatorID();

				// A trip with a transfer (overflow) is attributed to its first operator; otherwise
				// to the operator of its single line.
				int operatorID = trip.hasOverflow() ? trip.getFirstOperatorID() : trip.getSingleLine().getIdOperator();
				Operator op = Data.getInstance().getOperatorByID(operatorID);

				// A server logo takes precedence; only the file name after the last '/' is passed
				// to ImagesManager, so "a/b/c.png" loads "c.png".
				if (op.getOperatorLogoURL() != null) {
					// show: imagem vem do servidor
					Bitmap img = ImagesManager.loadImage(op.getOperatorLogoURL().substring(op.getOperatorLogoURL().lastIndexOf("/") + 1));
					operatorLogo.setImageBitmap(img);
					operatorLogo.setVisibility(View.VISIBLE);
				} else if (operatorID == operator1ID) {
					// show: Mafrense
					Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.mafrense_logo_from);
					operatorLogo.setImageDrawable(d);
					operatorLogo.setVisibility(View.VISIBLE);
				} else if (operatorID == operator2ID) {
					// show: Barraqueiro Oeste
					Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.barraqueiro_logo_from);
					operatorLogo.setImageDrawable(d);
					operatorLogo.setVisibility(View.VISIBLE);
				}
			}

			Button pricesButton = rowView.findViewById(R.id.price_bt);

			if (Config.getProfile().pricesEnabled()) {
				pricesButton.setVisibility(View.VISIBLE);

				pricesButton.setOnClickListener(v -> pricesClickAction(trip));
			} else {
				pricesButton.setVisibility(View.GONE);
			}

			// The profile decides whether this label names the lines or the operator.
			lines_lbl.setText(Config.getProfile().showLinesInSchedulesResults() ? getString(R.string.lines_label) : getString(R.string.schedule_operator_lbl));

			// For a two-leg trip the link icon is shown and both legs are listed.
			if (trip.hasOverflow()) {

				link.setVisibility(View.VISIBLE);

				String firstOperatorString = Config.getProfile().showLinesInSchedulesResults() ? trip.getFirstCompanyID() : "";

				// Same operator on both legs gives one line, "A1, B2 Name"; different operators
				// give two lines, "A1 Name1" and "B2 Name2". Company ids and names each appear
				// only when their profile switch is on.
				String linesString = trip.getFirstOperatorID() == trip.getSecondOperatorID() ? firstOperatorString + ", " + trip.getSecondCompanyID()
						+ (Config.getProfile().showNamesInSchedulesResults() ? " " + Data.getInstance().getOperatorByID(trip.getFirstOperatorID()).getOperatorName() : "") : firstOperatorString
						+ (Config.getProfile().showNamesInSchedulesResults() ? " " + Data.getInstance().getOperatorByID(trip.getFirstOperatorID()).getOperatorName() : "") + "\n"
						+ (Config.getProfile().showLinesInSchedulesResults() ? trip.getSecondCompanyID() : "")
						+ (Config.getProfile().showNamesInSchedulesResults() ? " " + Data.getInstance().getOperatorByID(trip.getSecondOperatorID()).getOperatorName() : "");
				lines.setText(linesString);

			} else {
				link.setVisibility(View.GONE);
				// Company id plus a space, then the operator name: "A1 Name", or just "A1 " when
				// names are off.
				if (trip.getSingleLine() != null) {
					String companyIDString = trip.getSingleLine() != null && Config.getProfile().showLinesInSchedulesResults() ? trip.getSingleLine().getCompanyId() + " " : "";
					String operatorString = trip.getSingleLine() != null && Config.getProfile().showNamesInSchedulesResults() ? companyIDString
							+ Data.getInstance().getOperatorByID(trip.getSingleLine().getIdOperator()).getOperatorName() : companyIDString;
					lines.setText(operatorString);
				} else {
					lines.setText("");
				}
			}

			// The spacer exists only in some layouts, hence the null check; it follows the
			// ticket-sale switch.
			View buyView = rowView.findViewById(R.id.spacer);
			if (buyView != null)
				buyView.setVisibility(Config.getProfile().ticketSaleEnabled() ? View.VISIBLE : View.GONE);

			Utils.print("Getting view for " + trip.getName());

			// Times and duration are filled only for trips with a non-null name.
			if (trip.getName() != null) {
				departure.setText(trip.getStartTime());
				arrival.setText(trip.getEndTime());

				Duration durationValue = trip.getDuration();

				// e.g. a 1 h 5 min duration shows as "1h05m" (see getFormatedHourMinute).
				duration.setText(getFormatedHourMinute(durationValue.getHours(), durationValue.getMinutes()));
			}

			String notes = trip.getNotes();
			// Null or empty notes hide both the label and the content.
			if (notes == null || notes.equals("")) {
				obs_lbl.setVisibility(View.GONE);
				obs.setVisibility(View.GONE);
			} else {
				obs_lbl.setVisibility(View.VISIBLE);
				obs.setVisibility(View.VISIBLE);
				// Notes made only of whitespace get past the check above and are shown as "-".
				obs.setText(StringUtils.defaultIfBlank(notes, "-"));
			}

			// The trip is handed to TrackingActivity through SharedObjects, set just before the
			// activity starts.
			Button trackButton = rowView.findViewById(R.id.route);
			// Matches the adapter choice in onCreate: expandable rows use the route button, while
			// plain rows for operator 48 are tapped as a whole.
			if (Config.getProfile().getOperatorID() != 48) {
				trackButton.setOnClickListener(v -> {
					Intent intent = new Intent(SearchResultsActivity.this, TrackingActivity.class);

					SharedObjects.getInstance().setTrip(trip);

					startActivity(intent);
				});
			} else {
				rowView.setOnClickListener(v -> {
					Intent intent = new Intent(SearchResultsActivity.this, TrackingActivity.class);

					SharedObjects.getInstance().setTrip(trip);

					startActivity(intent);
				});
			}

			View buyButton = rowView.findViewById(R.id.buy);
			if (Config.getProfile().ticketSaleEnabled()) {
				buyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}

			// Hidden when ticket sale is off; the null check covers layouts without a buy view.
			if (!Config.getProfile().ticketSaleEnabled() && buyButton != null) {
				buyButton.setVisibility(View.GONE);
			}

			return rowView;
		}

		/**
		 * Collects the zone, stop and line ids of one or both legs, asks BusServices for the
		 * tariff, stores it in SharedObjects and opens the matching prices screen.
		 */
		private void pricesClickAction(Trip trip) {
			// CHECK IF OPERATOR HAS PRICES WITH OVERFLOW

			if (!Config.getProfile().hasPricesWithOverflow() && trip.hasOverflow()) {
				showOKDialog(getString(R.string.title_alert), getString(R.string.prices_has_multipleline), getString(R.string.text_button_ok), null);
				return;
			}

			// -1 marks the overflow values as not applicable; single-leg trips pass them to
			// getPrices unchanged.
			int firstOperatorLineID = trip.getFirstLineID();
			int secondOperatorLineID_Overflow = -1;
			int oZone_Overflow = -1;
			int overflowStopId = -1;
			int firstOperatorStopId = -1;
			int firstOperatorOZoneId = -1;
			int lastStopId = -1;
			int firstOperatorDZoneId = -1;

			// Two-leg trips read getStopHours and single-leg ones getStopTimes; each stop id must
			// be present in getAllStopsMap, since the lookup result is dereferenced.
			if (trip.hasOverflow()) {
				secondOperatorLineID_Overflow = trip.getSecondLineID();

				firstOperatorStopId = trip.getStopHours().get(0).getStopId();
				firstOperatorOZoneId = SharedObjects.getInstance().getAllStopsMap().get(firstOperatorStopId).getZoneId();

				// The trip's last stop gives the destination zone.
				lastStopId = trip.getStopHours().get(trip.getStopHours().size() - 1).getStopId();
				firstOperatorDZoneId = SharedObjects.getInstance().getAllStopsMap().get(lastStopId).getZoneId();

				// getOverflowPosition indexes the transfer stop, whose zone ends the first leg and
				// starts the second.
				overflowStopId = trip.getStopHours().get(trip.getOverflowPosition()).getStopId();
				oZone_Overflow = SharedObjects.getInstance().getAllStopsMap().get(overflowStopId).getZoneId();
			} else {

				firstOperatorStopId = trip.getStopTimes().get(0).getStopId();
				firstOperatorOZoneId = SharedObjects.getInstance().getAllStopsMap().get(firstOperatorStopId).getZoneId();

				lastStopId = trip.getStopTimes().get(trip.getStopTimes().size() - 1).getStopId();
				firstOperatorDZoneId = SharedObjects.getInstance().getAllStopsMap().get(lastStopId).getZoneId();

			}

			// The dialog is dismissed on success; on error showErrorDialog is shown instead.
			showProcessingDialog(getString(R.string.getting_prices_lbl));

			// On the getPricesXML branch each leg is priced by its own request.
			if (BusCore.isMateus()) {
				if (trip.hasOverflow()) {

					// Copied into final locals so the nested lambda can capture them.
					final int oZ = oZone_Overflow;
					final int dZ = firstOperatorDZoneId;
					final int secondLine = secondOperatorLineID_Overflow;

					busServices.getPricesXML(firstOperatorOZoneId, oZone_Overflow, firstOperatorLineID).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
							.subscribe(tariff -> {

								// The second leg is requested only after the first succeeds, so
								// the two calls run one after the other.
								busServices.getPricesXML(oZ, dZ, secondLine).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(secondTariff -> {

									Intent intent;
									// Both tariffs with combinations: the second's are appended to
									// the first and the multi-OD screen opens. Exactly one with
									// combinations: error. Neither: the second's price at key 0 is
									// appended to the first under key 1.
									if (tariff.hasCombinations() && secondTariff.hasCombinations()) {
										intent = new Intent(SearchResultsActivity.this, PricesMultipleODActivity.class);
										tariff.getCombinationList().addAll(secondTariff.getCombinationList());
									} else if (tariff.hasCombinations() && !secondTariff.hasCombinations() || !tariff.hasCombinations() && secondTariff.hasCombinations()) {

										Utils.print("prices - overflow : tariff and secondTariff has combinations do not match!!!! WHAT TO DO?");

										showErrorDialog();
										return;
									} else {
										intent = new Intent(SearchResultsActivity.this, PricesActivity.class);
										tariff.getLinePriceSparseArray().append(1, secondTariff.getLinePriceSparseArray().get(0));
									}

									// The tariff goes to the next screen through SharedObjects,
									// set before startActivity.
									SharedObjects.getInstance().setTariff(tariff);
									startActivity(intent);

									dismissDialog();

								}, err2 -> {
									showErrorDialog();
								});

							}, err -> {
								showErrorDialog();
							});

				} else {

					// A single-leg trip needs only one XML request from origin zone to destination
					// zone.
					busServices.getPricesXML(firstOperatorOZoneId, firstOperatorDZoneId, firstOperatorLineID).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
							.subscribe(tariff -> {

								Intent intent;

								// A tariff with combinations needs the multi origin/destination
								// screen; otherwise the plain prices screen.
								if (tariff.hasCombinations()) {
									intent = new Intent(SearchResultsActivity.this, PricesMultipleODActivity.class);
									SharedObjects.getInstance().setTariff(tariff);
								} else {
									intent = new Intent(SearchResultsActivity.this, PricesActivity.class);
									SharedObjects.getInstance().setTariff(tariff);
								}
								startActivity(intent);

								dismissDialog();

							}, err -> {
								showErrorDialog();
							});

				}
			} else {
				// Every other profile prices the whole trip in one request carrying both legs'
				// ids, with -1 where there is no transfer.
				busServices.getPrices(firstOperatorOZoneId, firstOperatorStopId, firstOperatorDZoneId, lastStopId, firstOperatorLineID, secondOperatorLineID_Overflow, oZone_Overflow,
						overflowStopId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(tariff -> {

							Intent intent;

							if (tariff.hasCombinations()) {
								intent = new Intent(SearchResultsActivity.this, PricesMultipleODActivity.class);
								SharedObjects.getInstance().setTariff(tariff);
							} else {
								intent = new Intent(SearchResultsActivity.this, PricesActivity.class);
								SharedObjects.getInstance().setTariff(tariff);
							}
							startActivity(intent);

							dismissDialog();

						}, err -> {
							showErrorDialog();
						});
			}

		}
	}

	/**
	 * Posts to the UI thread; runOnUiThread runs at once when already on it, as these callbacks
	 * are after observeOn(mainThread()).
	 */
	private void showErrorDialog() {
		runOnUiThread(() -> {
			showErrorDialog(getResources().getString(R.string.prices_toast_error), false);
		});
	}

	private void dismissDialog() {
		runOnUiThread(() -> {
			dismissProcessingDialog();
		});
	}

	/**
	 * Blank parts are dropped and minutes are padded only when hours-style alignment needs two
	 * digits: (1,5) gives "1h05m", (0,45) gives "45m", (2,0) gives "2h", (0,0) gives "".
	 */
	private String getFormatedHourMinute(int hours, int minutes) {
		String hoursString = (hours > 0 ? hours + "h" : "");
		String minutesString = (minutes > 0 ? (minutes < 10 ? "0" + minutes : "" + minutes) + "m" : "");

		return hoursString + minutesString;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the screen; every other item is left unhandled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The icon reflects isFavorite as computed in onCreate for the outgoing direction.
		favoriteItem = menu.add("Favorite").setIcon(isFavorite ? R.drawable.selector_favorites_on : R.drawable.selector_favorites_off);
		favoriteItem.setOnMenuItemClickListener(item -> {
			// The state is toggled first, and the branch below then creates or deletes to match
			// the new value.
			isFavorite = !isFavorite;

			int originZoneID, destinationZoneID, originStopID, destinationStopID;
			// Ids are taken in the order of the direction on screen, the same order used by the
			// isFavorite lookups.
			if (isShowingDeparture) {
				originZoneID = originZone.getId();
				destinationZoneID = destinationZone.getId();
				originStopID = originStop != null ? originStop.getId() : -1;
				destinationStopID = destinationStop != null ? destinationStop.getId() : -1;
			} else {
				originZoneID = destinationZone.getId();
				destinationZoneID = originZone.getId();
				originStopID = destinationStop != null ? destinationStop.getId() : -1;
				destinationStopID = originStop != null ? originStop.getId() : -1;
			}

			if (isFavorite) {
				// Favorites are keyed one of three ways: with SPManger.getCurrentCIC().getId(),
				// with the line code (null stored as ""), or by zones and stops alone.
				if (BusCore.isTransdev()) {

					Data.getInstance().createFavorite(originZoneID, destinationZoneID, originStopID, destinationStopID, SPManger.getCurrentCIC().getId());
				} else {
					if (Config.getProfile().hasSearchByLine()) {

						Data.getInstance().createFavorite(originZoneID, destinationZoneID, originStopID, destinationStopID, lineCode != null ? lineCode : "");
					} else {
						Data.getInstance().createFavorite(originZoneID, destinationZoneID, originStopID, destinationStopID);
					}
				}
			} else {
				if (BusCore.isTransdev()) {
					Data.getInstance().deleteFavorite(originZoneID, destinationZoneID, originStopID, destinationStopID, SPManger.getCurrentCIC().getId());
				} else {
					if (Config.getProfile().hasSearchByLine()) {
						Data.getInstance().deleteFavorite(originZoneID, destinationZoneID, originStopID, destinationStopID, lineCode != null ? lineCode : "");
					} else {
						Data.getInstance().deleteFavorite(originZoneID, destinationZoneID, originStopID, destinationStopID);
					}
				}
			}

			item.setIcon(isFavorite ? R.drawable.selector_favorites_on : R.drawable.selector_favorites_off);

			if (isFavorite) {
				// A short confirmation with a star icon reports the new state.
				showProcessingDialog(getResources().getString(R.string.favorite_added), R.drawable.star, 1);
			} else {
				showProcessingDialog(getResources().getString(R.string.favorite_removed), R.drawable.star2, 1);
			}
			// Returning false lets the menu fall through to onOptionsItemSelected, whose default
			// branch also returns false.
			return false;
		});

		favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public void onDestroy() {
		// The lifecycle overrides only log the transition after calling super.
		super.onDestroy();
		Utils.print("Destroying!");
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.print("Starting!");
	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.print("Stopping!");
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.print("Resuming!");
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.print("Pausing!");
	}

	/**
	 * Checks connectivity off the main thread, then in onPostExecute, on the UI thread, fetches
	 * trips for the direction not yet loaded.
	 */
	private class CheckInternetAndSchedules extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return Utils.isInternetAvailable();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Without connectivity, only a toast is shown and the current list stays.
			if (!result) {
				Toast.makeText(BasicActivity.getContext(), getResources().getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT).show();
				return;
			}

			OperatorZone oZone, dZone;
			Stop oStop, dStop;
			Calendar date;

			// The fetch targets the opposite of what is shown: while departure is shown it
			// searches destination to origin on returnDate, and the other way round on
			// departureDate.
			if (isShowingDeparture) {
				// operators need to be switched
				oZone = destinationZone;
				dZone = originZone;

				oStop = destinationStop;
				dStop = originStop;

				date = returnDate;

			} else {

				oZone = originZone;
				dZone = destinationZone;

				oStop = originStop;
				dStop = destinationStop;

				date = departureDate;
			}

			// Both zones are required; a missing one gets its own toast and no request is sent.
			if (oZone == null || dZone == null) {
				if (oZone == null) {
					Toast.makeText(BasicActivity.getContext(), getResources().getString(R.string.main_search_error_origin), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BasicActivity.getContext(), getResources().getString(R.string.main_search_error_destination), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			showProcessingDialog(getString(R.string.main_search_waiting));

			// -1 asks for any stop within the zone.
			int oStopId = oStop != null ? oStop.getId() : -1;
			int dStopId = dStop != null ? dStop.getId() : -1;

			// Network work on the io scheduler, results on the main thread, so the callbacks can
			// touch views directly.
			busServices.getTrips(oZone.getId(), dZone.getId(), !onlyDirect, lineCode, date, oStopId, dStopId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
					.subscribe(tripList -> {

						Utils.print("tripList SUCCESS");

						// An empty result keeps the current list and direction and only turns the
						// dialog into a no-results notice.
						if (tripList.size() > 0) {
							origText.setText(oZone.toString());
							if (oStop != null)
								origText.setText(oStop.toString());

							destText.setText(dZone.toString());
							if (dStop != null)
								destText.setText(dStop.toString());

							if (Config.getProfile().hasSearchByLine()) {
								isFavorite = Data.getInstance().isFavorite(oZone.getId(), dZone.getId(), oStopId, dStopId, lineCode);
							} else {
								isFavorite = Data.getInstance().isFavorite(oZone.getId(), dZone.getId(), oStopId, dStopId);
							}

							favoriteItem.setIcon(isFavorite ? R.drawable.selector_favorites_on : R.drawable.selector_favorites_off);

							// The fetched list is cached for the new direction, so the next switch
							// into it swaps lists without another request.
							currentTrips = tripList;
							if (isShowingDeparture) {
								isShowingDeparture = false;
								returnTrips = new ArrayList<>(currentTrips);
								textDate.setText(CalendarUtils.getCompleteWeekday(BasicActivity.getContext(), returnDate.get(Calendar.DAY_OF_WEEK)) + ", "
										+ returnDate.get(Calendar.DAY_OF_MONTH) + " " + CalendarUtils.getCompleteMonth(BasicActivity.getContext(), returnDate.get(Calendar.MONTH)));

								switchODButton.setBackgroundResource(R.drawable.selector_switch_od_return);
							} else {
								isShowingDeparture = true;
								departureTrips = new ArrayList<>(currentTrips);
								textDate.setText(CalendarUtils.getCompleteWeekday(BasicActivity.getContext(), departureDate.get(Calendar.DAY_OF_WEEK)) + ", "
										+ departureDate.get(Calendar.DAY_OF_MONTH) + " " + CalendarUtils.getCompleteMonth(BasicActivity.getContext(), departureDate.get(Calendar.MONTH)));

								switchODButton.setBackgroundResource(R.drawable.selector_switch_od_go);
							}

							// Same refill of the adapter's backing list as in the switch listener.
							adapter.clear();
							adapter.addAll(currentTrips);
							adapter.notifyDataSetChanged();

							dismissProcessingDialog();
						} else {
							changeProcessingDialog(R.drawable.cross, getResources().getString(R.string.main_search_no_results), 1);
						}

					} , err -> {
						// A failed request leaves the list and direction unchanged and shows a
						// generic search error in the dialog.
						Utils.print("tripList ERROR");
						changeProcessingDialog(R.drawable.cross, getResources().getString(R.string.main_search_error), 1);
					});
		}

	}
}
