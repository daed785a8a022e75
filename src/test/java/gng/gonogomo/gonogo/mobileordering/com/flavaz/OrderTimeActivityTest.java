/*
 * Walks the ordering flow from the home list through OrderTypeActivity to OrderTimeActivity, and
 * from there to the menu or checkout. It checks how the time screen builds ASAP and future slots
 * for pickup, delivery and DoorDash orders. The flow's state lives in static fields that the
 * screens share: OrderTypeActivity.currLocation, selectedOrderType and futureCalendar,
 * DeliveryInfoActivity.selectedDate and currAddress, and Helpers.maxLockoutPeriod. Several tests
 * set these fields directly and build OrderTimeActivity without tapping through. Screens started
 * by an activity are found through the shadow's started intents and then built with Robolectric.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OrderTimeActivityTest extends ServerTestBase {

    @Before
    public void reset() {
        resetOrder();
    }

    // the stand-in's locations keep EST: the device is put there so the time screen's zone warning stays away
    static void resetOrder() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Each test starts with a guest checkout count of 0 in the shared settings.
        Helpers.settings.edit().putInt("guestCheckoutCt", 0).apply();
    }

    static HomeMaps_Activity signedInHome() {
        Helpers.setLoggedIn("jrivera", "Tacos!2024");
        HomeMaps_Activity home = home();
        // Signing in is complete once the user details have been filled in.
        waitFor(() -> !LoginActivity.userDetailDict.isEmpty());
        return home;
    }

    /** Taps the Downtown row (accepting the guest warning when signed out). */
    static OrderTypeActivity orderTypes(HomeMaps_Activity home) {
        RecyclerView list = home.findViewById(R.id.home_map_list_rV);
        // Position 0 is the first location in the home list; when signed out, a guest warning
        // appears and its positive button is tapped.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        if (!LoginActivity.globalLoggedIn) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return next(home, OrderTypeActivity.class);
    }

    static <T extends Activity> T choose(OrderTypeActivity types, String orderType, Class<T> screen) {
        ListView list = types.findViewById(R.id.lV_order_type);
        // The row tapped is the order type's index in the location's available types, so the list
        // must show them in that order; type returns null when the location has no such type.
        list.performItemClick(null, OrderTypeActivity.currLocation.getAvailOTs().indexOf(type(orderType)), 0);
        return next(types, screen);
    }

    private static CustomObjects.CustomOrderType type(String orderType) {
        for (CustomObjects.CustomOrderType ot : OrderTypeActivity.currLocation.getAvailOTs()) {
            if (ot.getOrderType().equals(orderType)) return ot;
        }
        return null;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // A one-element array lets the lambda keep the intent it found while waitFor polls.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextScreen(from)) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    // passes over the home screen's location permission request
    static Intent nextScreen(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        while (started != null && started.getComponent() == null) started = shadowOf(from).getNextStartedActivity();
        return started;
    }

    private static void downtown() {
        home();
        // Takes the first listed location as the current one without tapping through the home
        // screen.
        OrderTypeActivity.currLocation = Business_Details_RecyclerAdapter.businessDetailsModelArrayList.get(0);
    }

    private static OrderTimeActivity orderTime(String orderType) {
        OrderTypeActivity.selectedOrderType = type(orderType);
        // Sets the order type directly, then builds the time screen and waits for its slots.
        return loaded(Robolectric.buildActivity(OrderTimeActivity.class).setup().get());
    }

    static OrderTimeActivity loaded(OrderTimeActivity time) {
        Button asap = time.findViewById(R.id.btn_asap_time);
        // Returns on success, when the ASAP button has left Calculating..., or on failure, when an
        // alert shows.
        waitFor(() -> !asap.getText().toString().equals("Calculating...") || alertShown());
        return time;
    }

    private static boolean alertShown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is also an AlertDialog, so it is excluded; otherwise a loading spinner
        // would count as an error alert.
        return d != null && d.isShowing() && !(d instanceof ProgressDialog);
    }

    private static String alertMessage() {
        waitFor(OrderTimeActivityTest::alertShown);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the alert keeps the next alertShown check from passing on this same dialog.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    static Date firstSlot() {
        // The earliest slot: the first time on the first day of the future calendar.
        return OrderTypeActivity.futureCalendar.get(0).getAvailableTimes().get(0).getDateObj();
    }

    static long minutesFromNow(Date date) {
        // Integer division truncates, so 34.9 minutes ahead reads as 34.
        return (date.getTime() - System.currentTimeMillis()) / 60000;
    }

    @Test
    public void pickupOrderFromHomeReachesMenuAtChosenFutureTime() {
        OrderTimeActivity time = choose(orderTypes(home()), "pickup", OrderTimeActivity.class);
        waitFor(() -> text(time, R.id.btn_asap_time).endsWith("(ASAP)"));

        time.findViewById(R.id.btn_future_time).performClick();
        waitFor(() -> true);
        ((Spinner) time.findViewById(R.id.pickup_day_button)).setSelection(1);
        waitFor(() -> true);
        ((Spinner) time.findViewById(R.id.pickup_time_button)).setSelection(2);
        waitFor(() -> true);
        time.findViewById(R.id.btn_save_pickup).performClick();
        Date chosen = OrderTypeActivity.futureCalendar.get(1).getAvailableTimes().get(2).getDateObj();
        assertEquals(chosen, DeliveryInfoActivity.selectedDate);
        assertFalse(text(time, R.id.btn_asap_time).contains("ASAP"));

        time.findViewById(R.id.btn_confirm_time_submit).performClick();
        assertEquals("Menu", next(time, SelectFoodActivity.class).getTitle().toString());
        assertEquals(chosen, DeliveryInfoActivity.selectedDate);
    }

    @Test
    public void deliveryOrderFromHomeReachesMenuAtItsAsapTime() {
        // Delivery starts signed in; position 1 of the saved-address spinner picks the stored
        // address, which sets the address, delivery zone 801 and a fee of 3.99.
        DeliveryInfoActivity info = choose(orderTypes(signedInHome()), "delivery", DeliveryInfoActivity.class);
        ((Spinner) info.findViewById(R.id.spinner_saved)).setSelection(1);
        waitFor(() -> true);
        info.findViewById(R.id.button_continue).performClick();
        String address = "220 Palm Ave 4B, Tampa, FL 33602";
        assertEquals(address, DeliveryInfoActivity.currAddress.get("AddressStr"));
        assertEquals("801", Helpers.deliveryZone.get("ZoneID"));
        assertEquals(3.99, DeliveryInfoActivity.deliveryFee, 0);

        OrderTimeActivity time = loaded(next(info, OrderTimeActivity.class));
        assertTrue(text(time, R.id.btn_asap_time).endsWith("(ASAP)"));
        assertEquals(address, text(time, R.id.tV_address));
        // the window's midpoint, after prep (15), the zone's delivery time (30) and the extra delivery time (10)
        assertTrue(minutesFromNow(firstSlot()) >= 15 + 30 + 10 + 15);

        time.findViewById(R.id.btn_confirm_time_submit).performClick();
        next(time, SelectFoodActivity.class);
        assertEquals(firstSlot(), DeliveryInfoActivity.selectedDate);
    }

    @Test
    public void confirmReturnsToCheckoutWhenSentBackFromIt() {
        downtown();
        // With this flag set, confirming goes to checkout instead of the menu, and the flag is
        // cleared.
        SelectFoodActivity.sendBackToTime = true;
        OrderTimeActivity time = orderTime("pickup");
        time.findViewById(R.id.btn_confirm_time_submit).performClick();
        assertEquals("Checkout", next(time, Checkout_Activity.class).getTitle().toString());
        assertFalse(SelectFoodActivity.sendBackToTime);
    }

    @Test
    public void doorDashEstimateSetsTheTimeOrShowsItsError() {
        downtown();
        putAddress("33602");
        OrderTimeActivity time = orderTime("doordash");
        assertFalse(alertShown());
        // pickup asked for after the prep time (15); the stand-in adds its 20 minutes' drive; rounded up to 5
        long minutes = minutesFromNow(DeliveryInfoActivity.selectedDate);
        // 15 minutes of prep plus a 20-minute drive is 35, rounded up to a multiple of 5 gives 35
        // to 40, and truncation in minutesFromNow lowers the bottom bound to 34.
        assertTrue(minutes >= 34 && minutes <= 40);
        // the future times begin at the estimate's minute, without a delivery zone's time
        assertEquals(DeliveryInfoActivity.selectedDate.getTime() / 60000, firstSlot().getTime() / 60000);
        assertTrue(text(time, R.id.btn_asap_time).endsWith("(ASAP)"));
        assertTrue(time.findViewById(R.id.btn_confirm_time_submit).isEnabled());

        // A store zip of 0 gives the store address error; after the override is cleared, the
        // four-digit delivery zip 3360 gives the delivery address error.
        OrderTimeActivity.storeAddressOverrideDict.put("zip", "0");
        orderTime("doordash");
        assertTrue(alertMessage().contains("a problem with the store address"));
        OrderTimeActivity.storeAddressOverrideDict.clear();
        putAddress("3360");
        orderTime("doordash");
        assertTrue(alertMessage().contains("a problem with the delivery address"));
        // hours that open only in two hours: the estimate falls outside them
        putAddress("33602");
        // Drops every hours period that starts within the next 120 minutes.
        type("doordash").getHourSet().getTimePeriods().removeIf(p -> minutesFromNow(p.get(0)) < 120);
        orderTime("doordash");
        assertTrue(alertMessage().contains("outside of the available store hours. Please select a different time"));
    }

    private static void putAddress(String zip) {
        DeliveryInfoActivity.currAddress.put("address", "220 Palm Ave");
        DeliveryInfoActivity.currAddress.put("city", "Tampa");
        DeliveryInfoActivity.currAddress.put("state", "FL");
        DeliveryInfoActivity.currAddress.put("zip", zip);
    }

    @Test
    public void asapOrFutureDecision() {
        downtown();
        // Downtown is open: the first slot soon is ASAP; a time past today's close, or a later slot, is future
        OrderTypeActivity.selectedOrderType = type("pickup");
        // 20 minutes ahead during open hours is ASAP and two days ahead is future. The current
        // time on the second day column (dayColIdx 1) is also future.
        DeliveryInfoActivity.selectedDate = new Date(System.currentTimeMillis() + 20 * 60000);
        assertFalse(Helpers.isFutureOrder());
        DeliveryInfoActivity.selectedDate = new Date(System.currentTimeMillis() + 2 * 86400000L);
        assertTrue(Helpers.isFutureOrder());
        DeliveryInfoActivity.selectedDate = new Date();
        OrderTimeActivity.dayColIdx = 1;
        assertTrue(Helpers.isFutureOrder());
    }

    @Test
    public void lockoutsAndAvoidTimesMoveTheSlots() throws Exception {
        downtown();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        ArrayList<String> avoid = OrderTypeActivity.currLocation.getAvoidTimes();

        orderTime("pickup");
        // Times are kept in seconds, so one slot step of 5 minutes is 300.
        long first = firstSlot().getTime() / 1000;
        // a pickup avoid time blocks its exact slot
        avoid.add(utc.format(firstSlot()));
        orderTime("pickup");
        // The blocked first slot moves to the next one, 300 seconds later.
        assertEquals(first + 5 * 60, firstSlot().getTime() / 1000);
        avoid.remove(avoid.size() - 1);

        // A 60-minute lockout pushes the first slot 3600 seconds past the unlocked one.
        Helpers.maxLockoutPeriod = lockout(60.0, "");
        orderTime("pickup");
        assertEquals(first + 60 * 60, firstSlot().getTime() / 1000);

        // a lockout day keeps only the days whose slots fall on it in the store's zone
        Helpers.maxLockoutPeriod = lockout(0.0, "tuesday");
        orderTime("pickup");
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.US);
        weekday.setTimeZone(TimeZone.getTimeZone("EST5EDT"));
        assertFalse(OrderTypeActivity.futureCalendar.isEmpty());
        for (CustomObjects.PickupDay day : OrderTypeActivity.futureCalendar) {
            assertEquals("Tuesday", weekday.format(day.getAvailableTimes().get(0).getDateObj()));
        }

        // a 30-minute delivery window holding the location's cap (3) of avoid times slides by 5 minutes
        Helpers.maxLockoutPeriod = new CustomObjects.LockOutPeriod();
        orderTime("delivery");
        long midpoint = firstSlot().getTime() / 1000;
        // The window runs 15 minutes either side of the midpoint; avoid times at 1, 2 and 3
        // minutes past its start put 3 of them inside it, and the next window, 300 seconds later,
        // is used.
        for (int i = 1; i <= 3; i++) avoid.add(utc.format(new Date((midpoint - 15 * 60 + i * 60) * 1000)));
        orderTime("delivery");
        assertEquals(midpoint + 5 * 60, firstSlot().getTime() / 1000);
    }

    /** The cart's lockout, which the menu flow of the larger program sets. */
    private static CustomObjects.LockOutPeriod lockout(Double minutes, String day) throws Exception {
        // Builds a LockOutPeriod with totalMinutes and lockOutDay filled in through with; an empty
        // day sets no lockout day.
        return with(with(new CustomObjects.LockOutPeriod(), "totalMinutes", minutes), "lockOutDay", day);
    }
}
