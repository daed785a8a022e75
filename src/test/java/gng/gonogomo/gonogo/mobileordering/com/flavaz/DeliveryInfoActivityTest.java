package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.choose;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.signedInHome;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.next;
import static gng.gonogomo.gonogo.mobileordering.com.flavaz.OrderTimeActivityTest.orderTypes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        assertEquals("Blue Honda Civic", DeliveryInfoActivity.currVehicle.get("VehicleStr"));
        next(info, OrderTimeActivity.class);
    }

    @Test
    public void customTypeAsksForEachFieldBeforeGoingOn() {
        DeliveryInfoActivity info = choose(orderTypes(home()), "custom", DeliveryInfoActivity.class);
        LinearLayout fields = info.findViewById(R.id.ll_custom);
        assertEquals(2, fields.getChildCount());
        ((EditText) fields.getChildAt(0)).setText("12");
        info.findViewById(R.id.button_continue).performClick();
        assertEquals("Please enter Party Name.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(OrderTimeActivityTest.nextScreen(info));

        ((EditText) fields.getChildAt(1)).setText("Rivera");
        info.findViewById(R.id.button_continue).performClick();
        assertEquals("12", OrderTypeActivity.selectedOrderType.getMappings().get(0).getUserInput());
        assertEquals("Rivera", OrderTypeActivity.selectedOrderType.getMappings().get(1).getUserInput());
        next(info, OrderTimeActivity.class);
    }
}
