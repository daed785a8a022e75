/*
 * Holds one location of the merchant, read field by field from one parsed map, with missing keys
 * turned into defaults by the CustomObjects readers. Construction also prepares the location's
 * order types. Each order type's own hour set goes to Helpers.buildHourSetCalendar with the
 * current time and its futureDays. Helpers.checkOtHoursForClosed then keeps the available ones,
 * and Helpers.getAvailOrderTypesStr turns them into display text. A second HoursSet per order type
 * is kept for today's hours, and urgentMsg is the only field with a setter.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One location of the merchant, built from its entry in the merchant data's "locations" (see
 * CustomObjects.Business for the shape). Its order types get their dated hours on creation; the
 * available ones are those Helpers.checkOtHoursForClosed keeps.
 */
public class Business_Details_Model {

    private String ntwkid;
    private String posLocationId;
    private String name;
    private String businessName;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phone;
    private double latitude;
    private double longitude;
    private Boolean isActive;
    private String urgentMsg;
    private String prepTime;
    private String additionalDeliveryTime;
    private String deliveryCap;
    private String deliveryRangeWidth;
    private String dollarLockout;
    private String dollarLockoutBuffer;
    private String api_src;
    private String ecommPrefix;
    private String ecommPubKey;
    private Boolean tipsEnabled;
    private ArrayList<String> avoidTimes = new ArrayList<>();
    private CustomObjects.LocConstants constants;
    private ArrayList<CustomObjects.CustomOrderType> orderTypes = new ArrayList<>();
    private ArrayList<CustomObjects.CustomOrderType> availOTs;
    private ArrayList<CustomObjects.HoursSet> hourSets = new ArrayList<>();
    private String availOtStr;

    public Business_Details_Model(HashMap<String, Object> data) {
        ntwkid = CustomObjects.readStr(data, "ntwkid");
        posLocationId = CustomObjects.readStr(data, "posLocationId");
        name = CustomObjects.readStr(data, "name");
        businessName = CustomObjects.readStr(data, "businessName");
        address = CustomObjects.readStr(data, "address");
        city = CustomObjects.readStr(data, "city");
        state = CustomObjects.readStr(data, "state");
        zip = CustomObjects.readStr(data, "zip");
        phone = CustomObjects.readStr(data, "phone");
        // Missing or non-numeric coordinates read as 0.0.
        latitude = CustomObjects.readDouble(data, "latitude");
        longitude = CustomObjects.readDouble(data, "longitude");
        // readBool gives false when the key is missing, so such a location reads as inactive.
        isActive = CustomObjects.readBool(data, "isActive");
        urgentMsg = CustomObjects.readStr(data, "urgentMsg");
        prepTime = CustomObjects.readStr(data, "prepTime");
        additionalDeliveryTime = CustomObjects.readStr(data, "additionalDeliveryTime");
        deliveryCap = CustomObjects.readStr(data, "deliveryCap");
        deliveryRangeWidth = CustomObjects.readStr(data, "deliveryRangeWidth");
        // Default "null" makes a missing key read the same as a JSON null, which arrives as the
        // String "null".
        dollarLockout = CustomObjects.readStr(data, "dollarLockout", "null");
        dollarLockoutBuffer = CustomObjects.readStr(data, "dollarLockoutBuffer", "null");
        api_src = CustomObjects.readStr(data, "api_src");
        ecommPrefix = CustomObjects.readStr(data, "ecommPrefix");
        ecommPubKey = CustomObjects.readStr(data, "ecommPubKey");
        tipsEnabled = CustomObjects.readBool(data, "tipsEnabled");
        // Each entry is an object holding one avoidTime string; an entry without it adds "", and a
        // missing list adds nothing.
        for (HashMap<String, Object> t : CustomObjects.readList(data, "avoidTimes")) {
            avoidTimes.add(CustomObjects.readStr(t, "avoidTime"));
        }
        // A missing constants object gives an empty map, so LocConstants falls back to its
        // defaults, such as Constants.notesCharLength for the notes length.
        constants = new CustomObjects.LocConstants(CustomObjects.readMap(data, "constants"));

        // Order types keep the order of the "orderTypes" array; a missing array leaves none, and
        // availOTs then comes from an empty list.
        for (HashMap<String, Object> otData : CustomObjects.readList(data, "orderTypes")) {
            CustomObjects.CustomOrderType ot = new CustomObjects.CustomOrderType(otData);
            ArrayList<CustomObjects.HoursSet> otHours = new ArrayList<>();
            // The hour set is wrapped in a one-element list because the builder takes a list. It
            // is the order type's own HoursSet object, passed with the current time and futureDays
            // (7 when the key is missing).
            otHours.add(ot.getHourSet());
            Helpers.buildHourSetCalendar(otHours, new Date(), ot.getFutureDays());
            orderTypes.add(ot);
            // a separate copy, so today's hours can be built without touching the order type's calendar
            hourSets.add(new CustomObjects.HoursSet(CustomObjects.readMap(otData, "hourSet")));
        }
        // Runs after the loop, so every order type's calendar is already built when the closed
        // check runs. availOtStr is then made from the order types that were kept.
        availOTs = Helpers.checkOtHoursForClosed(orderTypes);
        availOtStr = Helpers.getAvailOrderTypesStr(availOTs);
    }

    public String getNtwkid() {
        return ntwkid;
    }

    public String getPosLocationId() {
        return posLocationId;
    }

    public String getName() {
        return name;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getUrgentMsg() {
        return urgentMsg;
    }

    public void setUrgentMsg(String urgentMsg) {
        this.urgentMsg = urgentMsg;
    }

    public String getPrepTime() {
        return prepTime;
    }

    public String getAdditionalDeliveryTime() {
        return additionalDeliveryTime;
    }

    public String getDeliveryCap() {
        return deliveryCap;
    }

    public String getDeliveryRangeWidth() {
        return deliveryRangeWidth;
    }

    public String getDollarLockout() {
        return dollarLockout;
    }

    public String getDollarLockoutBuffer() {
        return dollarLockoutBuffer;
    }

    public String getApi_src() {
        return api_src;
    }

    public String getEcommPrefix() {
        return ecommPrefix;
    }

    public String getEcommPubKey() {
        return ecommPubKey;
    }

    public Boolean getTipsEnabled() {
        return tipsEnabled;
    }

    public ArrayList<String> getAvoidTimes() {
        // Returns the field itself, so a caller that changes the list changes this location's
        // avoid times.
        return avoidTimes;
    }

    public CustomObjects.LocConstants getConstants() {
        return constants;
    }

    public ArrayList<CustomObjects.CustomOrderType> getOrderTypes() {
        // The full list, including order types that checkOtHoursForClosed left out of availOTs.
        return orderTypes;
    }

    public ArrayList<CustomObjects.CustomOrderType> getAvailOTs() {
        return availOTs;
    }

    public String getAvailOtStr() {
        return availOtStr;
    }

    /**
     * The hour sets of all the location's order types, for today's hours
     * (Helpers.getOpenCloseForToday, which rebuilds their dated periods).
     */
    public ArrayList<CustomObjects.HoursSet> getHourSets() {
        return hourSets;
    }
}
