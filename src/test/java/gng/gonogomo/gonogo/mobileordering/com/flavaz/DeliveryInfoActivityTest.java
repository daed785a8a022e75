/*
 * Robolectric tests of DeliveryInfoActivity, reached from the order-type screen through helpers
 * shared with OrderTimeActivityTest. Each test fills the screen's fields, clicks continue, and
 * then checks two things: the static state the activity leaves behind (currVehicle, deliveryFee,
 * Helpers.deliveryZone and the selected order type's mappings), and whether OrderTimeActivity
 * comes next. The state the assertions read lives in static fields that outlive a single test, so
 * the order is reset before every test.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.choose;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.firstSlot;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.minutesFromNow;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.signedInHome;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.next;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.orderTypes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeliveryInfoActivityTest extends ServerTestBase {

    @Before
    public void reset() {
        OrderTimeActivityTest.resetOrder();
    }

    @Test
    public void curbsidePicksASavedVehicle() {
        DeliveryInfoActivity info = choose(orderTypes(signedInHome()), "curbside", DeliveryInfoActivity.class);
        ((Spinner) info.findViewById(R.id.spinner_saved)).setSelection(1);
        waitFor(() -> true);
        info.findViewById(R.id.button_continue).performClick();
        // The continue click records the spinner's chosen saved vehicle in the static currVehicle
        // map under the VehicleStr key.
        assertEquals("Blue Honda Civic", DeliveryInfoActivity.currVehicle.get("VehicleStr"));
        next(info, OrderTimeActivity.class);
    }

    @Test
    public void eachAddressTakesItsZonesTimeAndFeeAndAnUnservedZipIsRefused() {
        DeliveryInfoActivity info = choose(orderTypes(home()), "delivery", DeliveryInfoActivity.class);
        // the first window's midpoint: prep (15), the zone's delivery time, the extra delivery time (10) and half the window (15)
        long minutes = minutesToFirstWindow(info, "1450 Bayshore Blvd", "33607");
        // With 15 + 45 + 10 + 15 the first window's midpoint is at least 85 minutes away for this
        // zip. Its fee of 5.99 marks the other zone from the next address, which gives at least 70
        // minutes and 3.99, so a new address must replace the previous zone's time and fee rather
        // than keep them.
        assertTrue(minutes >= 15 + 45 + 10 + 15 && minutes <= 90);
        assertEquals(5.99, DeliveryInfoActivity.deliveryFee, 0);
        minutes = minutesToFirstWindow(info, "220 Palm Ave", "33602");
        assertTrue(minutes >= 15 + 30 + 10 + 15 && minutes <= 75);
        assertEquals(3.99, DeliveryInfoActivity.deliveryFee, 0);

        // This zip falls in no zone. The refusal shows a dialog, stays on this screen, empties the
        // zone and zeroes the 3.99 fee left by the address before it.
        address(info, "77 Oak Ave", "33511");
        assertEquals("This location doesn't deliver to 33511. Please enter another address.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(OrderTimeActivityTest.nextScreen(info));
        assertTrue(Helpers.deliveryZone.isEmpty());
        assertEquals(0, DeliveryInfoActivity.deliveryFee, 0);
    }

    /**
     * Enters the address and goes on to OrderTimeActivity. It waits for that screen to load before
     * measuring, so the first slot reflects the zone just chosen.
     */
    private static long minutesToFirstWindow(DeliveryInfoActivity info, String street, String zip) {
        address(info, street, zip);
        OrderTimeActivityTest.loaded(next(info, OrderTimeActivity.class));
        return minutesFromNow(firstSlot());
    }

    /**
     * Every address is entered in Tampa, FL, so only the street and zip vary between calls. The
     * click's outcome (next screen or refusal dialog) is left for the caller to check.
     */
    private static void address(DeliveryInfoActivity info, String street, String zip) {
        ((EditText) info.findViewById(R.id.editText_street)).setText(street);
        ((EditText) info.findViewById(R.id.editText_city)).setText("Tampa");
        ((EditText) info.findViewById(R.id.editText_state)).setText("FL");
        ((EditText) info.findViewById(R.id.editText_zip)).setText(zip);
        info.findViewById(R.id.button_continue).performClick();
    }

    @Test
    public void customTypeAsksForEachFieldBeforeGoingOn() {
        DeliveryInfoActivity info = choose(orderTypes(home()), "custom", DeliveryInfoActivity.class);
        LinearLayout fields = info.findViewById(R.id.ll_custom);
        // The custom type shows one input per mapping, here two.
        assertEquals(2, fields.getChildCount());
        ((EditText) fields.getChildAt(0)).setText("12");
        // With the second field still empty, the click is refused with a prompt that names that
        // field's label, and no screen follows.
        info.findViewById(R.id.button_continue).performClick();
        assertEquals("Please enter Party Name.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(OrderTimeActivityTest.nextScreen(info));

        ((EditText) fields.getChildAt(1)).setText("Rivera");
        info.findViewById(R.id.button_continue).performClick();
        // Inputs land on the mappings in the same order as the views in ll_custom.
        assertEquals("12", OrderTypeActivity.selectedOrderType.getMappings().get(0).getUserInput());
        assertEquals("Rivera", OrderTypeActivity.selectedOrderType.getMappings().get(1).getUserInput());
        next(info, OrderTimeActivity.class);
    }
}
