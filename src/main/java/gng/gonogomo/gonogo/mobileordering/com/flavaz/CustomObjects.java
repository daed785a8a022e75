/*
 * Defines the app's data objects and the readers that fill them from the HashMaps made of the
 * server's JSON. Each read helper takes one key and returns a value even when the key is missing,
 * has the wrong type or holds unparsable text, so the parsing constructors never see null maps,
 * lists or flags. Business is the entry point. It reads the tokens and merchant constants and
 * builds one Business_Details_Model per location, which in turn builds LocConstants,
 * CustomOrderType and HoursSet objects from nested maps. The order calendar and cart classes are
 * plain holders with no map constructor.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The app's data objects: merchant data (business, locations' order types and hours), the order
 * calendar, menu items and the checkout objects. The parsing constructors take the HashMaps that
 * Helpers.breakJsonObject makes of the server's JSON.
 */
public class CustomObjects {

    /**
     * A missing key reads as "". A key present with JSON null reads as "null", since the value is
     * already text by then.
     */
    static String readStr(HashMap<String, Object> map, String key) {
        return readStr(map, key, "");
    }

    static String readStr(HashMap<String, Object> map, String key, String defaultVal) {
        // val is null only when the key is absent or maps to null. String.valueOf renders anything
        // else, so an Integer 5 gives "5" and a Boolean true gives "true".
        Object val = map.get(key);
        return val == null ? defaultVal : String.valueOf(val);
    }

    // for values whose readers only test for "": a JSON null reads as ""
    static String readText(HashMap<String, Object> map, String key) {
        // Only the exact lowercase "null" is mapped: "null" gives "", while "NULL" or "abc" stay
        // as they are.
        String val = readStr(map, key);
        return val.equals("null") ? "" : val;
    }

    static Boolean readBool(HashMap<String, Object> map, String key) {
        // Checked in order. A Boolean is returned as is. A number is true when its int value is
        // not 0, so 2 is true, while 0 and 0.5 are false. Text is true only for "true" in any case
        // or for "1", so a missing key, "null", "yes" or "0" give false; the result is never null.
        Object val = map.get(key);
        if (val instanceof Boolean) return (Boolean) val;
        if (val instanceof Number) return ((Number) val).intValue() != 0;
        return val != null && (val.toString().equalsIgnoreCase("true") || val.toString().equals("1"));
    }

