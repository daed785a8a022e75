package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

/**
 * The app's Application: holds the app context for Helpers' static fields, the cart, and counts
 * the app's runs (HomeMaps_Activity reads the count for its rate prompt).
 */
public class AppApplication extends Application {

    private static Context context;

    public static ArrayList<ArrayList<CustomObjects.MenuItem>> finalOrderArray = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Helpers.incrementAppRuns();
    }

    public static Context getContext() {
        return context;
    }
}
