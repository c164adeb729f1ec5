/*
 * Lists the price of each leg of the tariff held in SharedObjects, one row per entry of its line
 * price array, in BasicActivity's list screen.
 */
package pt.beware.buscore;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.beware.buscore.misc.SharedObjects;

/**
 * Shows the line price of each leg of the tariff in SharedObjects.
 */
public class PricesActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SparseArray<Double> prices = SharedObjects.getInstance().getTariff().getLinePriceSparseArray();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < prices.size(); i++) {
			// Keys start at 0, so adding 1 numbers legs from 1. For example, key 0 with 1.5
			// becomes leg 1 at "1,50 €".
			rows.add(getString(R.string.prices_leg, prices.keyAt(i) + 1, formatPrice(prices.valueAt(i))));
		}
		showList(R.string.prices_title, rows);
	}

	static String formatPrice(double price) {
		// The Portuguese locale puts a comma before the two decimals.
		return String.format(new Locale("pt", "PT"), "%.2f €", price);
	}
}