    static Double readDouble(HashMap<String, Object> map, String key) {
        // Numbers convert directly and text is parsed, so "3.5" gives 3.5. A missing key or text
        // that does not parse, such as "null", gives 0.0, so the result is never null.
        Object val = map.get(key);
        if (val instanceof Number) return ((Number) val).doubleValue();
        try {
            return val == null ? 0.0 : Double.parseDouble(val.toString());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    static Integer readInt(HashMap<String, Object> map, String key, int defaultVal) {
        // A number is truncated by intValue, so 7.9 gives 7. Text must be a whole number, so
        // "7.9", "null" or a missing key give defaultVal.
        Object val = map.get(key);
        if (val instanceof Number) return ((Number) val).intValue();
        try {
            return val == null ? defaultVal : Integer.parseInt(val.toString());
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> readMap(HashMap<String, Object> map, String key) {
        // When present, the map stored in data itself is returned, so changes through it reach the
        // parsed data. Otherwise a fresh empty map is returned, never null.
        Object val = map.get(key);
        return val instanceof HashMap ? (HashMap<String, Object>) val : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<HashMap<String, Object>> readList(HashMap<String, Object> map, String key) {
        // Only the outer type is checked and the elements are cast unchecked, so a list holding
        // anything but maps throws ClassCastException when a caller loops over it as maps.
        // Anything else, including a missing key, gives a new empty list.
        Object val = map.get(key);
        return val instanceof ArrayList ? (ArrayList<HashMap<String, Object>>) val : new ArrayList<HashMap<String, Object>>();
    }

    /**
     * The merchant: its constants, guest tokens and locations, built from the "_data" object of
     * the merchant-data answer (after Helpers.breakJsonObject, so JSON null is the String "null").
     * Shape (every key optional; strings may also come as numbers):
     * {
     *   "guestToken": str, "guestRefreshToken": str, "legacyToken": str, "minVersion": str,
     *   "constants": { "hasSubBrands", "hasLoyalty", "hasMobilePay", "showEarn", "forgotToScan",
     *                  "reqZip", "reqAddress", "verifyPhone": bool,
     *                  "supportEmail", "supportEmailCC", "supportEmailBCC": str },
     *   "locations": [ {
     *     "ntwkid", "posLocationId", "name", "businessName", "address", "city", "state", "zip", "phone": str,
     *     "latitude", "longitude": number, "isActive": bool, "urgentMsg": str,
     *     "prepTime", "additionalDeliveryTime", "deliveryCap", "deliveryRangeWidth",
     *     "dollarLockout", "dollarLockoutBuffer": str (whole dollars / minutes, or null; never ""),
     *     "api_src", "ecommPrefix", "ecommPubKey": str, "tipsEnabled": bool,
     *     "avoidTimes": [ { "avoidTime": "yyyy-MM-dd HH:mm:ss" (UTC) } ],
     *     "constants": { "navBarImage", "pakmsKey", "minutesPastClose", "tipDollarPercent",
     *                    "mapPinIcon", "mapPinGray": str, "baseColor_app", "accentColor_app",
     *                    "accentColorSecondary_app", "navColor_app", "navigationTitleColor",
     *                    "buttonBackgroundColor", "buttonTextColor", "activityIndicatorColor": "r,g,b",
     *                    "orderTextUpdates", "allowUnattended", "allowsZeroDolTicket", "notesEnabled": bool,
     *                    "notesCharLength", "tipDefaultPos", "tipDefaultDeliveryPos": int,
     *                    "tipAmt1", "tipAmt2": number },
     *     "orderTypes": [ {
     *       "dbID", "dispName", "description", "iconImg", "completionMsg": str,
     *       "orderType": "pickup" | "delivery" | "doordash" | "dine-in" | "curbside" | "custom",
     *       "allowsFuture", "delivery": bool, "futureDays": int (default 7),
     *       "mappings": [ { "value": str } ],
     *       "hourSet": { "timeZoneAbb": "EST" | "CST" | ..., "mappings": [ {
     *           "dayStart", "dayCutoff": "0".."6" (Sunday = 0, UTC), "startUTC", "cutoffUTC": "HH:mm:ss",
     *           "lat", "longt", "address", "city", "stateAbb", "zip", "locName": str } ] }
     *     } ]
     *   } ]
     * }
     * Lists are arrays of objects, since Helpers.breakJsonArray does not keep arrays of strings.
     */
    public static class Business {
        /**
         * Filled only by the parsing constructor, one model per "locations" entry, in array order.
         */
        private ArrayList<Business_Details_Model> locations = new ArrayList<>();
        private BizConstants constants = new BizConstants();
        private String guestToken = "";
        private String guestRefreshToken = "";
        private String legacyToken = "";
        private String minVersion = "";

        /**
         * Leaves every field at its initial value: no locations, all-false constants and empty
         * tokens.
         */
        public Business() {
        }

        public Business(HashMap<String, Object> data) {
            // readText turns a JSON null token into "", the same as a missing one.
            guestToken = readText(data, "guestToken");
            guestRefreshToken = readText(data, "guestRefreshToken");
            legacyToken = readText(data, "legacyToken");
            minVersion = readText(data, "minVersion");
            // A missing constants object leaves every BizConstants switch false and its addresses
            // "".
            constants = new BizConstants(readMap(data, "constants"));
            for (HashMap<String, Object> loc : readList(data, "locations")) {
                // Each model builds its order types' calendars from the time of this call.
                locations.add(new Business_Details_Model(loc));
            }
        }

        public ArrayList<Business_Details_Model> getLocations() {
            return locations;
        }

        public BizConstants getConstants() {
            return constants;
        }

        public String getGuestToken() {
            return guestToken;
        }

        public String getGuestRefreshToken() {
            return guestRefreshToken;
        }

        public String getLegacyToken() {
            return legacyToken;
        }

        public String getMinVersion() {
            return minVersion;
        }
    }

    /**
     * Merchant-wide switches and support addresses.
     */
    public static class BizConstants {
        /**
         * Switches start false, so the no-argument constructor gives a merchant with none of them
         * on.
         */
        private Boolean hasSubBrands = false;
        private Boolean hasLoyalty = false;
        private Boolean hasMobilePay = false;
        private Boolean showEarn = false;
        private Boolean forgotToScan = false;
        private Boolean reqZip = false;
        private Boolean reqAddress = false;
        private Boolean verifyPhone = false;
        private String supportEmail = "";
        private String supportEmailCC = "";
        private String supportEmailBCC = "";

        public BizConstants() {
        }

        public BizConstants(HashMap<String, Object> data) {
            hasSubBrands = readBool(data, "hasSubBrands");
            hasLoyalty = readBool(data, "hasLoyalty");
            hasMobilePay = readBool(data, "hasMobilePay");
            showEarn = readBool(data, "showEarn");
            forgotToScan = readBool(data, "forgotToScan");
            reqZip = readBool(data, "reqZip");
            reqAddress = readBool(data, "reqAddress");
            verifyPhone = readBool(data, "verifyPhone");
            // The addresses use readStr, so a JSON null stays the text "null" here, unlike the
            // tokens in Business.
            supportEmail = readStr(data, "supportEmail");
            supportEmailCC = readStr(data, "supportEmailCC");
            supportEmailBCC = readStr(data, "supportEmailBCC");
        }

        public Boolean getHasSubBrands() {
            return hasSubBrands;
        }

        public Boolean getHasLoyalty() {
            return hasLoyalty;
        }

        public Boolean getHasMobilePay() {
            return hasMobilePay;
        }

        public Boolean getShowEarn() {
            return showEarn;
        }

        public Boolean getForgotToScan() {
            return forgotToScan;
        }

        public Boolean getReqZip() {
            return reqZip;
        }

        public Boolean getReqAddress() {
            return reqAddress;
        }

        public Boolean getVerifyPhone() {
            return verifyPhone;
        }

        public String getSupportEmail() {
            return supportEmail;
        }

        public String getSupportEmailCC() {
            return supportEmailCC;
        }

        public String getSupportEmailBCC() {
            return supportEmailBCC;
        }
    }

    /**
     * One location's look, notes, tips, closing grace and map pins.
     */
    public static class LocConstants {
        /**
         * No initial values: the only constructor sets every field, even from an empty map.
         */
        private String navBarImage;
        private Boolean orderTextUpdates;
        private Boolean allowUnattended;
        private Boolean allowsZeroDolTicket;
        private Boolean notesEnabled;
        private Integer notesCharLength;
        private String pakmsKey;
        private String baseColor_app;
        private String accentColor_app;
        private String accentColorSecondary_app;
        private String navColor_app;
        private String navigationTitleColor;
        private String buttonBackgroundColor;
        private String buttonTextColor;
        private String activityIndicatorColor;
        private String minutesPastClose;
        private String tipDollarPercent;
        private Double tipAmt1;
        private Double tipAmt2;
        private Integer tipDefaultPos;
        private Integer tipDefaultDeliveryPos;
        private String mapPinIcon;
        private String mapPinGray;

        public LocConstants(HashMap<String, Object> data) {
            // The nav bar image and the two map pins use readText and give "" for JSON null; the
            // other text fields keep "null".
            navBarImage = readText(data, "navBarImage");
            orderTextUpdates = readBool(data, "orderTextUpdates");
            allowUnattended = readBool(data, "allowUnattended");
            allowsZeroDolTicket = readBool(data, "allowsZeroDolTicket");
            notesEnabled = readBool(data, "notesEnabled");
            // Falls back to the app-wide Constants.notesCharLength when the key is missing or its
            // value is not a whole number.
            notesCharLength = readInt(data, "notesCharLength", Constants.notesCharLength);
            pakmsKey = readStr(data, "pakmsKey");
            // Colours are kept as the "r,g,b" text from the server; nothing here parses them.
            baseColor_app = readStr(data, "baseColor_app");
            accentColor_app = readStr(data, "accentColor_app");
            accentColorSecondary_app = readStr(data, "accentColorSecondary_app");
            navColor_app = readStr(data, "navColor_app");
            navigationTitleColor = readStr(data, "navigationTitleColor");
            buttonBackgroundColor = readStr(data, "buttonBackgroundColor");
            buttonTextColor = readStr(data, "buttonTextColor");
            activityIndicatorColor = readStr(data, "activityIndicatorColor");
            // minutesPastClose and tipDollarPercent stay text, and a missing key gives "".
            minutesPastClose = readStr(data, "minutesPastClose");
            tipDollarPercent = readStr(data, "tipDollarPercent");
            // Missing or unparsable tip amounts read as 0.0.
            tipAmt1 = readDouble(data, "tipAmt1");
            tipAmt2 = readDouble(data, "tipAmt2");
            // Missing default tip positions read as 0.
            tipDefaultPos = readInt(data, "tipDefaultPos", 0);
            tipDefaultDeliveryPos = readInt(data, "tipDefaultDeliveryPos", 0);
            mapPinIcon = readText(data, "mapPinIcon");
            mapPinGray = readText(data, "mapPinGray");
        }

        public String getNavBarImage() {
            return navBarImage;
        }

        public Boolean getOrderTextUpdates() {
            return orderTextUpdates;
        }

        public Boolean getAllowUnattended() {
            return allowUnattended;
        }

        public Boolean getAllowsZeroDolTicket() {
            return allowsZeroDolTicket;
        }

        public Boolean getNotesEnabled() {
            return notesEnabled;
        }

        public Integer getNotesCharLength() {
            return notesCharLength;
        }

        public String getPakmsKey() {
            return pakmsKey;
        }

        public String getBaseColor_app() {
            return baseColor_app;
        }

        public String getAccentColor_app() {
            return accentColor_app;
        }

        public String getAccentColorSecondary_app() {
            return accentColorSecondary_app;
        }

        public String getNavColor_app() {
            return navColor_app;
        }

        public String getNavigationTitleColor() {
            return navigationTitleColor;
        }

        public String getButtonBackgroundColor() {
            return buttonBackgroundColor;
        }

        public String getButtonTextColor() {
            return buttonTextColor;
        }

        public String getActivityIndicatorColor() {
            return activityIndicatorColor;
        }

        public String getMinutesPastClose() {
            return minutesPastClose;
        }

        public String getTipDollarPercent() {
            return tipDollarPercent;
        }

        public Double getTipAmt1() {
            return tipAmt1;
        }

        public Double getTipAmt2() {
            return tipAmt2;
        }

        public Integer getTipDefaultPos() {
            return tipDefaultPos;
        }

        public Integer getTipDefaultDeliveryPos() {
            return tipDefaultDeliveryPos;
        }

        public String getMapPinIcon() {
            return mapPinIcon;
        }

        public String getMapPinGray() {
            return mapPinGray;
        }
    }

    /**
     * An order type a location offers (pickup, delivery, doordash, dine-in, curbside, custom) with
     * its hours.
     */
    public static class CustomOrderType {
        /**
         * Initial values serve the no-argument constructor: empty text, no future ordering, no
         * delivery, futureDays 7, an empty HoursSet and no mappings.
         */
        private String dbID = "";
        private String orderType = "";
        private String dispName = "";
        private String description = "";
        private String iconImg = "";
        private String completionMsg = "";
        private Boolean allowsFuture = false;
        private Boolean delivery = false;
        private Integer futureDays = 7;
        private HoursSet hourSet = new HoursSet();
        private ArrayList<CotMapping> mappings = new ArrayList<>();

        public CustomOrderType() {
        }

        public CustomOrderType(HashMap<String, Object> data) {
            dbID = readStr(data, "dbID");
            orderType = readStr(data, "orderType");
            dispName = readStr(data, "dispName");
            description = readStr(data, "description");
            iconImg = readStr(data, "iconImg");
            completionMsg = readStr(data, "completionMsg");
            allowsFuture = readBool(data, "allowsFuture");
            delivery = readBool(data, "delivery");
            // Also 7 when the value is text that is not a whole number.
            futureDays = readInt(data, "futureDays", 7);
            // The order type owns this HoursSet, and Business_Details_Model hands this same object
            // to Helpers.buildHourSetCalendar.
            hourSet = new HoursSet(readMap(data, "hourSet"));
            // Mappings keep the array order; a missing list leaves none.
            for (HashMap<String, Object> m : readList(data, "mappings")) {
                mappings.add(new CotMapping(m));
            }
        }

        public String getDbID() {
            return dbID;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getDispName() {
            return dispName;
        }

        public String getDescription() {
            return description;
        }

        public String getIconImg() {
            return iconImg;
        }

        public String getCompletionMsg() {
            return completionMsg;
        }

        public Boolean getAllowsFuture() {
            return allowsFuture;
        }

        public Boolean getDelivery() {
            return delivery;
        }

        public Integer getFutureDays() {
            return futureDays;
        }

        public HoursSet getHourSet() {
            return hourSet;
        }

        public ArrayList<CotMapping> getMappings() {
            return mappings;
        }
    }

    /**
     * A set of weekly open periods (mappings, in UTC) and the dated periods built from them by
     * Helpers.buildHourSetCalendar.
     */
    public static class HoursSet {
        private String timeZoneAbb = "";
        /**
         * Starts false and changes only through setClosed.
         */
        private Boolean closed = false;
        private ArrayList<HoursSetMapping> mappings = new ArrayList<>();
        /**
         * Empty until setTimePeriods replaces the list; the map constructor does not fill it.
         */
        private ArrayList<List<Date>> timePeriods = new ArrayList<>();

        public HoursSet() {
        }

        /**
         * Only the time zone and the weekly mappings come from data, so timePeriods stays empty
         * here; a missing hourSet object gives no mappings at all.
         */
        public HoursSet(HashMap<String, Object> data) {
            timeZoneAbb = readStr(data, "timeZoneAbb");
            for (HashMap<String, Object> m : readList(data, "mappings")) {
                mappings.add(new HoursSetMapping(m));
            }
        }

        public String getTimeZoneAbb() {
            return timeZoneAbb;
        }

        public void setClosed(Boolean closed) {
            this.closed = closed;
        }

        public ArrayList<HoursSetMapping> getMappings() {
            return mappings;
        }

        public ArrayList<List<Date>> getTimePeriods() {
            // Returns the list itself, not a copy, so changes by a caller show in this set.
            return timePeriods;
        }

        public void setTimePeriods(ArrayList<List<Date>> timePeriods) {
            this.timePeriods = timePeriods;
        }
    }

    /**
     * One weekly open period: start and cutoff weekday (0 = Sunday) and time ("HH:mm:ss", UTC),
     * with an optional address it is served from.
     */
    public static class HoursSetMapping {
        /**
         * Every value is kept as text, "" when missing: weekdays such as "0" for Sunday, times
         * such as "14:30:00", and coordinates.
         */
        private String dayStart;
        private String dayCutoff;
        private String startUTC;
        private String cutoffUTC;
        private String lat;
        private String longt;
        private String address;
        private String city;
        private String stateAbb;
        private String zip;
        private String locName;

        public HoursSetMapping(HashMap<String, Object> data) {
            dayStart = readStr(data, "dayStart");
            dayCutoff = readStr(data, "dayCutoff");
            startUTC = readStr(data, "startUTC");
            cutoffUTC = readStr(data, "cutoffUTC");
            lat = readStr(data, "lat");
            longt = readStr(data, "longt");
            address = readStr(data, "address");
            city = readStr(data, "city");
            stateAbb = readStr(data, "stateAbb");
            zip = readStr(data, "zip");
            locName = readStr(data, "locName");
        }

        public String getDayStart() {
            return dayStart;
        }

        public String getDayCutoff() {
            return dayCutoff;
        }

        public String getStartUTC() {
            return startUTC;
        }

        public String getCutoffUTC() {
            return cutoffUTC;
        }

        public String getLat() {
            return lat;
        }

        public String getLongt() {
            return longt;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getStateAbb() {
            return stateAbb;
        }

        public String getZip() {
            return zip;
        }

        public String getLocName() {
            return locName;
        }
    }

    /**
     * A field a custom order type asks for (value is its label) and the user's answer.
     */
    public static class CotMapping {
        private String value;
        /**
         * Not read from the server: it starts as "" and holds what the user enters for the field
         * named by value.
         */
        private String userInput = "";

        public CotMapping(HashMap<String, Object> data) {
            value = readStr(data, "value");
        }

        public String getValue() {
            return value;
        }

        public String getUserInput() {
            return userInput;
        }

        public void setUserInput(String userInput) {
            this.userInput = userInput;
        }
    }

    /**
     * A day of the order calendar with its pickable times.
     */
    public static class PickupDay {
        /**
         * Both dates stay null until set.
         */
        private Date openTime;
        private Date closeTime;
        private String dayDesc = "";
        private ArrayList<OrderAvailTime> availableTimes = new ArrayList<>();

        public void setOpenTime(Date openTime) {
            this.openTime = openTime;
        }

        public void setCloseTime(Date closeTime) {
            this.closeTime = closeTime;
        }

        public String getDayDesc() {
            return dayDesc;
        }

        public void setDayDesc(String dayDesc) {
            this.dayDesc = dayDesc;
        }

        public ArrayList<OrderAvailTime> getAvailableTimes() {
            // Returns the list itself, so a caller can add times without calling
            // setAvailableTimes.
            return availableTimes;
        }

        public void setAvailableTimes(ArrayList<OrderAvailTime> availableTimes) {
            this.availableTimes = availableTimes;
        }
    }

    /**
     * One pickable time: its text and the date it stands for.
     */
    public static class OrderAvailTime {
        /**
         * dateObj stays null until setDateObj is called.
         */
        private String str = "";
        private Date dateObj;

        public String getStr() {
            return str;
        }

        public void setStr(String str) {
            this.str = str;
        }

        public Date getDateObj() {
            return dateObj;
        }

        public void setDateObj(Date dateObj) {
            this.dateObj = dateObj;
        }
    }

    /**
     * The longest lockout among the cart's items: minutes ahead, the only allowed weekday
     * (lowercase English name, "" for any) and the item that set it.
     */
    public static class LockOutPeriod {
        /**
         * Starts with no lockout: 0.0 minutes, no weekday and no item.
         */
        private Double totalMinutes = 0.0;
        private String lockOutDay = "";
        private String itemName = "";

        public Double getTotalMinutes() {
            return totalMinutes;
        }

        public String getLockOutDay() {
            return lockOutDay;
        }

        public String getItemName() {
            return itemName;
        }
    }

    /**
     * A menu item in the cart, with its option sets and note.
     */
    public static class MenuItem {
        /**
         * A fresh item is unnamed, priced 0.0, with no note and no option sets.
         */
        private String name = "";
        private Double price_per_unit = 0.0;
        private String comment = "";
        private ArrayList<OptionSet> option_sets = new ArrayList<>();

        public String getName() {
            return name;
        }

        public Double getPrice_per_unit() {
            return price_per_unit;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public ArrayList<OptionSet> getOption_sets() {
            return option_sets;
        }
    }

    /**
     * An option set of a menu item or modifier.
     */
    public static class OptionSet {
        private Boolean isQuant = false;
        private ModifierGroup modifier_group = new ModifierGroup();

        public Boolean getIsQuant() {
            return isQuant;
        }

        public ModifierGroup getModifier_group() {
            return modifier_group;
        }
    }

    /**
     * The modifiers an option set offers.
     */
    public static class ModifierGroup {
        private ArrayList<Modifier> modifiers = new ArrayList<>();

        public ArrayList<Modifier> getModifiers() {
            return modifiers;
        }
    }

    /**
     * One choice in an option set; may be priced by quantity or by price level and hold its own
     * option sets.
     */
    public static class Modifier {
        /**
         * A fresh modifier is unselected, has quantity 0 and price 0.0, and has no price levels or
         * sub option sets.
         */
        private Boolean selected = false;
        private Integer quantity = 0;
        private Double price_per_unit = 0.0;
        private Boolean hasPriceLevels = false;
        private ArrayList<PriceLevel> price_levels = new ArrayList<>();
        private Boolean hasSubOptionSets = false;
        private ArrayList<OptionSet> option_sets = new ArrayList<>();

        public Boolean getSelected() {
            return selected;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public Double getPrice_per_unit() {
            return price_per_unit;
        }

        public Boolean getHasPriceLevels() {
            return hasPriceLevels;
        }

        public ArrayList<PriceLevel> getPrice_levels() {
            return price_levels;
        }

        public Boolean getHasSubOptionSets() {
            return hasSubOptionSets;
        }

        public ArrayList<OptionSet> getOption_sets() {
            return option_sets;
        }
    }

    /**
     * A modifier's price at one quantity level.
     */
    public static class PriceLevel {
        private Double price_per_unit = 0.0;

        public Double getPrice_per_unit() {
            return price_per_unit;
        }
    }

    /**
     * The tip choices checkout offers for the chosen order type.
     */
    public static class TipOptions {
        /**
         * Tips start disabled, with flat false, both amounts 0.0 and both default positions 0.
         */
        private Boolean enabled = false;
        private Boolean flat = false;
        private Double amount1 = 0.0;
        private Double amount2 = 0.0;
        private Integer defaultPos = 0;
        private Integer deliveryDefaultPos = 0;

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public void setFlat(Boolean flat) {
            this.flat = flat;
        }

        public void setAmount1(Double amount1) {
            this.amount1 = amount1;
        }

        public void setAmount2(Double amount2) {
            this.amount2 = amount2;
        }

        public void setDefaultPos(Integer defaultPos) {
            this.defaultPos = defaultPos;
        }

        public void setDeliveryDefaultPos(Integer deliveryDefaultPos) {
            this.deliveryDefaultPos = deliveryDefaultPos;
        }
    }

    /**
     * The location's Clover e-commerce keys for card encryption.
     */
    public static class CloverEcommOptions {
        /**
         * All three keys start as "" and are filled only through the setters.
         */
        private String pakms = "";
        private String prefix = "";
        private String pubKey = "";

        public void setPakms(String pakms) {
            this.pakms = pakms;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void setPubKey(String pubKey) {
            this.pubKey = pubKey;
        }
    }

    /**
     * The session's tokens: access and refresh token of the ordering API and the legacy token.
     */
    public static class JWT {
        /**
         * All tokens start as "" until set.
         */
        private String token = "";
        private String refreshToken = "";
        private String legacyToken = "";

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getLegacyToken() {
            return legacyToken;
        }

        public void setLegacyToken(String legacyToken) {
            this.legacyToken = legacyToken;
        }
    }

    /**
     * The name, phone and email the order is placed under.
     */
    public static class CustomerInfo {
        private String name = "";
        private String phone = "";
        private String email = "";

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * A way to pay at checkout (card, gift, cash ...).
     */
    public static class CustomTender {
        /**
         * type starts as "", so Checkout_Activity.isCashOrder reads a fresh tender as not cash.
         */
        private String type = "";

        public String getType() {
            return type;
        }
    }

    /**
     * A saved payment method.
     */
    public static class CreditCard {
        private String methodID = "";
        private String cardType = "";
        private String lastFour = "";
        private String expDate = "";

        public CreditCard() {
        }

        public CreditCard(HashMap<String, Object> data) {
            // A missing key gives "", while a JSON null gives "null".
            methodID = readStr(data, "methodID");
            cardType = readStr(data, "cardType");
            lastFour = readStr(data, "lastFour");
            expDate = readStr(data, "expDate");
        }

        public String getMethodID() {
            return methodID;
        }

        public String getCardType() {
            return cardType;
        }

        public String getLastFour() {
            return lastFour;
        }

        public String getExpDate() {
            return expDate;
        }
    }

    /**
     * A loyalty reward applied at checkout.
     */
    public static class Reward {
    }

    /**
     * The tip chosen at checkout.
     */
    public static class Tip {
    }

    /**
     * An item offered as an upsell at checkout.
     */
    public static class Upsell {
    }

    /**
     * An offer the user holds, as checked against the cart: valid or not, and which rule
     * (validity marker) failed.
     */
    public static class UserOffer {
        private String description;
        /**
         * Filled from the "isValid" key; it is false when that key is missing and never null.
         */
        private Boolean valid;
        private String orderType;
        private Integer minOrderAmount;
        private HashMap<String, Boolean> validityMarkers = new HashMap<>();

        public UserOffer(HashMap<String, Object> data) {
            description = readStr(data, "description");
            valid = readBool(data, "isValid");
            orderType = readStr(data, "orderType");
            // Read as a whole number: a number 10.5 becomes 10, and the text "10.50" falls back to
            // 0.
            minOrderAmount = readInt(data, "minOrderAmount", 0);
            HashMap<String, Object> markers = readMap(data, "validityMarkers");
            // Every key of the markers object becomes one Boolean through readBool, so
            // {"minOrder": false, "orderType": 1} gives minOrder false and orderType true. A
            // missing object leaves the map empty.
            for (String key : markers.keySet()) {
                validityMarkers.put(key, readBool(markers, key));
            }
        }

        public String getDescription() {
            return description;
        }

        public Boolean isValid() {
            return valid;
        }

        public String getOrderType() {
            return orderType;
        }

        public Integer getMinOrderAmount() {
            return minOrderAmount;
        }

        public HashMap<String, Boolean> getValidityMarkers() {
            return validityMarkers;
        }
    }
}
