/*
 * Exercises static Helpers utilities against merchant data fetched before every test, with the
 * first two locations kept as downtown and harbor. Many of these helpers read static fields on
 * activities (selected order type, current location, selected date, tender, day column, estimate
 * string, address), so a test sets those fields before each call and changes one at a time to see
 * its effect on the result. Hour sets are built from relaxed JSON text, and fixed UTC instants are
 * used where the result must not depend on the clock.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HelpersTest extends ServerTestBase {

    private Business_Details_Model downtown;
    private Business_Details_Model harbor;

    @Before
    public void fetchMerchantData() {
        // Fetches the merchant so HomeMaps_Activity.globalBiz holds the locations that the tests
        // read.
        fetchMerchant();
        downtown = HomeMaps_Activity.globalBiz.getLocations().get(0);
        harbor = HomeMaps_Activity.globalBiz.getLocations().get(1);
    }

    private static HashMap<String, Object> json(String text) throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, so the compact literals below
        // parse. breakJsonObject then turns them into the maps the model constructors take.
        return Helpers.breakJsonObject(new JSONObject(text));
    }

    // open around the clock: each day from 00:00 to the next day's 00:00 (UTC)
    private static final String ALL_DAY = ("[{dayStart:0,dayCutoff:1},{dayStart:1,dayCutoff:2},{dayStart:2,dayCutoff:3},{dayStart:3,dayCutoff:4},"
            + "{dayStart:4,dayCutoff:5},{dayStart:5,dayCutoff:6},{dayStart:6,dayCutoff:0}]").replace("}", ",startUTC:'00:00:00',cutoffUTC:'00:00:00'}");

    /** An order type with its hours built from now, as Business_Details_Model builds them. */
    private static CustomObjects.CustomOrderType orderType(String type, boolean future, String mappings) throws Exception {
        // The hour set carries the EST abbreviation, and the mappings text is spliced in raw, so
        // "[]" gives a type with no hours at all.
        CustomObjects.CustomOrderType ot = new CustomObjects.CustomOrderType(json(
                "{orderType:'" + type + "',allowsFuture:" + future + ",hourSet:{timeZoneAbb:'EST',mappings:" + mappings + "}}"));
        // The returned list is discarded, so this relies on the call filling in the periods of the
        // hour set it receives, counted from now over 7 days.
        Helpers.buildHourSetCalendar(new ArrayList<>(List.of(ot.getHourSet())), new Date(), 7);
        return ot;
    }

    private static Date utc(String time) throws Exception {
        // Parsed in UTC so the expected instants below do not depend on the device zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(time);
    }

    @Test
    public void hoursCalendarTodaysHoursAndAvailableTypes() throws Exception {
        ArrayList<CustomObjects.HoursSet> sets = new ArrayList<>(List.of(harbor.getHourSets().get(0)));
        // Harbor opens 16:00 to 03:00 UTC. At 01:00 on the 12th, the window opened on the 11th is
        // still running, so it leads the list and 7 days yield 8 periods. At 12:00 it has closed,
        // so the list starts with the 12th's window and holds 7.
        List<List<Date>> periods = Helpers.buildHourSetCalendar(sets, utc("2024-06-12 01:00"), 7).get(0).getTimePeriods();
        assertEquals(List.of(utc("2024-06-11 16:00"), utc("2024-06-12 03:00")), periods.get(0));
        assertEquals(8, periods.size());
        periods = Helpers.buildHourSetCalendar(sets, utc("2024-06-12 12:00"), 7).get(0).getTimePeriods();
        assertEquals(List.of(utc("2024-06-12 16:00"), utc("2024-06-13 03:00")), periods.get(0));
        assertEquals(7, periods.size());
        // Saturday's hours run into Sunday, across the week's end
        periods = Helpers.buildHourSetCalendar(sets, utc("2024-05-19 01:00"), 2).get(0).getTimePeriods();
        // The 19th is a Sunday, so the first window is Saturday's and ends at 03:00 Sunday. Two
        // days yield three periods.
        assertEquals(List.of(utc("2024-05-18 16:00"), utc("2024-05-19 03:00")), periods.get(0));
        assertEquals(3, periods.size());

        // 16:00 to 03:00 UTC, in the store's zone that the label names, whatever the device's
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 16:00 UTC is 12:00 PM under daylight time and 11:00 AM otherwise, yet the label always
        // carries the store's EST abbreviation.
        boolean daylight = TimeZone.getTimeZone("EST5EDT").inDaylightTime(new Date());
        assertEquals(daylight ? "12:00 PM - 11:00 PM EST" : "11:00 AM - 10:00 PM EST", Helpers.getOpenCloseForToday(harbor.getHourSets(), 1));
        // An hour set with no mappings reads Closed.
        assertEquals("Closed", Helpers.getOpenCloseForToday(new ArrayList<>(List.of(orderType("pickup", true, "[]").getHourSet())), 1));

        ArrayList<CustomObjects.CustomOrderType> types = new ArrayList<>(List.of(orderType("pickup", true, "[]"),
                orderType("dine-in", false, ALL_DAY), orderType("curbside", false, "[]")));
        // Pickup and curbside both have no hours. Pickup, which allows future orders, is still
        // listed, while curbside is dropped. Dine-in, open all day, is listed as Dine In, and the
        // names are joined with commas and a final &.
        assertEquals("Available for Pickup & Dine In", Helpers.getAvailOrderTypesStr(Helpers.checkOtHoursForClosed(types)));
        assertEquals("Available for Pickup, Delivery, DoorDash & Curbside", downtown.getAvailOtStr());
    }

    @Test
    public void hoursServedFromAnotherPlace() throws Exception {
        // Both stops share a 15:00 to 20:00 UTC window and the same coordinates, and differ only
        // in day, name and address.
        String place = ",startUTC:'15:00:00',cutoffUTC:'20:00:00',lat:'27.94',longt:'-82.45',city:'Tampa',stateAbb:'FL'";
        CustomObjects.HoursSet truck = new CustomObjects.HoursSet(json("{timeZoneAbb:'EST',mappings:["
                + "{dayStart:1,dayCutoff:1,locName:'Riverwalk',address:'100 Riverwalk'" + place + "},"
                + "{dayStart:2,dayCutoff:2,locName:'Harbor Park',address:'1 Harbor Park'" + place + "}]}"));
        // 2024-06-10 is a Monday, so dayStart 1 is Riverwalk on that day and dayStart 2 is Harbor
        // Park on Tuesday.
        ArrayList<CustomObjects.HoursSet> sets = Helpers.buildHourSetCalendar(new ArrayList<>(List.of(truck)), utc("2024-06-10 16:00"), 7);
        // 16:30 falls inside Monday's window, so Monday's mapping supplies the geo info.
        assertEquals("100 Riverwalk", Helpers.getHsMappingGeoInfo(sets, utc("2024-06-10 16:30"), 0).get("address"));
        // At 21:00 Monday's window has closed, so the next window, Tuesday's Harbor Park, answers.
        assertEquals("Harbor Park", Helpers.getHsMappingGeoInfo(sets, utc("2024-06-10 21:00"), 0).get("locName"));
        // The same 21:00 with a third argument of 90 still resolves to Riverwalk, which closed an
        // hour earlier at 20:00.
        assertEquals("Riverwalk", Helpers.getHsMappingGeoInfo(sets, utc("2024-06-10 21:00"), 90).get("locName"));
    }

    @Test
    public void ticketTitleCompletionMessageAndDoorDashRequest() throws Exception {
        Checkout_Activity.savedCustomerInfo = with(with(new CustomObjects.CustomerInfo(), "name", "Jamie Rivera"), "phone", "8135550123");
        OrderTypeActivity.currLocation = downtown;
        OrderTypeActivity.selectedOrderType = orderType("pickup", true, ALL_DAY);
        DeliveryInfoActivity.selectedDate = new Date(System.currentTimeMillis() + 10 * 60000);
        SimpleDateFormat f = new SimpleDateFormat("E MMM dd, yyyy h:mm a", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("EST5EDT"));
        // The ticket date is formatted in EST5EDT, while the completion message below uses the
        // default zone.
        String when = f.format(DeliveryInfoActivity.selectedDate);
        String ready = new SimpleDateFormat("E, MMM d 'at' h:mm a", Locale.US).format(DeliveryInfoActivity.selectedDate);

        // A near-term order is prefixed ASAP and ends with the customer's name.
        assertEquals("ASAP - " + when + " - Jamie Rivera", Helpers.makeTicketTitle());
        assertEquals("Your order is being prepared with an estimated pickup time set for " + ready, Helpers.setUserCompletionMessage());
        Checkout_Activity.selectedTender = with(new CustomObjects.CustomTender(), "type", "cash");
        // A cash tender appends UNPAID ORDER to the title.
        assertEquals("ASAP - " + when + " - Jamie Rivera - UNPAID ORDER", Helpers.makeTicketTitle());
        OrderTimeActivity.dayColIdx = 1;
        Checkout_Activity.selectedTender = with(new CustomObjects.CustomTender(), "type", "gift");
        Checkout_Activity.giftCardBalance = "12.50";
        // Day column 1 switches the prefix to FUTURE, and a gift tender adds no unpaid suffix.
        assertEquals("FUTURE - " + when + " - Jamie Rivera", Helpers.makeTicketTitle());
        OrderTypeActivity.selectedOrderType = orderType("doordash", true, ALL_DAY);
        // A doordash type changes the wording to delivery, and a gift tender appends the remaining
        // balance.
        assertEquals("Your order has been received with an estimated delivery time set for " + ready
                + "\n\nYour remaining gift card balance is: $12.50", Helpers.setUserCompletionMessage());
        OrderTimeActivity.estimateStr = "7:45 PM";
        // Once estimateStr is set, it replaces the formatted date in the title.
        assertEquals("FUTURE - 7:45 PM - Jamie Rivera", Helpers.makeTicketTitle());
        OrderTimeActivity.dayColIdx = 0;
        assertEquals("ASAP - 7:45 PM - Jamie Rivera", Helpers.makeTicketTitle());
        OrderTypeActivity.selectedOrderType = downtown.getOrderTypes().get(4);
        // Downtown's fifth order type yields the table-service message.
        assertEquals("Your food is on its way to your table!", Helpers.setUserCompletionMessage());

        DeliveryInfoActivity.currAddress = json("{address:'500 Water St',city:'Tampa',state:'FL',zip:'33602',unit:'4B',note:'Gate 12',contactless:true}");
        // The override address replaces the store's street as the pickup address.
        OrderTimeActivity.storeAddressOverrideDict.put("address", "9 Dock St");
        HashMap<String, Object> dd = Helpers.createDoorDashRequestObj("create", 2500, 300, "D-77");
        assertEquals("9 Dock St", ((JSONObject) dd.get("pickup_address")).get("street"));
        assertEquals("4B", ((JSONObject) dd.get("dropoff_address")).get("unit"));
        JSONObject customer = (JSONObject) dd.get("customer");
        assertEquals("Jamie Rivera +18135550123", customer.get("first_name") + " " + customer.get("last_name") + " " + customer.get("phone_number"));
        // order_value is the 2500 passed in minus the 300 tip, giving 2200. The tip goes out as a
        // string, and external_store_id is downtown's ntwkid, 101. Above, the phone gains a +1
        // prefix and the name is split into first and last names.
        assertEquals(List.of(2200, "300", "D-77", "Gate 12", true, "101"), List.of(dd.get("order_value"), dd.get("tip"),
                dd.get("external_delivery_id"), dd.get("dropoff_instructions"), dd.get("is_contactless_delivery"), dd.get("external_store_id")));
    }

    @Test
    public void versionPhoneAndLocationColors() throws Exception {
        assertFalse(Helpers.appOutOfDate());
        HomeMaps_Activity.globalBiz = new CustomObjects.Business(json("{minVersion:'99.0'}"));
        // The app is out of date only when the business's minVersion is above the running version:
        // 99.0 trips the check and 0.9 does not.
        assertTrue(Helpers.appOutOfDate());
        HomeMaps_Activity.globalBiz = new CustomObjects.Business(json("{minVersion:'0.9'}"));
        assertFalse(Helpers.appOutOfDate());

        assertEquals("(813) 555-0123", Helpers.formatPhoneNumber("8135550123"));
        // Ten digits are formatted as (813) 555-0123, while a number in another shape is returned
        // as given.
        assertEquals("555-0123", Helpers.formatPhoneNumber("555-0123"));

        // Zeroing the indicator colour first proves that setLocationConstants sets it to the
        // accent colour.
        Helpers.localActivityIndicatorColor = 0;
        OrderTypeActivity.currLocation = downtown;
        Helpers.setLocationConstants();
        assertEquals(Color.rgb(200, 30, 40), (int) Helpers.localBaseColor);
        assertEquals(Helpers.localAccentColor, Helpers.localActivityIndicatorColor);
    }

    @Test
    public void datePickerViewReportsThePresetOrPickedDate() {
        DialogDatePickerView view = (DialogDatePickerView) LayoutInflater.from(AppApplication.getContext()).inflate(R.layout.dialog_date_picker, null);
        view.setTime(new GregorianCalendar(2025, Calendar.MARCH, 14).getTimeInMillis());
        assertEquals(List.of(2025, Calendar.MARCH, 14), date(view.getDateSelected()));
        ((DatePicker) view.findViewById(R.id.date_picker)).updateDate(2024, Calendar.DECEMBER, 24);
        assertEquals(List.of(2024, Calendar.DECEMBER, 24), date(view.getDateSelected()));
    }

    private static List<Integer> date(long millis) {
        // Read in the default zone, matching the GregorianCalendar that built the preset date, so
        // the round trip compares like with like.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return List.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
