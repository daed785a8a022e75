/*
 * Holds the app's shared static state and the helpers that read and write it. Location and
 * business constants are copied from the activities' static fields into fields here, colors are
 * parsed from "r,g,b" strings, and tip, Clover and notes settings are derived from the selected
 * location and order type. The ticket title, completion message, DoorDash request and error texts
 * are all built from that shared order state, so a current location, order type and selected date
 * must be set first. The hour-set routines expand weekly UTC mappings into dated open periods,
 * which the open/close text, geo lookup and closed-filter helpers then read. resetGlobalVariables
 * puts most of this state, here and in the activities, back to its defaults, and login status is
 * kept in the "UserInfo" SharedPreferences.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class represents a one or more functions that are needed in the App to make it more modular
 */
public class Helpers {

    /**
     * Opened in private mode when the class first loads. Every static initializer here calls
     * AppApplication.getContext(), so that context must already exist before any member of Helpers
     * is touched. The login flags, stored credentials and run counter below all go through this
     * single instance.
     */
    public static SharedPreferences settings = AppApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    /**
     * Saved payment cards for the session; resetGlobalVariables empties the list in place rather
     * than replacing it.
     */
    public static ArrayList<CustomObjects.CreditCard> paymentArray = new ArrayList<CustomObjects.CreditCard>();

