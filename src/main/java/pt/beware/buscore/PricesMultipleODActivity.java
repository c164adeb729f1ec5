/*
 * Lists every zone-to-zone combination of the tariff held in SharedObjects, one row each, with the
 * origin zone, destination zone and formatted price. The rows go into BasicActivity's list screen.
 */
package pt.beware.buscore;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Tariff;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Shows each zone-to-zone combination of the tariff in SharedObjects, with its price.
 */
public class PricesMultipleODActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> rows = new ArrayList<>();
		for (Tariff.Combination combination : SharedObjects.getInstance().getTariff().getCombinationList()) {
			// The lookups return OperatorZone objects, and their toString gives the zone name
			// shown in the row.
			rows.add(getString(R.string.prices_combination, Data.getInstance().getOperatorZoneByID(combination.getOriginZoneId()),
					Data.getInstance().getOperatorZoneByID(combination.getDestinationZoneId()), PricesActivity.formatPrice(combination.getPrice())));
		}
		showList(R.string.prices_title, rows);
	}
}
