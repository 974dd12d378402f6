package com.brinoren.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The web API's base address and the network check that every screen makes before a request.
 */
public class AppControler {

    /**
     * Base of every request path; ends with a slash. By default the stand-in server on this
     * machine; tests set their own.
     */
    public static String appurl = "http://localhost:8000/";

    /**
     * True when the active network reports itself connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
