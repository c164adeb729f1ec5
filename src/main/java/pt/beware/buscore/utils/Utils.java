/*
 * Two static helpers: print logs a debug message under the tag BusCore, and isInternetAvailable
 * asks the application's ConnectivityManager about the active network.
 */
package pt.beware.buscore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import pt.beware.buscore.BusCore;

public class Utils {

    private static final String TAG = "BusCore";

    public static void print(String message) {
        Log.d(TAG, message);
    }

    /**
     * Whether the device has a connected network, as the system reports it.
     */
    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BusCore.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case reads as
        // offline here.
        return network != null && network.isConnected();
    }
}
