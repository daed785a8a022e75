/*
 * Robolectric tests of the order-type screen, run against the server that ServerTestBase starts.
 * Each test picks a location from HomeMaps_Activity.globalBiz by ntwkid and puts it in the static
 * OrderTypeActivity.currLocation. Only then does it build the activity and check the rows, the
 * urgent-message banner, where a tapped row leads and the dialogs shown. The helpers take each
 * row's position from that location's getAvailOTs list.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class OrderTypeActivityTest extends ServerTestBase {

    @Before
    public void reset() {
        // JUnit runs ServerTestBase.resetApp first, then this replaces globalBiz with a freshly
        // fetched Business, so the order type that deliveryWithoutZonesAsksForAnotherOrderType
        // adds to location 102 does not carry into other tests.
        fetchMerchant();
    }

    /**
     * get() throws NoSuchElementException when no location has that ntwkid, which fails the test
     * at once.
     */
    private static Business_Details_Model location(String ntwkid) {
        return HomeMaps_Activity.globalBiz.getLocations().stream().filter(l -> l.getNtwkid().equals(ntwkid)).findFirst().get();
    }

    /**
     * Matches the order-type code ("pickup", "custom"), not the label shown; "custom" is listed as
     * "Table Service".
     */
    private static CustomObjects.CustomOrderType type(Business_Details_Model location, String orderType) {
        return location.getAvailOTs().stream().filter(ot -> ot.getOrderType().equals(orderType)).findFirst().get();
    }

    /**
     * setup() takes the activity through onCreate, so currLocation must be set before the build,
     * not after.
     */
    private static OrderTypeActivity open(String ntwkid) {
        OrderTypeActivity.currLocation = location(ntwkid);
        return Robolectric.buildActivity(OrderTypeActivity.class).setup().get();
    }

    /** Taps the order type's row and returns the screen it leads to, once started. */
    private static String choose(OrderTypeActivity screen, String orderType) {
        ListView list = screen.findViewById(R.id.lV_order_type);
        // The row position is the type's index in getAvailOTs; no row view or id is passed.
        list.performItemClick(null, OrderTypeActivity.currLocation.getAvailOTs().indexOf(type(OrderTypeActivity.currLocation, orderType)), 0);
        // The next screen starts only after work finishes off the main thread, so this polls
        // without consuming; getNextStartedActivity then takes it, giving a name such as
        // ".DeliveryInfoActivity".
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static String rowText(OrderTypeActivity screen, String orderType, int id) {
        ListView list = screen.findViewById(R.id.lV_order_type);
        int i = OrderTypeActivity.currLocation.getAvailOTs().indexOf(type(OrderTypeActivity.currLocation, orderType));
        // Builds the row from the adapter instead of reading a child of the ListView, so a row
        // outside the visible area can still be read.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAvailableOrderTypesWithTheirAvailability() {
        OrderTypeActivity screen = open("101");
        assertEquals("12 Main St", screen.getTitle().toString());
        assertEquals("Pickup", rowText(screen, "pickup", R.id.tV_order_type));
        assertEquals("ASAP & FUTURE Orders", rowText(screen, "pickup", R.id.tV_order_type_avail));
        assertEquals("Table Service", rowText(screen, "custom", R.id.tV_order_type));
        assertEquals("ASAP Orders Only", rowText(screen, "custom", R.id.tV_order_type_avail));
        // The no-data text stays hidden while the location has order types to list.
        assertEquals(View.GONE, screen.findViewById(R.id.textView_no_data).getVisibility());
    }

    @Test
    public void urgentMessageBannerShowsUntilItsXIsTapped() {
        OrderTypeActivity screen = open("103");
        assertEquals("Closed for renovations.\nWe reopen next month!\nclick X to dismiss.",
                ((TextView) screen.findViewById(R.id.tv_warning_message)).getText().toString());
        screen.findViewById(R.id.rlCancel).performClick();
        // Tapping X takes the banner view out of the layout, so the lookup finds nothing.
        assertNull(screen.findViewById(R.id.tv_warning_message));
        // A second screen for the same location also shows no banner, so the dismissal outlasts
        // the first activity.
        assertNull(open("103").findViewById(R.id.tv_warning_message));
    }

    // pickup, delivery, curbside and custom are routed in the order flows (OrderTimeActivityTest, DeliveryInfoActivityTest)
    @Test
    public void doorDashLeadsToTheDeliveryScreen() {
        assertEquals(".DeliveryInfoActivity", choose(open("101"), "doordash"));
    }

    @Test
    public void deliveryWithoutZonesAsksForAnotherOrderType() {
        // Location 102 offers no delivery of its own, so 101's delivery type is appended; it
        // becomes the last row, picked by count minus one.
        location("102").getAvailOTs().add(type(location("101"), "delivery"));
        OrderTypeActivity screen = open("102");
        ListView list = screen.findViewById(R.id.lV_order_type);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("We couldn't find any delivery zones for this location. Please choose another order type.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // with no readable answer (here none at all) there are no zones either
    @Test
    public void deliveryWithoutZoneAnswerAsksForAnotherOrderType() {
        OrderTypeActivity screen = open("101");
        ListView list = screen.findViewById(R.id.lV_order_type);
        // unreachable points "ordering.server" at port 9 while the row is tapped, so the zone
        // request gets no answer, and it waits for the dialog.
        unreachable(() -> list.performItemClick(null, OrderTypeActivity.currLocation.getAvailOTs().indexOf(type(OrderTypeActivity.currLocation, "delivery")), 0),
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("We couldn't find any delivery zones for this location. Please choose another order type.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backWithItemsInTheCartAsksBeforeChangingLocation() {
        OrderTypeActivity screen = open("101");
        // One entry, even an empty list, makes the cart count as not empty.
        AppApplication.finalOrderArray.add(new ArrayList<>());
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Location?", shadowOf(ask).getTitle().toString());
        // Until the dialog is answered, back leaves the screen open.
        assertTrue(!screen.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing() && AppApplication.finalOrderArray.isEmpty());
        assertEquals(".HomeMaps_Activity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
    }
}
