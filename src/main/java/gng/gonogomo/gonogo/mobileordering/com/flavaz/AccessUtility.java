/*
 * Answers whether the device is online: true only when the system reports an active network that
 * is connected.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks made before a screen calls its server.
 */
public class AccessUtility {

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means none is up, so it returns false without calling isConnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
