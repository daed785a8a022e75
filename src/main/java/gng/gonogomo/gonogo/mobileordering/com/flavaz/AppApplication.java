package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;

import java.util.ArrayList;

/**
 * The app's Application: holds the app context for Helpers' static fields, the cart, and counts
 * the app's runs (HomeMaps_Activity reads the count for its rate prompt). A run is counted when
 * it ends, that is when the app's UI is hidden, so the third run's home screen prompts.
 */
public class AppApplication extends Application {

    private static Context context;

    public static ArrayList<ArrayList<CustomObjects.MenuItem>> finalOrderArray = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Helpers.incrementAppRuns();
        }
    }

    public static Context getContext() {
        return context;
    }
}