    // Colors
    public static Integer localBaseColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary);
    /**
     * Each color starts from the app's color resources and is replaced by setColors when the
     * current location supplies its own value. resetGlobalVariables leaves all of these as they
     * are.
     */
    public static Integer localAccentColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorAccent);
    public static Integer localAccentColorSecondary = ContextCompat.getColor(AppApplication.getContext(), R.color.colorAccentSecondary);
    public static Integer localNavigationBackgroundColor = ContextCompat.getColor(AppApplication.getContext(), R.color.navigationBarBackground);
    public static Integer localButtonBackgroundColor = ContextCompat.getColor(AppApplication.getContext(), R.color.buttonBackgroundColor);
    /**
     * Starts from the button background resource, the same one localButtonBackgroundColor uses,
     * until setColors applies a location title color.
     */
    public static Integer localNavigationTitleColor = ContextCompat.getColor(AppApplication.getContext(), R.color.buttonBackgroundColor);
    public static Integer localButtonTextColor = ContextCompat.getColor(AppApplication.getContext(), R.color.buttonTextColor);
    public static Integer localTextFieldColor = ContextCompat.getColor(AppApplication.getContext(), R.color.textFieldColor);
    /**
     * localTextFieldActive and localToolbarTintColor, along with localBaseColor and
     * localTextFieldColor, are all overwritten from the single base color string in setColors.
     */
    public static Integer localTextFieldActive = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary);
    public static Integer localToolbarTintColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary);
    /**
     * When the location gives no indicator color, setColors copies localAccentColor into this
     * field instead of keeping the resource default.
     */
    public static Integer localActivityIndicatorColor = ContextCompat.getColor(AppApplication.getContext(), R.color.colorAccent);

    // Images
    public static String localNavBarImage = "";

    // App Constants
    public static boolean sendAllMods = false;
    /**
     * Copied from the location's order text updates flag; reset to false by resetGlobalVariables.
     */
    public static boolean allowsTextUpdates = false;
    /**
     * Starts true and returns to true on reset. It is sent as allow_unattended_delivery and must
     * also be true for a DoorDash delivery to be marked contactless.
     */
    public static boolean allowUnattended = true;
    /**
     * Source name of the current location. "clover" switches RSAEncrypt to OAEP padding, and
     * "omnivore" makes makeTicketTitle replace the whole title.
     */
    public static String api_src = "";
    /**
     * Copied from the location constants; resetGlobalVariables does not touch it.
     */
    public static boolean allowsZeroDolTicket = false;
    /**
     * reqZip and reqAddress are set only by setGlobalConstants and are not cleared by
     * resetGlobalVariables.
     */
    public static boolean reqZip = false;
    public static boolean reqAddress = false;

    // Tips
    public static CustomObjects.TipOptions tipOptions = new CustomObjects.TipOptions();

    // Clover
    public static CustomObjects.CloverEcommOptions cloverEcomm = new CustomObjects.CloverEcommOptions();

    // Vibrations
    public static Vibrator vibrator = ContextCompat.getSystemService(AppApplication.getContext(), Vibrator.class);

    // JWT
    public static CustomObjects.JWT jwt = new CustomObjects.JWT();

    // Notes
    public static boolean localNotesEnabled = Constants.notesEnabled;
    /**
     * Both notes values take the Constants defaults at class load, and setLocationConstants
     * overwrites them; resetGlobalVariables does not restore the defaults.
     */
    public static int localNotesCharLength = Constants.notesCharLength;

    /**
     * resetGlobalVariables clears deliveryZones in place, but it replaces deliveryZone with a new
     * map. Code that kept the old deliveryZone reference still sees the old entries.
     */
    public static HashMap<String, Object> deliveryZones = new HashMap<String, Object>();
    public static HashMap<String, Object> deliveryZone = new HashMap<String, Object>();

    /**
     * Upsells and passcodes are cleared in place on reset, while maxLockoutPeriod is replaced with
     * a fresh object.
     */
    public static ArrayList<CustomObjects.Upsell> upsellArray = new ArrayList<>();
    public static CustomObjects.LockOutPeriod maxLockoutPeriod = new CustomObjects.LockOutPeriod();
    public static ArrayList<String> passCodeArray = new ArrayList<>();

    // Tenders
    public static ArrayList<CustomObjects.CustomTender> tenders = new ArrayList<>();

    /**
     * These session flags are set back to false by resetGlobalVariables, except isCatering, which
     * it leaves alone. registeredFirebaseToken is also cleared by setLoggedOut.
     */
    public static Boolean dismissedTrackingBanner = false;
    public static boolean isCatering = false;
    public static boolean registeredFirebaseToken = false;

    /**
     * This function captures location constants from server call and sets all variables
     */
    public static void setLocationConstants() {
        // With no selected location nothing happens, and every field below keeps its previous
        // value.
        if (OrderTypeActivity.currLocation != null) {
            // Colors are applied before the other constants. setColors reads currLocation without
            // its own null check, so it relies on this guard.
            setColors();
            // An empty image name keeps whatever image was set before. resetGlobalVariables does
            // not clear localNavBarImage either, so a previous location's image can remain.
            if (!OrderTypeActivity.currLocation.getConstants().getNavBarImage().equals("")) {
                localNavBarImage = OrderTypeActivity.currLocation.getConstants().getNavBarImage();
            }
            allowsTextUpdates = OrderTypeActivity.currLocation.getConstants().getOrderTextUpdates();
            allowUnattended = OrderTypeActivity.currLocation.getConstants().getAllowUnattended();
            allowsZeroDolTicket = OrderTypeActivity.currLocation.getConstants().getAllowsZeroDolTicket();
            localNotesEnabled = OrderTypeActivity.currLocation.getConstants().getNotesEnabled();
            localNotesCharLength = OrderTypeActivity.currLocation.getConstants().getNotesCharLength();
            api_src = OrderTypeActivity.currLocation.getApi_src();
            // The Clover ecommerce key, prefix and public key are stored together on the shared
            // cloverEcomm object, which resetGlobalVariables replaces with a blank one.
            cloverEcomm.setPakms(OrderTypeActivity.currLocation.getConstants().getPakmsKey());
            cloverEcomm.setPrefix(OrderTypeActivity.currLocation.getEcommPrefix());
            cloverEcomm.setPubKey(OrderTypeActivity.currLocation.getEcommPubKey());
        }
    }

    /**
     * This function captures global constant variables from globalBiz Class var if it exists
     */
    public static void setGlobalConstants() {
        // Skipped entirely when the business or its constants are absent, so Constants and
        // reqZip/reqAddress keep their earlier values in that case.
        if (HomeMaps_Activity.globalBiz != null && HomeMaps_Activity.globalBiz.getConstants() != null) {
            Constants.hasSubBrands = HomeMaps_Activity.globalBiz.getConstants().getHasSubBrands();
            Constants.hasLoyalty = HomeMaps_Activity.globalBiz.getConstants().getHasLoyalty();
            Constants.hasMobilePay = HomeMaps_Activity.globalBiz.getConstants().getHasMobilePay();
            Constants.showEarn = HomeMaps_Activity.globalBiz.getConstants().getShowEarn();
            Constants.forgotToScan = HomeMaps_Activity.globalBiz.getConstants().getForgotToScan();
            reqZip = HomeMaps_Activity.globalBiz.getConstants().getReqZip();
            reqAddress = HomeMaps_Activity.globalBiz.getConstants().getReqAddress();
        }
    }

    /**
     * This function reads the color string coming from locConstants and converts to an Integer
     * and stores locally
     */
    public static void setColors() {
        // Each color arrives as a decimal "r,g,b" string. A null value, the literal text "null" or
        // an empty string leaves the current color unchanged. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String baseColor_app = OrderTypeActivity.currLocation.getConstants().getBaseColor_app();
        if (baseColor_app != null && !baseColor_app.equals("null") && !baseColor_app.equals("")) {
            String[] arr = baseColor_app.split(",");
            // Each part is written as at least two lowercase hex digits, so "255,128,0" becomes
            // "#ff8000". A part above 255, such as 256 giving "100", makes the string too long for
            // Color.parseColor, which then throws IllegalArgumentException.
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localBaseColor = Color.parseColor(r);
            // One base color string drives four fields, so the text field, the active text field
            // and the toolbar tint always match the base color after this runs.
            localTextFieldColor = Color.parseColor(r);
            localTextFieldActive = Color.parseColor(r);
            localToolbarTintColor = Color.parseColor(r);
        }

        String accentColor_app = OrderTypeActivity.currLocation.getConstants().getAccentColor_app();
        if (accentColor_app != null && !accentColor_app.equals("null") && !accentColor_app.equals("")) {
            String[] arr = accentColor_app.split(",");
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localAccentColor = Color.parseColor(r);
        }

        String accentColorSecondary_app = OrderTypeActivity.currLocation.getConstants().getAccentColorSecondary_app();
        if (accentColorSecondary_app != null && !accentColorSecondary_app.equals("null") && !accentColorSecondary_app.equals("")) {
            String[] arr = accentColorSecondary_app.split(",");
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localAccentColorSecondary = Color.parseColor(r);
        }

        String navColor_app = OrderTypeActivity.currLocation.getConstants().getNavColor_app();
        if (navColor_app != null && !navColor_app.equals("null") && !navColor_app.equals("")) {
            String[] arr = navColor_app.split(",");
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localNavigationBackgroundColor = Color.parseColor(r);
        }

        String navigationTitleColor = OrderTypeActivity.currLocation.getConstants().getNavigationTitleColor();
        if (navigationTitleColor != null && !navigationTitleColor.equals("null") && !navigationTitleColor.equals("")) {
            String[] arr = navigationTitleColor.split(",");
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localNavigationTitleColor = Color.parseColor(r);
        }

        String buttonBackgroundColor = OrderTypeActivity.currLocation.getConstants().getButtonBackgroundColor();
        if (buttonBackgroundColor != null && !buttonBackgroundColor.equals("null") && !buttonBackgroundColor.equals("")) {
            String[] arr = buttonBackgroundColor.split(",");
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localButtonBackgroundColor = Color.parseColor(r);
        }

        String buttonTextColor = OrderTypeActivity.currLocation.getConstants().getButtonTextColor();
        if (buttonTextColor != null && !buttonTextColor.equals("null") && !buttonTextColor.equals("")) {
            String[] arr = buttonTextColor.split(",");
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localButtonTextColor = Color.parseColor(r);
        }

        String activityIndicatorColor = OrderTypeActivity.currLocation.getConstants().getActivityIndicatorColor();
        if (activityIndicatorColor != null && !activityIndicatorColor.equals("null") && !activityIndicatorColor.equals("")) {
            String[] arr = activityIndicatorColor.split(",");
            String r = String.format("#%02x%02x%02x", Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
            localActivityIndicatorColor = Color.parseColor(r);
        } else {
            // This fallback uses localAccentColor, which was set earlier in this method, so a
            // location-specific accent is picked up. Reordering these blocks would make the
            // fallback use the resource accent instead.
            localActivityIndicatorColor = localAccentColor;
        }
    }

    /**
     * This function captures the selected order types tip list constants and saves it
     */
    public static void setTipOptions() {
        // check orderType
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
            // DoorDash orders always get tips enabled with flat off, amounts 10 and 20 and default
            // position 2, whatever the location's tip settings are. The delivery default position
            // is left as it was before.
            tipOptions.setEnabled(true);
            tipOptions.setFlat(false);
            tipOptions.setAmount1(10.0);
            tipOptions.setAmount2(20.0);
            tipOptions.setDefaultPos(2);
        } else {
            if (OrderTypeActivity.currLocation.getTipsEnabled()) {
                tipOptions.setEnabled(true);
                // Flat tips are on only when the setting is exactly "dollar"; any other value,
                // including different capitalization, gives flat = false.
                tipOptions.setFlat(OrderTypeActivity.currLocation.getConstants().getTipDollarPercent().equals("dollar") ? true : false);
                tipOptions.setAmount1(OrderTypeActivity.currLocation.getConstants().getTipAmt1());
                tipOptions.setAmount2(OrderTypeActivity.currLocation.getConstants().getTipAmt2());
                tipOptions.setDefaultPos(OrderTypeActivity.currLocation.getConstants().getTipDefaultPos());
                tipOptions.setDeliveryDefaultPos(OrderTypeActivity.currLocation.getConstants().getTipDefaultDeliveryPos());
            } else {
                // Only the enabled flag changes here, so amounts and positions from an earlier
                // call remain on tipOptions.
                tipOptions.setEnabled(false);
            }
        }
    }

    /**
     * This function takes a struct-like JSONArray and breaks it up to fit within a list of HashMap objects
     * @param inputArray input JSONArray
     * @return resulting list of HashMaps
     */
    public static ArrayList<HashMap<String, Object>> breakJsonArray(JSONArray inputArray) {
        // Produces a flat list of maps. Objects become one map each, and nested arrays are
        // unpacked into the same list rather than nested. Elements that are numbers, booleans or
        // null are skipped. For example, [{"a":1},[{"b":2}],"c",3] becomes [{a:1},{b:2},{c:3}].
        ArrayList<HashMap<String, Object>> returnData = new ArrayList<>();
        for (int i = 0; i < inputArray.length(); i++) {
            try {
                if (inputArray.get(i) instanceof JSONObject) {
                    returnData.add(breakJsonObject(inputArray.getJSONObject(i)));
                } else if (inputArray.get(i) instanceof JSONArray) {
                    returnData.addAll(breakJsonArray(inputArray.getJSONArray(i)));
                } else if (inputArray.get(i) instanceof String) {
                    HashMap<String, Object> m = new HashMap<>();
                    // A string element is treated as a key, and the element after it as its value.
                    // The single-entry map is added and the loop stops, so nothing after the pair
                    // is read. If the string is the last element, get(i + 1) throws and the error
                    // is only logged.
                    m.put(inputArray.get(i).toString(), inputArray.get(i + 1));
                    returnData.add(m);
                    break;
                }
            } catch (JSONException e) {
                // A JSON error on one element is logged and the loop goes on with the next index;
                // partial results are still returned.
                Log.e("BreakJsonArray", e.toString());
            }
        }
        return returnData;
    }

    /**
     * This function takes a struct-like JSONObject and breaks it up to fit within a HashMap object
     * @param inputArray input JSONObject
     * @return resulting HashMap
     */
    public static HashMap<String, Object> breakJsonObject(JSONObject inputArray) {
        // Keys are copied in the JSONObject's iteration order into an unordered HashMap. Nested
        // objects become nested maps, and nested arrays become lists built by breakJsonArray.
        Iterator<String> keys = inputArray.keys();
        HashMap<String, Object> returnData = new HashMap<>();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                Object data = inputArray.get(key);
                // JSON null and the literal string "null" both have the text "null", so both are
                // stored as the String "null" rather than Java null. Callers therefore test for
                // that string.
                if (data.toString().equals("null")) {
                    returnData.put(key, "null");
                } else if (data instanceof JSONObject) {
                    returnData.put(key, breakJsonObject(inputArray.getJSONObject(key)));
                } else if (data instanceof JSONArray) {
                    // Because breakJsonArray keeps only objects, nested arrays and string-led
                    // pairs, an array of plain numbers such as [1,2] maps to an empty list.
                    returnData.put(key, breakJsonArray(inputArray.getJSONArray(key)));
                } else {
                    returnData.put(key, data);
                }
            } catch (JSONException e) {
                Log.e("BreakJsonObject", e.toString());
            }
        }
        return returnData;
    }

    /**
     * This function builds the ticket name from the order time, customer name and order type
     * @return String - new ticket name
     */
    public static String makeTicketTitle() {

        // init dateformatter object
        Calendar cal = Calendar.getInstance();
        // Formats as day name, month, day, year and 12-hour time, always with US names. The time
        // zone is set below.
        DateFormat formatter = new SimpleDateFormat("E MMM dd, yyyy h:mm a", Locale.US);
        // Defaults to the device's zone. It is replaced only when the order type's hour set
        // carries an abbreviation that is not null, "null" or empty.
        String zoneStr = cal.getTimeZone().getID();
        String locTZ = OrderTypeActivity.selectedOrderType.getHourSet().getTimeZoneAbb();
        if (locTZ != null && !locTZ.equals("null") && !locTZ.equals("")) {
            // The abbreviation is mapped to a zone ID by getStoreTimeZone. Unknown abbreviations
            // pass through unchanged, and TimeZone.getTimeZone gives GMT for IDs it does not
            // recognize.
            zoneStr = getStoreTimeZone(locTZ);
        }
        // Only the printed text is shifted into the store's zone; selectedDate itself is not
        // changed by this.
        TimeZone zone = TimeZone.getTimeZone(zoneStr);
        formatter.setTimeZone(zone);

        // check for asap
        if (!OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash") &&
                (OrderTimeActivity.dayColIdx == 0 && OrderTimeActivity.timeColIdx == 0) &&
                OrderTypeActivity.futureCalendar.size() > 0 &&
                OrderTypeActivity.futureCalendar.get(OrderTimeActivity.dayColIdx).getAvailableTimes().size() > 0 &&
                OrderTypeActivity.futureCalendar.get(OrderTimeActivity.dayColIdx).getAvailableTimes().get(OrderTimeActivity.timeColIdx).getDateObj() != null) {
            // set selected date locally
            DeliveryInfoActivity.selectedDate = OrderTypeActivity.futureCalendar.get(OrderTimeActivity.dayColIdx).getAvailableTimes().get(OrderTimeActivity.timeColIdx).getDateObj();
        }
        // Just before this, when the first day and first time slot are chosen, the order is not
        // DoorDash, and that slot has a date, selectedDate is overwritten with that slot's date.
        // The write stays in DeliveryInfoActivity, so later steps such as the DoorDash
        // delivery_time see it too.
        String dateStr = formatter.format(DeliveryInfoActivity.selectedDate);
        String userName = Checkout_Activity.savedCustomerInfo.getName();
        // Starts as an ASAP title, which each later rule can replace. Order matters: the last
        // matching rule decides the final text.
        String finalStr = "ASAP - " + dateStr + " - " + userName;

        // FUTURE applies only when the order type allows future orders and either isFutureOrder
        // says so or the hour set has no time periods at all.
        if (OrderTypeActivity.selectedOrderType.getAllowsFuture() && (isFutureOrder() || OrderTypeActivity.selectedOrderType.getHourSet().getTimePeriods().size() == 0)) {
            finalStr = "FUTURE - " + formatter.format(DeliveryInfoActivity.selectedDate) + " - " + userName;
        }

        // check if paying at register
        if (Checkout_Activity.isCashOrder()) finalStr = finalStr + " - UNPAID ORDER";

        // For delivery with useAddressAsOrderName, the whole title is replaced by the stored
        // address string when one exists. Any ASAP/FUTURE prefix and unpaid suffix added above are
        // dropped.
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") && Constants.useAddressAsOrderName) {
            if (DeliveryInfoActivity.currAddress.get("AddressStr") != null) {
                finalStr = (String) DeliveryInfoActivity.currAddress.get("AddressStr");
            }
        }

        // DoorDash titles use the estimate text from the time screen instead of the formatted
        // date, and they replace every earlier rule, including the unpaid suffix and the address
        // title.
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
            if (!isFutureOrder() && OrderTypeActivity.selectedOrderType.getHourSet().getTimePeriods().size() != 0) {
                finalStr = "ASAP - " + OrderTimeActivity.estimateStr + " - " + userName;
            } else {
                // future
                finalStr = "FUTURE - " + OrderTimeActivity.estimateStr + " - " + userName;
            }
        }

        // This rule runs last, so for omnivore locations the title is always "<name> - Online
        // Order", whatever the order type or payment.
        if (api_src.equals("omnivore")) finalStr = userName + " - Online Order";
        return finalStr;
    }

    /**
     * Maps the store's short zone codes to IDs that TimeZone accepts, for example "PST" to
     * "PST8PDT". Any other string, including an already valid ID, is returned unchanged.
     */
    public static String getStoreTimeZone(String timeAbbr) {
        switch (timeAbbr) {
            case "Phoenix":
                timeAbbr = "America/Phoenix";
                break;
            case "MST":
                timeAbbr = "MST7MDT";
                break;
            case "CST":
                timeAbbr = "CST6CDT";
                break;
            case "AST":
                timeAbbr = "America/Barbados";
                break;
            case "PST":
                timeAbbr = "PST8PDT";
                break;
            case "AKST":
                timeAbbr = "America/Anchorage";
                break;
            case "HST":
                timeAbbr = "HST";
                break;
            case "EST":
                timeAbbr = "EST5EDT";
                break;
        }
        return timeAbbr;
    }

    /**
     * This function returns a boolean as to whether or not the order qualifies as a future order
     * considering the device time and/or store's open/close times
     * @return Boolean
     */
    public static Boolean isFutureOrder() {
        // Starts true and is returned as-is when the store has not opened yet. Any selection other
        // than the first day and first time slot is future by definition, checked below.
        Boolean isFuture = true;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The grace period after closing comes from minutesPastClose. If that is "null" or empty,
        // the prep time is used, and if that is also missing, zero. Non-numeric text throws
        // NumberFormatException. This parsing runs before the early return below, so such text
        // throws even when the result is not needed.
        Integer minutesPastClose = null;
        if (!OrderTypeActivity.currLocation.getConstants().getMinutesPastClose().equals("null") &&
                !OrderTypeActivity.currLocation.getConstants().getMinutesPastClose().equals(""))
            minutesPastClose = Integer.valueOf(OrderTypeActivity.currLocation.getConstants().getMinutesPastClose());
        if (minutesPastClose == null) {
            // check prep time
            if (!OrderTypeActivity.currLocation.getPrepTime().equals("null") && !OrderTypeActivity.currLocation.getPrepTime().equals("")) {
                minutesPastClose = Integer.parseInt(OrderTypeActivity.currLocation.getPrepTime());
            } else {
                // default to zero
                minutesPastClose = 0;
            }
        }

        // Picking any slot other than the first listed one always counts as a future order.
        if (!(OrderTimeActivity.dayColIdx == 0 && OrderTimeActivity.timeColIdx == 0)) {
            return true;
        }

        // Check against open & close times
        Date currDate = new Date();
        // Finds the first period that contains now or starts later. This assumes the periods are
        // sorted by start, as buildHourSetCalendar leaves them.
        List<Date> prevTimePeriod = new ArrayList<>();
        for (List<Date> timePeriod : OrderTypeActivity.selectedOrderType.getHourSet().getTimePeriods()) {
            Date startTime = timePeriod.get(0);
            Date endTime = timePeriod.get(1);
            if (((currDate.after(startTime) || currDate.equals(startTime)) && currDate.before(endTime)) || currDate.before(startTime)) {
                prevTimePeriod = timePeriod;
                break;
            }
        }
        if (prevTimePeriod.size() > 0) {
            // The next period has not started, so the store is closed now and the order is future.
            if (currDate.before(prevTimePeriod.get(0))) return isFuture;
            // open now
            Date upd_endTime;
            // Open now: the cutoff is the period end plus one second plus the grace minutes. For
            // example, an end of 21:00 with 15 minutes gives 21:15:01, so a selected date of 21:10
            // is not future but 21:20 is.
            cal.setTime(prevTimePeriod.get(1));
            cal.add(Calendar.SECOND, 1);
            cal.add(Calendar.MINUTE, minutesPastClose);
            upd_endTime = cal.getTime();
            isFuture = DeliveryInfoActivity.selectedDate.after(upd_endTime) ? true : false;
        } else {
            // With no current or upcoming period, the order is treated as not future.
            isFuture = false;
        }
        return isFuture;
    }

    /**
     * This is an overload function for the function below and is used when the doordash delivery_id
     * does not need to be bundled in the object creation
     * @param updateOrder Determines whether the delivery object is being created or updated
     * @param deliveryFee Amount from which the tip is subtracted to give the order value
     * @param tipAmount Tip amount to be sent to DoorDash
     * @return HashMap Returns doordash delivery info as a HashMap
     */
    public static HashMap<String, Object> createDoorDashRequestObj(String updateOrder, int deliveryFee, int tipAmount) {
        // Passes an empty delivery id, so external_delivery_id and driver_reference_tag are never
        // set through this overload.
        return createDoorDashRequestObj(updateOrder, deliveryFee, tipAmount, "");
    }

    /**
     * This function builds the request object for a DoorDash delivery
     * @param updateOrder Determines whether the delivery object is being created or updated
     * @param deliveryFee Amount from which the tip is subtracted to give the order value
     * @param tipAmount Tip amount to be sent to DoorDash
     * @param deliveryId If creating the delivery, then this is the id being passed
     * @return HashMap Returns doordash delivery info as a HashMap
     */
    public static HashMap<String, Object> createDoorDashRequestObj(String updateOrder, int deliveryFee, int tipAmount, String deliveryId) {
        // Builds the DoorDash fields as a HashMap whose address and customer values are
        // JSONObjects and whose items value is a list of JSONObjects. It reads the current
        // location, the time screen's address override, the delivery address map, the saved
        // customer info and the final order.
        HashMap<String, Object> returnData = new HashMap<>();

        JSONObject puObj = new JSONObject();
        JSONObject doObj = new JSONObject();
        JSONObject custObj = new JSONObject();
        try {
            // kitchen address depending on business
            String streetAddress = OrderTypeActivity.currLocation.getAddress();
            // Each pickup field uses the override dictionary's value when it is present and not
            // empty, and otherwise the location's own value. Fields are overridden one at a time,
            // so the result can mix override and location parts.
            if (!Objects.equals(OrderTimeActivity.storeAddressOverrideDict.getOrDefault("address", ""), "")) {
                streetAddress = (String) OrderTimeActivity.storeAddressOverrideDict.get("address");
            }
            String city = OrderTypeActivity.currLocation.getCity();
            if (!Objects.equals(OrderTimeActivity.storeAddressOverrideDict.getOrDefault("city", ""), "")) {
                city = (String) OrderTimeActivity.storeAddressOverrideDict.get("city");
            }
            String state = OrderTypeActivity.currLocation.getState();
            if (!Objects.equals(OrderTimeActivity.storeAddressOverrideDict.getOrDefault("state", ""), "")) {
                state = (String) OrderTimeActivity.storeAddressOverrideDict.get("state");
            }
            String zip = OrderTypeActivity.currLocation.getZip();
            if (!Objects.equals(OrderTimeActivity.storeAddressOverrideDict.getOrDefault("zip", ""), "")) {
                zip = (String) OrderTimeActivity.storeAddressOverrideDict.get("zip");
            }
            puObj.put("street", streetAddress);
            puObj.put("city", city);
            puObj.put("state", state);
            puObj.put("zip_code", zip);
            // The dropoff fields come straight from the delivery address map's "address", "city",
            // "state" and "zip" keys. Absent keys give null, and JSONObject.put with a null value
            // removes the key.
            doObj.put("street", DeliveryInfoActivity.currAddress.get("address"));
            doObj.put("city", DeliveryInfoActivity.currAddress.get("city"));
            doObj.put("state", DeliveryInfoActivity.currAddress.get("state"));
            doObj.put("zip_code", DeliveryInfoActivity.currAddress.get("zip"));
            // The unit is added only when it is a real value, not null, "null" or empty.
            String unitNoStr = (String) DeliveryInfoActivity.currAddress.get("unit");
            if (unitNoStr != null && !unitNoStr.equals("null") && !unitNoStr.equals("")) {
                doObj.put("unit", unitNoStr);
            }
            // customer info
            String phoneStr = Checkout_Activity.savedCustomerInfo.getPhone();
            if (phoneStr != null && !phoneStr.equals("null") && !phoneStr.equals("")) {
                // remove any dashes
                phoneStr = phoneStr.replace("-", "");
            }
            // Dashes are removed only for a real phone value. "+1" is put in front in every case.
            custObj.put("phone_number", "+1" + phoneStr);
            String emailStr = Checkout_Activity.savedCustomerInfo.getEmail();
            if (emailStr != null && !emailStr.equals("null") && !emailStr.equals("")) {
                custObj.put("email", emailStr);
            } else {
                // set as NA
                custObj.put("email", "N/A");
            }
            // The name is split on single spaces, and only the first two tokens are used. "Ana
            // Maria Lopez" sends first "Ana" and last "Maria", while a one-word name gets "N/A" as
            // its last name.
            String nameStr = Checkout_Activity.savedCustomerInfo.getName();
            if (nameStr != null && !nameStr.equals("null") && !nameStr.equals("")) {
                String[] tokens = nameStr.split(" ");
                if (tokens.length > 1) {
                    custObj.put("first_name", tokens[0]);
                    custObj.put("last_name", tokens[1]);
                } else {
                    custObj.put("first_name", nameStr);
                    custObj.put("last_name", "N/A");
                }
            } else {
                // user did not enter in their name
                custObj.put("first_name", "N/A");
                custObj.put("last_name", "N/A");
            }
        } catch (JSONException e) {
            // A JSON error stops filling the three nested objects at that point. The objects built
            // so far are still added below.
            e.printStackTrace();
        }

        returnData.put("pickup_address", puObj);
        returnData.put("dropoff_address", doObj);
        returnData.put("customer", custObj);
        // The pickup phone is the location's phone with "+1" in front, and no dash removal is
        // applied to it.
        returnData.put("pickup_phone_number", "+1" + OrderTypeActivity.currLocation.getPhone());
        // A fixed business name is set first and replaced by the location name when the business
        // has sub-brands.
        returnData.put("pickup_business_name", "Sample Island Kitchen");
        // The order value is the passed fee minus the tip, in the same integer units. For example,
        // 2500 and 300 give 2200.
        returnData.put("order_value", deliveryFee-tipAmount);
        if (Constants.hasSubBrands) {
            returnData.put("pickup_business_name", OrderTypeActivity.currLocation.getName());
        }
        // format order delivery time into iso8601
        String dateString = ISO8601Utils.format(DeliveryInfoActivity.selectedDate);
        returnData.put("delivery_time", dateString);
        // tip
        if (tipAmount > 0) {
            // The tip is sent as a string, and only when it is positive; a zero tip omits the key.
            returnData.put("tip", String.valueOf(tipAmount));
        }

        // A drop-off note is sent only when it is a non-empty value other than "null".
        if (DeliveryInfoActivity.currAddress.containsKey("note") && DeliveryInfoActivity.currAddress.get("note") != null) {
            String note = (String) DeliveryInfoActivity.currAddress.get("note");
            if (note != null && !note.equals("") && !note.equals("null"))
                returnData.put("dropoff_instructions", note);
        }
        if (Constants.hasSubBrands) {
            returnData.put("external_business_name", OrderTypeActivity.currLocation.getName());
        } else {
            returnData.put("external_business_name", "Sample Island Kitchen");
        }
        // The external delivery id and driver tag are added only for "create" with a non-empty id;
        // any other updateOrder value leaves them out.
        returnData.put("external_store_id", OrderTypeActivity.currLocation.getNtwkid());
        if (updateOrder.equals("create")) {
            if (deliveryId != null && !deliveryId.equals("")) {
                returnData.put("external_delivery_id", deliveryId);
                returnData.put("driver_reference_tag", deliveryId);
            }
        }
        returnData.put("contains_alcohol", false);
        // check if unattended is allowed
        returnData.put("allow_unattended_delivery", allowUnattended);
        // set based on user answers
        Boolean isContactless = false;
        // Contactless is true only when unattended delivery is allowed and the address map holds
        // Boolean true under "contactless". The cast expects a Boolean value there.
        if (allowUnattended && DeliveryInfoActivity.currAddress.containsKey("contactless") && DeliveryInfoActivity.currAddress.get("contactless") != null && (Boolean) DeliveryInfoActivity.currAddress.get("contactless")) {
            isContactless = true;
        }
        returnData.put("is_contactless_delivery", isContactless);

        // build items array
        ArrayList<JSONObject> itemsArray = new ArrayList<>();
        // Every menu item in every inner list becomes an object carrying only its name.
        for (ArrayList<CustomObjects.MenuItem> itemArr : AppApplication.finalOrderArray) {
            for (CustomObjects.MenuItem item : itemArr) {
                JSONObject itemObj = new JSONObject();
                String itemStr = item.getName();
                try {
                    itemObj.put("name", itemStr);
                    itemsArray.add(itemObj);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
        returnData.put("items", itemsArray);
        // num_items counts the outer lists of finalOrderArray, so it can differ from the length of
        // items when an inner list holds more than one item.
        returnData.put("num_items", AppApplication.finalOrderArray.size());

        return returnData;
    }

    /**
     * This function sets the copy on the checkout confirmation screen
     * @return String
     */
    public static String setUserCompletionMessage() {
        // A completion message configured on the order type wins over the generated text.
        if (OrderTypeActivity.selectedOrderType.getCompletionMsg() != null && !OrderTypeActivity.selectedOrderType.getCompletionMsg().equals("null") && !OrderTypeActivity.selectedOrderType.getCompletionMsg().equals(""))
            return OrderTypeActivity.selectedOrderType.getCompletionMsg();
        // Prints day name, month, day and 12-hour time in the device's zone; no store time zone is
        // applied here.
        SimpleDateFormat formatter = new SimpleDateFormat("E, MMM d 'at' h:mm a", Locale.US);
        String timePhrase = " with an estimated pickup time set for ";
        // Delivery wording is used for the "delivery" type, for any type flagged as delivery, and
        // for DoorDash; every other type uses pickup wording.
        if (OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") || OrderTypeActivity.selectedOrderType.getDelivery() || OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash"))
            timePhrase = " with an estimated delivery time set for ";
        String returnStr = "Your order is being prepared";
        // isFutureOrder decides between "being prepared" and "has been received", so it needs
        // currLocation and the selected order type to be set.
        if (isFutureOrder()) {
            returnStr = "Your order has been received";
        }
        // selectedDate.getTime() is a long, and SimpleDateFormat accepts it as a Number,
        // formatting it as that many milliseconds.
        String compMsg = returnStr + timePhrase + formatter.format(DeliveryInfoActivity.selectedDate.getTime());
        // The remaining balance is appended only for a gift tender with a non-empty balance
        // string, which is shown as given after a dollar sign.
        if (Checkout_Activity.selectedTender.getType().equals("gift") && !Checkout_Activity.giftCardBalance.equals(""))
            compMsg = compMsg + "\n\nYour remaining gift card balance is: $" + Checkout_Activity.giftCardBalance;
        return compMsg;
    }

    /**
     * This function is used to set the error message when an offer can not be applied to the cart
     * @param userOffer UserOffer
     * @return String
     */
    public static String getInvalidRewardMessage(CustomObjects.UserOffer userOffer) {
        // The message always starts with the offer description. Without validity markers it is
        // returned with no reason and no final period.
        String returnMsg = String.format(Locale.US, "The %s reward cannot be applied", userOffer.getDescription());
        if (userOffer.getValidityMarkers().size() > 0) {
            HashMap<String, Boolean> dict = userOffer.getValidityMarkers();
            String returnReason = "";
            for (String key : dict.keySet()) {
                // Takes the first marker set to false in the HashMap's iteration order. That order
                // is not defined, so with several failing markers, which reason is shown is not
                // fixed.
                if (dict.get(key) != null && Boolean.FALSE.equals(dict.get(key))) {
                    returnReason = key;
                    break;
                }
            }
            // If no marker is false, the reason stays empty and the default case just adds a
            // period.
            switch (returnReason) {
                case "item":
                    returnMsg = returnMsg + " because you do not have the required items in your cart.";
                    break;
                case "orderType":
                    returnMsg = returnMsg + String.format(Locale.US, " because it requires a %s order type.", userOffer.getOrderType());
                    break;
                case "orderMin":
                    // The minimum amount is divided by 100 and shown with two decimals, so 1500
                    // appears as $15.00.
                    returnMsg = returnMsg + String.format(Locale.US, " because your order does not meet the minimum required total of $%.2f.", userOffer.getMinOrderAmount() / 100.00);
                    break;
                case "location":
                    returnMsg = returnMsg + " because it is not valid at this location.";
                    break;
                default:
                    returnMsg = returnMsg + ".";
                    break;
            }
        }
        return returnMsg;
    }

    /**
     * This function is used to set the error message when a promo code cannot be applied
     * @param errorMsg String
     * @return String
     */
    public static String getInvalidPromoMessage(String errorMsg) {
        // The reason is taken from the text after the first ": ". Error text without that
        // separator returns the base message with no reason and no final period.
        String[] tokens = errorMsg.split(": ");
        String returnMsg = "The promo code could not be applied to your order";
        if (tokens.length > 1) {
            // Semicolons are removed and spaces trimmed, so "Invalid promo: orderMin;" gives the
            // reason "orderMin" and the minimum-total message. A third ": " part, if any, is
            // ignored.
            String returnReason = tokens[1].replaceAll(";", "").trim();
            switch (returnReason) {
                case "item":
                    returnMsg = returnMsg + " because you do not have the required items in your cart.";
                    break;
                case "orderType":
                    returnMsg = returnMsg + " because it requires a different order type.";
                    break;
                case "orderMin":
                    returnMsg = returnMsg + " because your order does not meet the minimum required total.";
                    break;
                case "location":
                    returnMsg = returnMsg + " because it is not valid at this location.";
                    break;
                default:
                    returnMsg = returnMsg + ".";
                    break;
            }
        }
        return returnMsg;
    }

    /**
     * This function is used to save the loggedOut status in SharedPreferences locally
     */
    public static void setLoggedOut() {
        // apply() writes the preferences in the background. The in-memory flags below change at
        // once, so the stored and in-memory states agree only after that write completes.
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean("logged_in", false);
        e.putString("Username", "");
        e.putString("Password", "");
        e.apply();
        // The in-memory login flag and the Firebase registration flag are cleared together, so a
        // later login registers the token again.
        LoginActivity.globalLoggedIn = false;
        registeredFirebaseToken = false;
    }

    /**
     * This function is used to save the loggedIn status in SharedPreferences locally
     * @param n String
     * @param p String
     */
    public static void setLoggedIn(String n, String p) {
        // Saves the given name and password strings as they are and marks that an account exists.
        // hasAccount is not cleared by setLoggedOut.
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean("logged_in", true);
        e.putString("Username", n);
        e.putString("Password", p);
        e.putBoolean("hasAccount", true);
        e.apply();
        LoginActivity.globalLoggedIn = true;
    }

    /**
     * This function is used to wipe out all global vars and set to their respective default values
     */
    public static void resetGlobalVariables() {
        // Most collections are cleared in place, so other holders of the same lists see them
        // emptied. The HashMap and object fields are replaced with new instances instead.
        deliveryZones.clear();
        deliveryZone = new HashMap<>();
        OrderHistoryActivity.orderHistoryArray.clear();
        SelectFoodActivity.confirmLocationShown = false;
        AppApplication.finalOrderArray.clear();
        maxLockoutPeriod = new CustomObjects.LockOutPeriod();
        passCodeArray.clear();
        Checkout_Activity.savedCustomerInfo = new CustomObjects.CustomerInfo();
        DeliveryInfoActivity.currAddress = new HashMap<>();
        DeliveryInfoActivity.currVehicle = new HashMap<>();
        OrderTypeActivity.selectedOrderType = new CustomObjects.CustomOrderType();
        upsellArray.clear();
        SelectFoodActivity.sendBackToTime = false;
        OrderTypeActivity.futureCalendar.clear();
        DeliveryInfoActivity.streetAddressArray.clear();
        DeliveryInfoActivity.vehicleArray.clear();
        // After this, currLocation is null. Helpers that read it without a check, such as
        // isFutureOrder and setColors, need a new location set first.
        OrderTypeActivity.currLocation = null;
        // selectedDate becomes the current moment rather than null, so later formatting of it does
        // not fail.
        DeliveryInfoActivity.selectedDate = new Date();
        OrderTimeActivity.estimateStr = "";
        dismissedTrackingBanner = false;
        OrderTypeActivity.urgentMsgBannerShown = false;
        OrderTypeActivity.fromPayScreen = false;
        DeliveryInfoActivity.deliveryFee = 0.00;
        OrderTimeActivity.storeAddressOverrideDict.clear();
        Checkout_Activity.selectedTender = new CustomObjects.CustomTender();
        Checkout_Activity.giftCard = new CustomObjects.CreditCard();
        // Only some app constants return to their defaults here. Colors, the nav bar image, the
        // notes settings, reqZip, reqAddress, allowsZeroDolTicket, isCatering and jwt keep their
        // current values.
        sendAllMods = false;
        allowsTextUpdates = false;
        tipOptions = new CustomObjects.TipOptions();
        allowUnattended = true;
        cloverEcomm = new CustomObjects.CloverEcommOptions();
        api_src = "";
        Checkout_Activity.userOffers.clear();
        Checkout_Activity.lastDiscountName = "";
        Checkout_Activity.activeReward = new CustomObjects.Reward();
        // Both indexes go back to the first slot, which isFutureOrder and makeTicketTitle read as
        // the ASAP choice.
        OrderTimeActivity.dayColIdx = 0;
        OrderTimeActivity.timeColIdx = 0;
        Checkout_Activity.ticketLocked = false;
        tenders.clear();
        paymentArray.clear();
        OrderTimeActivity.dlrLO = 0;
        OrderTimeActivity.dlrLO_timeBuff = 0;
        OrderTimeActivity.dlrLO_currBuffer = 0;
        Checkout_Activity.futureTimeConfirmed = false;
        LoginActivity.loginFromCheckout = false;
        Checkout_Activity.selectedTip = new CustomObjects.Tip();
        Checkout_Activity.giftCardBalance = "";
        Checkout_Activity.promoCodeInput = "";
        LoginActivity.userDetailDict.clear();
        SelectFoodActivity.catIdx = 0;
        Checkout_Activity.waitingOnSquare = false;
        Checkout_Activity.selectedCard = new CustomObjects.CreditCard();
    }

    /**
     * This function is used to increment the app's run count
     */
    public static void incrementAppRuns() {
        // Reads the stored count, which defaults to 0, adds one and writes it back, so the first
        // run stores 1.
        int runIncrement = settings.getInt("runIncrementerSetting", 0);
        runIncrement++;
        SharedPreferences.Editor e = settings.edit();
        e.putInt("runIncrementerSetting", runIncrement);
        e.apply();
    }

    /**
     * This function handles the logic execution for RSA encryption
     * @param input String
     * @param base64string String
     * @return byte[]
     */
    public static byte[] RSAEncrypt(String input, String base64string) {
        try {
            // The key is Base64 text of X.509 SubjectPublicKeyInfo bytes, decoded with the DEFAULT
            // flags.
            byte bytes[] = Base64.decode(base64string, Base64.DEFAULT);
            Cipher cipher = null;
            // Clover locations use RSA with OAEP, SHA-1 and MGF1 padding. Others use the bare
            // "RSA" transformation, whose mode and padding come from the provider's defaults.
            if (api_src.equals("clover")) {
                cipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding");
            } else {
                cipher = Cipher.getInstance("RSA");
            }
            // Load RSA public key from the X.509 encoded key bytes
            X509EncodedKeySpec pub = new X509EncodedKeySpec(bytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(pub);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The input is encoded with the platform default charset and encrypted in a single
            // block. With OAEP and SHA-1, a 2048-bit key takes at most 214 input bytes; longer
            // input throws.
            byte[] cipherData = cipher.doFinal(input.getBytes());
            return cipherData;
        } catch (Exception ex) {
            Log.e("RSAEncrypt", ex.toString());
        }
        // Any failure, such as bad Base64, a bad key or input that is too long, is logged and
        // returns null, so callers must handle a null result.
        return null;
    }

    /**
     * This function handles haptic feedback when a button is pressed
     * @param button Button
     */
    public static void giveHapticFeedback(Button button) {
        // Does nothing when vibration is turned off in Constants.
        if (Constants.vibrationEnabled) {
            // API 30 and later use the view's CONFIRM haptic constant. Older versions vibrate for
            // 100 ms through the shared system Vibrator.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                button.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }
    }

    /**
     * This function handles haptic feedback when a TextView is pressed
     * @param textView TextView
     */
    public static void giveHapticFeedback(TextView textView) {
        // Same behavior as the Button overload; Java picks the overload from the argument's
        // compile-time type.
        if (Constants.vibrationEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                textView.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }
    }

    /**
     * This function handles haptic feedback when a LinearLayout is pressed
     * @param linearLayout LinearLayout
     */
    public static void giveHapticFeedback(LinearLayout linearLayout) {
        // Same behavior as the Button overload, through the layout's own haptic call on API 30 and
        // later.
        if (Constants.vibrationEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                linearLayout.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }
    }

    /**
     * This function handles haptic feedback when a ImageButton is pressed
     * @param imageButton ImageButton
     */
    public static void giveHapticFeedback(ImageButton imageButton) {
        // Same behavior as the Button overload for image buttons.
        if (Constants.vibrationEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                imageButton.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }
    }

    /**
     * This function handles haptic feedback when a View is pressed
     * @param view View
     */
    public static void giveHapticFeedback(View view) {
        // This overload accepts any View, so it covers the other view types when they are passed
        // as plain View references.
        if (Constants.vibrationEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else {
                vibrator.vibrate(100);
            }
        }
    }

    /**
     * This function is used to set a HoursSet and aggregate pushing out days where the dates
     * properly match and are evenly spaced based on the method's parameters
     * @param hoursSets ArrayList of HoursSet
     * @param currDate Date
     * @param daysSpecified number of days ahead to build
     * @return ArrayList<HoursSet> Returns the ArrayList of HoursSet with time periods set
     */
    public static ArrayList<CustomObjects.HoursSet> buildHourSetCalendar(ArrayList<CustomObjects.HoursSet> hoursSets, Date currDate, int daysSpecified) {
        // Each hour set's time periods are replaced in place. The same list is returned, so
        // callers and the passed list see the same objects.
        for (int k=0; k<hoursSets.size(); k++) {
            CustomObjects.HoursSet hs = hoursSets.get(k);
            // create days in week calendar
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTime(currDate);

            // DAY_OF_WEEK counts Sunday as 1, so weekday runs from 0 for Sunday to 6 for Saturday.
            // Going back that many days lands on Sunday of currDate's week in UTC.
            int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
            c.add(Calendar.DATE, -weekday);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            // Hour, minute and second are zeroed, but milliseconds keep currDate's value. The
            // dedupe keys below format only to seconds, so this does not affect matching.
            Date startOfWeek = c.getTime();

            Date startTime, endTime;
            List<Date> tmpArr;
            ArrayList<List<Date>> allTimes = new ArrayList<>();
            ArrayList<CustomObjects.HoursSetMapping> mappings = hs.getMappings();
            // check size and add values in if applicable
            if (mappings.size() == 0) {
                // Sets with no mappings get an empty period list, which later readers treat as no
                // open hours.
                hoursSets.get(k).setTimePeriods(new ArrayList<>());
            } else {
                // Each mapping's start and cutoff days are offsets from Sunday, combined with
                // "HH:mm" UTC times. Only the first two colon parts are read, so "17:00:00" also
                // works.
                for (CustomObjects.HoursSetMapping x : mappings) {
                    String[] tokens = x.getStartUTC().split(":");
                    int hour = Integer.parseInt(tokens[0]);
                    int minute = Integer.parseInt(tokens[1]);
                    c.setTime(startOfWeek);
                    c.add(Calendar.DATE, Integer.parseInt(x.getDayStart()));
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    c.set(Calendar.SECOND, 0);
                    startTime = c.getTime();

                    tokens = x.getCutoffUTC().split(":");
                    hour = Integer.parseInt(tokens[0]);
                    minute = Integer.parseInt(tokens[1]);
                    c.setTime(startOfWeek);
                    c.add(Calendar.DATE, Integer.parseInt(x.getDayCutoff()));
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    c.set(Calendar.SECOND, 0);
                    endTime = c.getTime();
                    // check if cutoff before start (loop to next week)
                    if (endTime.before(startTime)) {
                        // A cutoff that falls before its start is moved a week later. For example,
                        // Saturday 22:00 to Sunday 02:00 becomes a period ending on the following
                        // Sunday at 02:00.
                        c.add(Calendar.DATE, 7);
                        endTime = c.getTime();
                    }

                    tmpArr = new ArrayList<>();
                    tmpArr.add(startTime);
                    tmpArr.add(endTime);
                    allTimes.add(tmpArr);
                }

                // add next week shift
                ArrayList<ArrayList<Date>> sortedTimes = returnSortedTimes(allTimes);
                ArrayList<Date> startTimesArray = sortedTimes.get(0);
                ArrayList<Date> endTimesArray = sortedTimes.get(1);

                Date earliestStart = startTimesArray.get(0);
                Date latestStart = startTimesArray.get(startTimesArray.size() - 1);
                Date earliestEnd = endTimesArray.get(0);
                Date latestEnd = endTimesArray.get(endTimesArray.size() - 1);
                // week plus
                c.setTime(earliestStart);
                // Adds a copy one week later built from the earliest start and earliest end. This
                // gives a period after the current week for the lookup below.
                c.add(Calendar.DATE, 7);
                Date earliestStart_nextWeek = c.getTime();
                c.setTime(earliestEnd);
                c.add(Calendar.DATE, 7);
                Date earliestEnd_nextWeek = c.getTime();
                tmpArr = new ArrayList<>();
                tmpArr.add(earliestStart_nextWeek);
                tmpArr.add(earliestEnd_nextWeek);
                allTimes.add(tmpArr);
                // week minus
                c.setTime(latestStart);
                // Adds a copy one week earlier built from the latest start and latest end. This
                // can catch a period that began last week and is still open at currDate.
                c.add(Calendar.DATE, -7);
                Date latestStart_prevWeek = c.getTime();
                c.setTime(latestEnd);
                c.add(Calendar.DATE, -7);
                Date latestEnd_prevWeek = c.getTime();
                tmpArr = new ArrayList<>();
                tmpArr.add(latestStart_prevWeek);
                tmpArr.add(latestEnd_prevWeek);
                allTimes.add(tmpArr);

                // These sorted starts include both added copies and are used only when currDate is
                // inside no period.
                ArrayList<Date> prevStartTimes = returnSortedTimes(allTimes).get(0);
                ArrayList<List<Date>> prevTimeArr = new ArrayList<>();
                for (List<Date> prevTimePeriod : allTimes) {
                    //check if date is between adjacent start and end
                    Date startTime_prev = prevTimePeriod.get(0);
                    Date endTime_prev = prevTimePeriod.get(1);
                    // A period contains currDate when its start is at or before currDate and its
                    // end is after it.
                    if (((currDate.after(startTime_prev) || currDate.equals(startTime_prev)) && currDate.before(endTime_prev))) {
                        prevTimeArr.add(prevTimePeriod);
                    }
                }
                Date startTime_prev;
                // The lower bound startTime_prev is the earliest start among the periods
                // containing currDate. Failing that, it is the earliest start after currDate. If
                // neither exists, get(0) throws IndexOutOfBoundsException.
                if (prevTimeArr.size() > 0) {
                    if (prevTimeArr.size() > 1) {
                        // find start date thats closest
                        ArrayList<Date> startTimeArr = new ArrayList<>();
                        for (List<Date> i : prevTimeArr) {
                            startTimeArr.add(i.get(0));
                        }
                        Collections.sort(startTimeArr);
                        startTime_prev = startTimeArr.get(0);
                    } else {
                        startTime_prev = prevTimeArr.get(0).get(0);
                    }
                } else {
                    // find closest starttime
                    ArrayList<Date> startTimeArr = new ArrayList<>();
                    for (Date i : prevStartTimes) {
                        if (currDate.before(i)) startTimeArr.add(i);
                    }
                    Collections.sort(startTimeArr);
                    startTime_prev = startTimeArr.get(0);
                }
                c.setTime(currDate);
                // Periods must start before currDate plus daysSpecified. For example, with
                // currDate on a Monday and 10 days, the bound is the Thursday of the next week at
                // the same time.
                c.add(Calendar.DAY_OF_MONTH, daysSpecified);
                Date expirationDate = c.getTime();

                // The number of weeks is rounded up: 10 days gives 1 week with 3 days left over,
                // so 2. The loop below runs from 0 through that value, so it builds 3 weeks.
                int weeksAhead = daysSpecified / 7;
                int leftDays = daysSpecified % 7;
                if (leftDays != 0) weeksAhead++;
                // The dedupe keys use UTC "yyyy-MM-dd HH:mm:ss" for both ends. Two periods count
                // as the same only when their start and end match to the second.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // add future weeks
                ArrayList<String> uniqueTimeArr = new ArrayList<>();
                // Seeds the keys with every period built so far, including the previous-week and
                // next-week copies, so the weekly pass does not add them twice.
                for (List<Date> i : allTimes) {
                    uniqueTimeArr.add(dateFormat.format(i.get(0).getTime())+"-"+dateFormat.format(i.get(1).getTime()));
                }
                for (int i=0; i<=weeksAhead; i++) {
                    for (CustomObjects.HoursSetMapping x : mappings) {
                        int weekOffset = i * 7;
                        String[] tokens = x.getStartUTC().split(":");
                        int hour = Integer.parseInt(tokens[0]);
                        int minute = Integer.parseInt(tokens[1]);
                        c.setTime(startOfWeek);
                        // Builds the same mapping as above shifted by whole weeks, with the same
                        // rule of moving a cutoff that falls before its start one week later.
                        c.add(Calendar.DATE, Integer.parseInt(x.getDayStart()) + weekOffset);
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        startTime = c.getTime();

                        tokens = x.getCutoffUTC().split(":");
                        hour = Integer.parseInt(tokens[0]);
                        minute = Integer.parseInt(tokens[1]);
                        c.setTime(startOfWeek);
                        c.add(Calendar.DATE, Integer.parseInt(x.getDayCutoff()) + weekOffset);
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        endTime = c.getTime();
                        // check if cutoff before start (loop to next week)
                        if (endTime.before(startTime)) {
                            c.add(Calendar.DATE, 7);
                            endTime = c.getTime();
                        }

                        String timeStr = dateFormat.format(startTime) + "-" + dateFormat.format(endTime);
                        if (!uniqueTimeArr.contains(timeStr)) {
                            uniqueTimeArr.add(timeStr);
                            tmpArr = new ArrayList<>();
                            tmpArr.add(startTime);
                            tmpArr.add(endTime);
                            allTimes.add(tmpArr);
                        }
                    }
                }

                // filter out any past expiration date
                // change to only ones with start date beyond previous values
                ArrayList<List<Date>> timesToKeep = new ArrayList<>();
                for (List<Date> i : allTimes) {
                    // Keeps periods whose start is at or after startTime_prev and before
                    // expirationDate. Periods that started before the current or next period are
                    // dropped, as are those past the horizon.
                    if (((startTime_prev.before(i.get(0)) || startTime_prev.equals(i.get(0))) && expirationDate.after(i.get(0)))) {
                        timesToKeep.add(i);
                    }
                }
                allTimes = timesToKeep;
                // Sort the coll and set values in
                Collections.sort(allTimes, (o1, o2) -> o1.get(0).compareTo(o2.get(0)));
                hoursSets.get(k).setTimePeriods(allTimes);
            }
        }
        return hoursSets;
    }

    /**
     * This function takes a sequence of times and sorts them and returns as sorted ArrayLists
     * @param allTimes ArrayList of List of Date
     * @return ArrayList of ArrayList of Date
     */
    private static ArrayList<ArrayList<Date>> returnSortedTimes(ArrayList<List<Date>> allTimes) {
        // Returns two lists: index 0 holds every start and index 1 every end, each sorted on its
        // own, so a start and end at the same index need not belong to one period.
        ArrayList<ArrayList<Date>> returnArr = new ArrayList<>();
        ArrayList<Date> starts = new ArrayList<>();
        ArrayList<Date> ends = new ArrayList<>();
        for (List<Date> i : allTimes) {
            starts.add(i.get(0));
            ends.add(i.get(1));
        }
        Collections.sort(starts);
        Collections.sort(ends);
        returnArr.add(starts);
        returnArr.add(ends);
        return returnArr;
    }

    /**
     * This function returns the combined open and close times of the hour sets' time periods
     * @param hourSets Hour Set
     * @param daysSpecified days out
     * @return String
     */
    public static String getOpenCloseForToday(ArrayList<CustomObjects.HoursSet> hourSets, int daysSpecified) {
        // create days in week calendar
        hourSets = buildHourSetCalendar(hourSets, new Date(), daysSpecified);

        // Rebuilds the passed sets' periods from the current moment just before this. Takes the
        // first abbreviation that is not empty, in list order.
        String abbStr = "";
        for (CustomObjects.HoursSet x : hourSets) {
            if (abbStr.equals("")) {
                abbStr = x.getTimeZoneAbb();
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
        // Uses the device's zone unless an abbreviation was found, in which case getStoreTimeZone
        // maps it.
        String zoneStr = TimeZone.getDefault().getID();
        if (!abbStr.equals("")) {
            zoneStr = getStoreTimeZone(abbStr);
        }
        formatter.setTimeZone(TimeZone.getTimeZone(zoneStr));

        // collect all time periods
        ArrayList<List<Date>> hourPeriods = new ArrayList<>();
        for (CustomObjects.HoursSet hs : hourSets) {
            hourPeriods.addAll(hs.getTimePeriods());
        }
        // No periods in any set means the store shows as "Closed".
        if (hourPeriods.isEmpty()) return "Closed";
        // Merges the periods into one span, starting from the first period in list order.
        List<Date> finalTimes = setMinMaxTime(hourPeriods);
        Date startTime = finalTimes.get(0);
        Date endTime = finalTimes.get(1);

        // Prints two-digit 12-hour times with the raw abbreviation, for example "11:00 AM - 09:00
        // PM PST". With no abbreviation, the text ends in a trailing space.
        String finalStr = String.format("%s - %s %s", formatter.format(startTime), formatter.format(endTime), abbStr);

        return finalStr;
    }

    /**
     * This function returns an list of min and max times between param startTimes and endTimes
     * @param startTimes ArrayList<List<Date>>
     * @return ArrayList<Date>
     */
    private static List<Date> setMinMaxTime(ArrayList<List<Date>> startTimes) {
        // Starts with no span, so the first period in the list becomes the initial span.
        return setMinMaxTime(startTimes, null, null);
    }

    /**
     * This function returns an list of min and max times between param startTimes and endTimes
     * @param startTimes ArrayList<List<Date>>
     * @param startTime Date
     * @param endTime Date
     * @return ArrayList<Date>
     */
    private static List<Date> setMinMaxTime(ArrayList<List<Date>> startTimes, @Nullable Date startTime, @Nullable Date endTime) {
        // Each pass walks every period and sets foundNewTime when the span changes. One change is
        // enough to trigger another full pass.
        Boolean foundNewTime = false;
        for (int i=0; i<startTimes.size(); i++) {
            List<Date> currentTime = startTimes.get(i);
            // Only the first pass seeds the span from period 0. In recursive passes, period 0 is
            // compared like the others.
            if (i == 0 && startTime == null) {
                startTime = currentTime.get(0);
                endTime = currentTime.get(1);
            } else {
                // check for earlier start time
                if (currentTime.get(0).before(startTime)) {
                    // A period that starts earlier always moves the start. The end moves too when
                    // that period ends later, or when it ends before the current start, in which
                    // case the span jumps to that earlier, separate period.
                    if (currentTime.get(1).after(endTime) || currentTime.get(1).before(startTime)) {
                        endTime = currentTime.get(1);
                    }
                    startTime = currentTime.get(0);
                    foundNewTime = true;
                } else {
                    if (endTime != null && currentTime.get(1).after(endTime)) {
                        // A later end extends the span only when the period starts at or before
                        // the current end, so touching or overlapping periods join and gaps do
                        // not.
                        if (endTime.after(currentTime.get(0)) || endTime.equals(currentTime.get(0))) {
                            endTime = currentTime.get(1);
                            foundNewTime = true;
                        }
                    }
                }
            }
        }
        List<Date> returnArr = new ArrayList<>();
        returnArr.add(startTime);
        returnArr.add(endTime);
        // The passes end because each change either moves the start earlier or, with the start
        // unchanged, moves the end later, among a finite set of period bounds. For example, 10–14,
        // 13–18 and 08–09 give 10–18 and then 08–09 in the first pass, and 08–09 stays in the
        // second pass.
        if (foundNewTime) {
            return setMinMaxTime(startTimes, startTime, endTime);
        }
        return returnArr;
    }

    /**
     * Retrieve hs mapping geo info if applicable and send back results with location string
     * @param hourSets ArrayList of CustomObjects.HoursSet
     * @return HashMap<String, Object>
     */
    public static HashMap<String, Object> getHsMappingGeoInfo(ArrayList<CustomObjects.HoursSet> hourSets) {
        // Uses the current moment and no buffer after period ends.
        return getHsMappingGeoInfo(hourSets, new Date(), 0);
    }

    /**
     * Retrieve hs mapping geo info if applicable and send back results with location string
     * @param hourSets ArrayList of CustomObjects.HoursSet
     * @param currDate Today's date or order date in the case of a future order
     * @param buffer   buffer in minutes
     * @return HashMap<String, Object>
     */
    public static HashMap<String, Object> getHsMappingGeoInfo(ArrayList<CustomObjects.HoursSet> hourSets, Date currDate, int buffer) {
        // Returns seven string fields, each empty when no period matches a geo mapping.
        HashMap<String, Object> returnDict = new HashMap<>();
        ArrayList<CustomObjects.HoursSetMapping> geoMappings = new ArrayList<>();
        ArrayList<List<Date>> allTimes = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        // Day of week and times are read in UTC, matching how buildHourSetCalendar built the
        // periods.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (CustomObjects.HoursSet hs : hourSets) {
            List<Date> currTimePeriod = new ArrayList<>();
            for (List<Date> hsTimePeriod : hs.getTimePeriods()) {
                //check if date is between adjacent start and end, or before the start
                Date startTime_prev = hsTimePeriod.get(0);
                // Each period's end is pushed out by buffer minutes before testing. From each set,
                // the first period that contains currDate or starts after it is taken.
                c.setTime(hsTimePeriod.get(1));
                c.add(Calendar.MINUTE, buffer);
                Date endTime_prev = c.getTime();
                if (((currDate.after(startTime_prev) || currDate.equals(startTime_prev)) && currDate.before(endTime_prev)) || currDate.before(startTime_prev)) {
                    currTimePeriod = hsTimePeriod;
                    break;
                }
            }
            // A set with no current or upcoming period adds nothing.
            if (currTimePeriod.size() > 0) allTimes.add(currTimePeriod);

            // check for additional geo time periods using start/end day & time
            // for time being, just have exact matches
            ArrayList<CustomObjects.HoursSetMapping> tmpMappings = new ArrayList<>();
            for (CustomObjects.HoursSetMapping hsm : hs.getMappings()) {
                // The first condition implies the second, so a mapping counts as geographic when
                // it has a latitude or a location name.
                if ((hsm.getLat() != null && !hsm.getLat().equals("null") && !hsm.getLat().equals("") && hsm.getLongt() != null && !hsm.getLongt().equals("null") && !hsm.getLongt().equals("")) ||
                        (hsm.getLat() != null && !hsm.getLat().equals("null") && !hsm.getLat().equals(""))
                        || (hsm.getLocName() != null && !hsm.getLocName().equals("null") && !hsm.getLocName().equals(""))) {
                    // add to currMapping
                    tmpMappings.add(hsm);
                }
            }
            if (tmpMappings.size() > 0) geoMappings.addAll(tmpMappings);
        }

        // cross compare. If date is between two times, then it wins
        ArrayList<List<Date>> finalTimePeriods = new ArrayList<>();
        // When any collected period actually contains currDate, with the buffer applied, only
        // those are kept. Otherwise the upcoming periods remain candidates.
        for (List<Date> x : allTimes) {
            Date periodStart = x.get(0);
            c.setTime(x.get(1));
            c.add(Calendar.MINUTE, buffer);
            Date bufferedEnd = c.getTime();
            if (((currDate.after(periodStart) || currDate.equals(periodStart)) && currDate.before(bufferedEnd))) {
                finalTimePeriods.add(x);
            }
        }
        // If none contains currDate, allTimes stays as the upcoming periods, so the first of them
        // that matches decides the result.
        if (finalTimePeriods.size() > 0) allTimes = finalTimePeriods;

        // match times to geo mappings
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Times are compared as UTC "HH:mm:ss" strings. A mapping matches only when its time
        // strings are in exactly that form, such as "17:00:00", and its day strings equal the
        // 0-based weekday with Sunday as "0".
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date startTimeUTC, endTimeUTC;
        String startTimeStr, endTimeStr, latStr = "", longStr  = "", addressStr  = "", cityStr  = "", stateStr  = "", zipStr  = "", locNameStr = "";
        for (List<Date> x : allTimes) {
            startTimeUTC = x.get(0);
            endTimeUTC = x.get(1);
            c.setTime(startTimeUTC);
            // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives the same 0–6 scale as the
            // mappings' day offsets.
            String dayStart = String.valueOf(c.get(Calendar.DAY_OF_WEEK)-1);
            startTimeStr = formatter.format(startTimeUTC);
            c.setTime(endTimeUTC);
            String dayCutoff = String.valueOf(c.get(Calendar.DAY_OF_WEEK)-1);
            endTimeStr = formatter.format(endTimeUTC);
            // check mapping for match
            ArrayList<CustomObjects.HoursSetMapping> matchingMappings = new ArrayList<>();
            for (CustomObjects.HoursSetMapping hsm : geoMappings) {
                // check day range & time range
                if (hsm.getDayStart().equals(dayStart) && hsm.getDayCutoff().equals(dayCutoff) && hsm.getStartUTC().equals(startTimeStr) && hsm.getCutoffUTC().equals(endTimeStr)) {
                    // Stops at the first geo mapping whose days and times all match.
                    matchingMappings.add(hsm);
                    break;
                }
            }
            if (matchingMappings.size() > 0) {
                // set values & break
                latStr = matchingMappings.get(0).getLat();
                longStr = matchingMappings.get(0).getLongt();
                addressStr = matchingMappings.get(0).getAddress();
                cityStr = matchingMappings.get(0).getCity();
                stateStr = matchingMappings.get(0).getStateAbb();
                zipStr = matchingMappings.get(0).getZip();
                locNameStr = matchingMappings.get(0).getLocName();
                // The first period with a match decides every returned field, and later periods
                // are not checked.
                break;
            }
        }

        // add everything to returnDict and return
        returnDict.put("latitude", latStr);
        // Fields keep their empty-string defaults when nothing matched. The matched mapping's
        // values are stored as they are, which may include null.
        returnDict.put("longitude", longStr);
        returnDict.put("address", addressStr);
        returnDict.put("city", cityStr);
        returnDict.put("state", stateStr);
        returnDict.put("zip", zipStr);
        returnDict.put("locName", locNameStr);

        return returnDict;
    }

    /**
     * This function compares the current time with closing times and filters if they are closed
     * @param customOrderTypeArray ArrayList<CustomOrderType>
     * @return ArrayList<CustomOrderType>
     */
    public static ArrayList<CustomObjects.CustomOrderType> checkOtHoursForClosed(ArrayList<CustomObjects.CustomOrderType> customOrderTypeArray) {
        // Keeps order types in input order. An order type is open when now is at or after a period
        // start and before its end.
        ArrayList<CustomObjects.CustomOrderType> returnArr = new ArrayList<>();
        Date currDate = new Date();
        for (CustomObjects.CustomOrderType otObj : customOrderTypeArray) {
            ArrayList<List<Date>> allTimes = new ArrayList<>();

            for (List<Date> t : otObj.getHourSet().getTimePeriods()) {
                //check if date is between adjacent start and end
                Date startTime_prev = t.get(0);
                Date endTime_prev = t.get(1);
                // Only one open period is needed, so the search stops at the first one.
                if (((currDate.after(startTime_prev) || currDate.equals(startTime_prev)) && currDate.before(endTime_prev))) {
                    allTimes.add(t);
                    break;
                }
            }
            // Types that allow future orders are always kept, and marked closed when not open now.
            // Others are kept only while open. setClosed is never reset to false here.
            if (otObj.getAllowsFuture()) {
                if (allTimes.size() == 0) otObj.getHourSet().setClosed(true);
                returnArr.add(otObj);
            } else {
                if (allTimes.size() > 0) returnArr.add(otObj);
            }
        }
        return returnArr;
    }

    /**
     * This function builds a readable string of the available order types
     * @param arr ArrayList of CustomOrderType
     * @return String
     */
    public static String getAvailOrderTypesStr(ArrayList<CustomObjects.CustomOrderType> arr) {
        // Known types map to display names. Unknown types are skipped, and repeated names are
        // listed once in first-seen order.
        ArrayList<String> otTypes = new ArrayList<>();
        for (CustomObjects.CustomOrderType tmp_ot : arr) {
            String ot = tmp_ot.getOrderType();
            String tmpStr = "";
            switch (ot) {
                case "delivery":
                    tmpStr = "Delivery";
                    break;
                case "pickup":
                    tmpStr = "Pickup";
                    break;
                case "doordash":
                    tmpStr = "DoorDash";
                    break;
                case "dine-in":
                    tmpStr = "Dine In";
                    break;
                case "curbside":
                    tmpStr = "Curbside";
                    break;
            }
            if (!tmpStr.equals("")) {
                if (!otTypes.contains(tmpStr)) otTypes.add(tmpStr);
            }
        }

        // Construct the given types
        StringBuilder finalStr = new StringBuilder();
        // An empty result stays "". Names are joined with commas and " & " before the last one, so
        // Delivery, Pickup and Curbside give "Available for Delivery, Pickup & Curbside".
        if (otTypes.size() > 0) finalStr = new StringBuilder("Available for ");
        for (int i=0; i<otTypes.size(); i++) {
            finalStr.append(otTypes.get(i));
            if (i == otTypes.size()-1) {
                // do nothing. no more commas
            } else if (i == otTypes.size()-2) {
                // second to last
                finalStr.append(" & ");
            } else {
                finalStr.append(", ");
            }
        }

        return finalStr.toString();
    }

    /**
     * This function determines if the app has a version out of date (behind min criteria)
     */
    public static Boolean appOutOfDate() {
        String versionName;
        Boolean above;
        PackageInfo pInfo = null;
        try {
            // A missing package returns false, so the app is not flagged as out of date.
            pInfo = AppApplication.getContext().getPackageManager().getPackageInfo(AppApplication.getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // An empty minimum version or an empty installed version also returns false.
        if (HomeMaps_Activity.globalBiz.getMinVersion().equals("") || versionName.equals("")) {
            return false;
        } else {
            // True when the installed version sorts before the minimum. For example, "1.9" against
            // "1.10" compares "   1   9" with "   1  10", and a space sorts before '1', so the
            // result is true.
            above = compare(versionName, HomeMaps_Activity.globalBiz.getMinVersion()) < 0;
        }
        return above;
    }

    /**
     * Compares two 'Versions' given as strings.
     * negative = v1 < v2
     * 0 = v1 == v2
     * positive = v1 > v2
     */
    private static Integer compare(String v1, String v2) {
        // Both versions are padded to the same segment layout, and the ordinary String comparison
        // decides the result.
        String s1 = normalisedVersion(v1);
        String s2 = normalisedVersion(v2);
        return s1.compareTo(s2);
    }

    private static String normalisedVersion(String version) {
        // LITERAL makes the dot a plain character rather than a regex wildcard.
        String[] split = Pattern.compile(".", Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Each part is right-aligned to width 4, so "2.10.3" becomes "   2  10   3". Parts
            // longer than four characters are kept whole and compare lexically. A version with
            // fewer parts is a prefix and sorts first, so "1.2" is below "1.2.0".
            sb.append(String.format("%4s", s));
        }
        return sb.toString();
    }

    public static String formatPhoneNumber(String phoneNumber) {
        // Accepts exactly ten digits, with optional parentheses around the first three and an
        // optional dash, dot or whitespace between groups.
        Pattern pattern = Pattern.compile("^\\(?([0-9]{3})\\)?[-.\\s]?([0-9]{3})[-.\\s]?([0-9]{4})$");
        Matcher matcher = pattern.matcher(phoneNumber);
        String formattedPhoneNumber;
        if (matcher.matches()) {
            // "555.123.4567" and "(555)123-4567" both become "(555) 123-4567". Any other text,
            // such as a number with a country code, is returned unchanged.
            formattedPhoneNumber =  matcher.replaceFirst("($1) $2-$3");
        } else {
            formattedPhoneNumber = phoneNumber;
        }
        return formattedPhoneNumber;
    }

    /**
     * Callback that receives a map result through a single method, so it can be written as a
     * lambda.
     */
    public interface HashMapCallback {
        void onReturn(HashMap<String, Object> data);
    }

    /**
     * Single-method callback for a Boolean result.
     */
    public interface BoolCallback {
        void onReturn(Boolean data);
    }

    /**
     * Single-method callback that receives a list of user offers.
     */
    public interface OffersCallback {
        void onReturn(ArrayList<CustomObjects.UserOffer> data);
    }
}
