package pt.beware.buscore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;

/**
 * Values the app keeps in its shared preferences, as JSON: the CIC account in use and the
 * favourites saved there before they moved to the store.
 */
public class SPManger {

    static final String PREFERENCES = "buscore";
    static final String CURRENT_CIC = "current_cic";
    static final String FAVORITES_DATA = "favorites_data";

    private static SharedPreferences preferences() {
        return BusCore.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The CIC account in use, or null when none is.
     */
    public static CIC getCurrentCIC() {
        return new Gson().fromJson(preferences().getString(CURRENT_CIC, null), CIC.class);
    }

    /**
     * The favourites saved in preferences, or null when there are none.
     */
    public static List<Favorite> getFavoritesData() {
        return new Gson().fromJson(preferences().getString(FAVORITES_DATA, null), new TypeToken<List<Favorite>>() {}.getType());
    }

    public static void clearFavoritesData() {
        preferences().edit().remove(FAVORITES_DATA).apply();
    }
}
