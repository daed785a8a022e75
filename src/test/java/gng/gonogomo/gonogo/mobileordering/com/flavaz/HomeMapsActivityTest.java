/*
 * Robolectric tests of HomeMaps_Activity against the fetched locations: the list and map pins,
 * search filtering, starting an order from a row or info window, support email, the rate prompt,
 * the tracking banner, a failed fetch and refetches on resume. Helpers here fetch the map
 * asynchronously, find markers by their ntwkid tag, lay out the list so rows can be tapped, and
 * read the latest dialog's title. Before each test the tracking URL is cleared and the guest and
 * run counters are zeroed, so every test starts as a first run with no banner.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics make drawables decode to real pixels, which the pin-colour checks compare.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMapsActivityTest extends ServerTestBase {

    @Before
    public void reset() {
        Checkout_Activity.trackingURL = "";
        Helpers.settings.edit().putInt("guestCheckoutCt", 0).putInt("runIncrementerSetting", 0).apply();
    }

    private static HomeMaps_Activity start() {
        HomeMaps_Activity home = home();
        // Starts left over from opening the screen are cleared, so later checks see only the
        // activities a tap starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static GoogleMap map(HomeMaps_Activity home) {
        // The map arrives through a callback, so a one-slot array carries it out and waitFor
        // blocks until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_map_mV)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static Marker marker(GoogleMap map, String ntwkid) {
        // Markers are tagged with the location's ntwkid. get() throws if no marker has that tag.
        return map.getMarkers().stream().filter(m -> ntwkid.equals(m.getTag())).findFirst().get();
    }

    private static List<String> listed() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's static list, which holds the locations left after search filtering.
        for (Business_Details_Model location : Business_Details_RecyclerAdapter.businessDetailsModelArrayList) names.add(location.getName());
        return names;
    }

    private static void tapRow(HomeMaps_Activity home, int position) {
        RecyclerView list = home.findViewById(R.id.home_map_list_rV);
        list.measure(0, 0);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this the holder lookup returns null.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String latestAlertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog exists, so title comparisons never hit null.
        return alert == null ? "" : String.valueOf(shadowOf(alert).getTitle());
    }

    private static int centrePixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void listsTheLocationsAndPinsThemOnTheMap() {
        HomeMaps_Activity home = start();
        assertEquals(List.of("Downtown", "Harbor", "Brandon"), listed());

        GoogleMap map = map(home);
        int pin = centrePixel(((BitmapDrawable) home.getDrawable(R.drawable.map_pin_icon)).getBitmap());
        int grey = centrePixel(((BitmapDrawable) home.getDrawable(R.drawable.map_pin_gray)).getBitmap());
        // The two icons must differ, or the colour checks below would prove nothing.
        assertNotEquals(pin, grey);
        assertEquals("Downtown", marker(map, "101").getTitle());
        assertEquals(pin, centrePixel(marker(map, "101").getIcon().getBitmap()));
        assertEquals(pin, centrePixel(marker(map, "102").getIcon().getBitmap()));
        // Location 103 gets the grey pin; it is the one that later shows a closed-for-renovations
        // notice.
        assertEquals(grey, centrePixel(marker(map, "103").getIcon().getBitmap()));
    }

    @Test
    public void searchFiltersByEachFieldAndClearingRestores() {
        HomeMaps_Activity home = start();
        EditText search = home.findViewById(R.id.home_map_search_eT);
        // Search matches case-insensitively against the name, street, phone digits, order types,
        // city and zip, each picking out a single location.
        String[][] cases = {{"HARBOR", "Harbor"}, {"main st", "Downtown"}, {"727555", "Harbor"}, {"doordash", "Downtown"},
                {"clearwater", "Harbor"}, {"33511", "Brandon"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            assertEquals(c[0], List.of(c[1]), listed());
        }
        search.setText("nowhere");
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.home_map_list_rV)).getAdapter().getItemCount());
        home.findViewById(R.id.home_map_cancel_btn).performClick();
        assertEquals("", search.getText().toString());
        // Cancel clears the query and brings back all three locations.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.home_map_list_rV)).getAdapter().getItemCount());
    }

    @Test
    public void tappingARowOrInfoWindowStartsAnOrder() {
        HomeMaps_Activity home = start();
        tapRow(home, 0);
        AlertDialog guest = ShadowAlertDialog.getLatestAlertDialog();
        // When not logged in, a row tap first asks about guest checkout, and nothing starts until
        // the positive button is clicked.
        assertEquals("Continue as guest user?", latestAlertTitle());
        assertNull(shadowOf(home).getNextStartedActivity());
        guest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the started activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OrderTypeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", OrderTypeActivity.currLocation.getNtwkid());

        Helpers.setLoggedIn("jrivera", "Tacos!2024");
        GoogleMap map = map(home);
        // Once logged in, an info window click starts OrderTypeActivity directly for that marker's
        // location.
        map.clickInfoWindow(marker(map, "102"));
        assertEquals(OrderTypeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("102", OrderTypeActivity.currLocation.getNtwkid());

        map.clickInfoWindow(marker(map, "103"));
        assertEquals("Heads up!", latestAlertTitle());
        // The location's notice is shown as the message with its <br> kept, and no order screen
        // starts.
        assertEquals("Closed for renovations.<br>We reopen next month!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        // With its order types removed, the first location answers a tap with an Oops! dialog
        // instead of an order.
        HomeMaps_Activity.globalBiz.getLocations().get(0).getOrderTypes().clear();
        tapRow(home, 0);
        assertEquals("Oops!", latestAlertTitle());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void emailSupportComposesAMailWithTheDeviceDetails() {
        HomeMaps_Activity home = start();
        home.findViewById(R.id.home_settings_btn).performClick();
        home.findViewById(R.id.maps_biz_settings_email_support_lbl).performClick();
        // The settings panel's support label composes a SENDTO mailto intent addressed to the
        // support address, with device details in the body.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"help@restaurant.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(" Type: Android") && body.contains(" App Name: Flavaz") && body.contains(" OS Version: "));
    }

    @Test
    public void ratePromptOnTheThirdRun() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        for (int run = 1; run <= 3; run++) {
            ActivityController<HomeMaps_Activity> controller = Robolectric.buildActivity(HomeMaps_Activity.class).setup();
            loaded(controller);
            // Only the third launch shows the rate prompt, titled with the business name.
            assertEquals("run " + run, run == 3, latestAlertTitle().equals("Rate Harbor Street Kitchen"));
            controller.pause().stop().destroy();
            // Trimming memory with UI_HIDDEN between launches stands in for the app leaving the
            // foreground, as happens between real runs.
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        }
    }

    @Test
    public void trackingBannerOpensTheTrackingUrlUntilDismissed() {
        // The URL is set before the screen opens so the banner appears on creation.
        Checkout_Activity.trackingURL = "https://track.example/order/5001";
        HomeMaps_Activity home = start();
        assertEquals("Tracking Available!", ((TextView) home.findViewById(R.id.tv_success_title)).getText().toString());
        home.findViewById(R.id.tv_success_message).performClick();
        assertEquals("https://track.example/order/5001", shadowOf(home).getNextStartedActivity().getDataString());
        // Cancel removes the banner's views and records the dismissal in Helpers.
        home.findViewById(R.id.rlCancel).performClick();
        assertNull(home.findViewById(R.id.tv_success_title));
        assertTrue(Helpers.dismissedTrackingBanner);
    }

    @Test
    public void aFailedFetchClearsTheWaitAndLeavesSearchUsable() {
        // Opens the screen with the server unreachable and waits until the Uh oh! dialog shows.
        HomeMaps_Activity home = unreachable(() -> Robolectric.buildActivity(HomeMaps_Activity.class).setup().get(),
                () -> latestAlertTitle().equals("Uh oh!"));
        // The wait dialog has been dismissed, and typing a search over no data must not throw.
        assertFalse(HomeMaps_Activity.mDialog.isShowing());
        ((EditText) home.findViewById(R.id.home_map_search_eT)).setText("harbor");
    }

    @Test
    public void aRefetchOnResumeKeepsOneDivider() {
        ActivityController<HomeMaps_Activity> controller = Robolectric.buildActivity(HomeMaps_Activity.class).setup();
        RecyclerView list = loaded(controller).findViewById(R.id.home_map_list_rV);
        RecyclerView.Adapter<?> first = list.getAdapter();
        // Pause then resume refetches, which shows as a new adapter, yet only one divider
        // decoration remains.
        controller.pause().resume();
        waitFor(() -> list.getAdapter() != first);
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void locationsFetchedBeforeTheMapIsReadyArePinnedOnceItIs() throws Exception {
        ActivityController<HomeMaps_Activity> controller = Robolectric.buildActivity(HomeMaps_Activity.class).setup();
        HomeMaps_Activity home = loaded(controller);
        GoogleMap map = map(home);
        int markers = map.getMarkers().size();
        RecyclerView list = home.findViewById(R.id.home_map_list_rV);
        RecyclerView.Adapter<?> first = list.getAdapter();
        // Clearing googleMap makes the refetch land while the map is not ready.
        with(home, "googleMap", null);
        controller.pause().resume();
        waitFor(() -> list.getAdapter() != first);
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_map_mV)).getMapAsync(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(markers + 4, map.getMarkers().size());
        assertFalse(HomeMaps_Activity.mDialog.isShowing());
    }

    @Test
    public void grantingLocationAfterTheRequestTurnsOnTheLocationLayer() {
        HomeMaps_Activity home = start();
        GoogleMap map = map(home);
        // Getting the map triggers a fine-location permission request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        LocationManager locations = home.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Providers are enabled and the permission is granted before the result callback arrives
        // with the same request code, which turns on the map's my-location layer.
        home.onRequestPermissionsResult(HomeMaps_Activity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
    }
}
