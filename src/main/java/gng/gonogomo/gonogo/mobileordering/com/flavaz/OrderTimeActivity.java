/*
 * Lets the user pick when an order will be ready or delivered, for the location and order type
 * chosen on earlier screens and held in static fields of other activities. onCreate wires the
 * buttons, then builds the list of pickup days and time slots off the UI thread through
 * buildFutureCalendar, which calls setAvailableTimes and then fills the two spinners and the
 * labels on the UI thread. For the "doordash" type an estimate request runs first, and its
 * returned time becomes the start of the slot list. The chosen day and slot positions live in the
 * static dayColIdx and timeColIdx, which the save, cancel, back and error paths read and reset.
 * Confirming moves on to the menu or to the checkout screen.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.internal.bind.util.ISO8601Utils;
import com.shasin.notificationbanner.Banner;

import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.CotMapping;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.HoursSet;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.LockOutPeriod;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.Modifier;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.OptionSet;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.OrderAvailTime;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.PickupDay;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.CustomObjects.PriceLevel;
import gng.gonogomo.gonogo.mobileordering.com.flavaz.Helpers.BoolCallback;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTimeActivity extends AppCompatActivity {

    private TextView tV_order_type;
    private TextView tV_address;
    private Button btn_asap_time, btn_confirm_time_submit;
    /**
     * Holds the last parsed estimate response; it is static, so every instance of this screen
     * shares it.
     */
    private static JSONObject jObject = new JSONObject();
    /**
     * Field name of the first estimate failure, or "store_time" when the returned time falls
     * outside store hours; handleDoorDashError picks its alert text and next screen from it, and
     * getDoorDashEstimate empties it before each request.
     */
    private String errorStr = "";
    /**
     * Estimate returned for an ASAP request; buildFutureCalendar starts the "doordash" slot list
     * from it, and until an estimate arrives it holds the time this screen was created.
     */
    private Date asapDoorDashDate = new Date();
    private LinearLayout future_pickup_sheet;

    private RelativeLayout darkScreen;

    private Spinner pickup_day_button;
    private Spinner pickup_time_button;

    /**
     * Day and slot positions recorded on the last save, so cancelling the sheet can undo spinner
     * changes that already moved dayColIdx and timeColIdx.
     */
    private Integer origDayColIdx=0;
    private Integer origTimeColIdx=0;

    private RelativeLayout relativeLayout_banner_cancel;

    private String order_type_str = "";
    private String address_str = "";

    private ArrayAdapter<String> orderTimeListAdapter;

    /**
     * Set once a real day or slot, not the "Select" entry, has been picked; saving looks up a
     * chosen time only when this is true, except for the "doordash" type, which always does.
     */
    private Boolean timeSelected = false;
    /**
     * Positions into OrderTypeActivity.futureCalendar and into the chosen day's slot list; static
     * so they outlive this instance, and 0/0 is treated as the earliest (ASAP) slot.
     */
    public static Integer dayColIdx=0;
    public static Integer timeColIdx=0;

    /**
     * Order-total threshold for extra lead time, read from the location and multiplied by 100 so
     * it is on the same scale as calculateRoughTotal; while it is 0 the check is skipped.
     */
    public static Integer dlrLO = 0;
    /**
     * Minutes of extra lead time added for each whole multiple of dlrLO contained in the cart
     * total.
     */
    public static Integer dlrLO_timeBuff = 0;
    /**
     * Extra minutes from the last calculation in setAvailableTimes; getDoorDashEstimate adds them
     * to the prep time for ASAP requests.
     */
    public static Integer dlrLO_currBuffer = 0;

    /**
     * Estimate time formatted in the device time zone by convertEstimateToUserTime.
     */
    public static String estimateStr = "";

    /**
     * Pickup address parts (address, city, state, zip, locName) that checkGeoInfo maps from the
     * selected time; non-empty entries replace the location's own address in the estimate request.
     */
    public static HashMap<String, Object> storeAddressOverrideDict = new HashMap<>();
    /**
     * Minutes after a period's close within which the first slot of that period may still fall; it
     * falls back to the prep time when null.
     */
    public static Integer minutesPastClose = 0;

    /**
     * Last text built by setAsapButtonText, including its error messages.
     */
    public static String orderTimeText = "";

    /**
     * Progress dialog reused for every wait on this screen, shown and hidden through showDialog
     * and hideDialog.
     */
    private ProgressDialog mDialog;
    public static boolean backToTypes = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here, rather than hiding, removes the reused progress dialog before the
        // activity goes away; the urgent banner is closed as well.
        mDialog.dismiss();
        Banner.getInstance().dismissBanner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_time);

        // Created before anything else because later steps, including ones on background threads,
        // call showDialog and setMessage on it.
        mDialog = new ProgressDialog(OrderTimeActivity.this);
        mDialog.setMessage("Loading Available Times...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        showDialog();

        TextView headerTitle = findViewById(R.id.tV_header_title);
        btn_confirm_time_submit = findViewById(R.id.btn_confirm_time_submit);
        btn_asap_time = findViewById(R.id.btn_asap_time);
        Button btn_future_time = findViewById(R.id.btn_future_time);
        future_pickup_sheet = findViewById(R.id.future_pickup_sheet);
        Button btn_save_pickup = findViewById(R.id.btn_save_pickup);
        Button btn_cancel_pickup = findViewById(R.id.btn_cancel_pickup);
        pickup_day_button = findViewById(R.id.pickup_day_button);
        pickup_time_button = findViewById(R.id.pickup_time_button);
        darkScreen = findViewById(R.id.RelativeLayout_DarkScreen);
        tV_order_type = findViewById(R.id.tV_order_type);
        tV_address = findViewById(R.id.tV_address);

        final TextView tV_or = findViewById(R.id.tV_or_label);

        darkScreen.setVisibility(View.GONE);
        future_pickup_sheet.setVisibility(View.GONE);

        String currTitle;

        // Without a current location nothing below can run, so the user is sent home once the
        // alert is acknowledged and the rest of setup is skipped by the return.
        if(OrderTypeActivity.currLocation == null){
            AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
            dialog.setTitle("Oops!");
            dialog.setMessage("We're unable to load the information for the selected location. If this problem persists, please contact support for assistance.")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog1, id) -> {
                        dialog1.cancel();
                        clearDataGoBack();
                    });
            final AlertDialog alert = dialog.create();
            alert.show(); //This line should be before the line below.
            alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.BLACK);
            return;
        }

        final View root = this.findViewById(android.R.id.content);
        // The urgent banner keeps appearing until the user taps its X, which sets
        // urgentMsgBannerShown; a message that is empty or the literal "null" shows nothing.
        if ( !OrderTypeActivity.urgentMsgBannerShown ) {

            String msg = OrderTypeActivity.currLocation.getUrgentMsg();

            if (msg != null && !msg.equals("") && !msg.equals("null")) {

                msg += "\nclick X to dismiss.";
                Banner.make(root, getBaseContext(), Banner.TOP, R.layout.banner_warning);
                TextView bannerTitle = Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_title);
                TextView bannerContent = Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_message);
                relativeLayout_banner_cancel = Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);
                bannerTitle.setText("Urgent Message:");
                bannerContent.setText(msg);
                Banner.getInstance().show();

                // Must come after the banner view is inflated, since it reads
                // relativeLayout_banner_cancel set just above.
                bannerClickListener();
            }
        }

        // For "doordash" an ASAP estimate is fetched first; its time becomes asapDoorDashDate, the
        // start of the slot list, and is then checked against the store's opening periods. A time
        // outside every period disables confirm and reports "store_time", and a failed request
        // shows the error chosen from errorStr.
        if(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")){
            mDialog.setMessage("Checking for available drivers...");
            AsyncTask.execute(() -> getDoorDashEstimate(true, success -> {
                    if(success){
                        buildFutureCalendar();
                        // Eligibility is tested on selectedDate, which the successful estimate has
                        // just set to the rounded delivery time.
                        Boolean eligible = checkDateObjForEligibility(DeliveryInfoActivity.selectedDate);
                        if(eligible) {
                            btn_confirm_time_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                            btn_confirm_time_submit.setEnabled(true);
                        }else{
                            btn_confirm_time_submit.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                            btn_confirm_time_submit.setEnabled(false);
                            errorStr = "store_time";
                            handleDoorDashError();
                        }
                    }else{
                        handleDoorDashError();
                    }
            }));
        }else{
            // Other order types build the slot list at once on a background thread;
            // buildFutureCalendar posts all of its view work back to the main thread.
            AsyncTask.execute(this::buildFutureCalendar);
        }

        // Only "delivery" keeps the delivery zone, whose average delivery time setAvailableTimes
        // reads.
        if(!OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery")){
            Helpers.deliveryZone.clear();
        }

        // Reopening this screen from checkout to change the time starts again from the earliest
        // slot.
        if(SelectFoodActivity.sendBackToTime){
            dayColIdx = 0;
            timeColIdx = 0;
        }

        // A lockout of "50" becomes 5000; values that are null or "null" leave the earlier static
        // values in place, since these fields are shared across instances.
        String dlrLOStr = OrderTypeActivity.currLocation.getDollarLockout();
        String dlrLOBfrStr = OrderTypeActivity.currLocation.getDollarLockoutBuffer();

        if ( dlrLOStr != null &&  ! dlrLOStr.equals("null") ) {
            dlrLO = Integer.parseInt(dlrLOStr) * 100;
        }

        if ( dlrLOBfrStr != null &&  ! dlrLOBfrStr.equals("null") ) {
            dlrLO_timeBuff = Integer.parseInt(dlrLOBfrStr);
        }

        // Labels passed in by the caller win; when absent, empty or "null", setTitles fills them
        // from the order type once the calendar is built.
        final String tempOrderType = (String) getIntent().getSerializableExtra("order_type_str");
        final String tempAddress = (String) getIntent().getSerializableExtra("address_str");

        if (tempOrderType != null && ! tempOrderType.equals("null") && ! tempOrderType.equals(""))
            order_type_str = tempOrderType;

        if (tempAddress != null && ! tempAddress.equals("null")  && ! tempAddress.equals(""))
            address_str = tempAddress;

        // Placeholder until setTitles writes the computed slot text into this button.
        btn_asap_time.setTextColor(getResources().getColor(R.color.black));
        btn_asap_time.setText("Calculating...");

        // Types that do not allow future orders hide the future-time button and the "or" label,
        // leaving only the ASAP slot to confirm.
        if(OrderTypeActivity.selectedOrderType.getAllowsFuture()){
            currTitle = "Choose a Date and Time";
            headerTitle.setText(currTitle);
        }else{
            currTitle = "Confirm Information";
            headerTitle.setText(currTitle);
            btn_future_time.setVisibility(View.GONE);
            btn_future_time.setEnabled(false);
            tV_or.setVisibility(View.GONE);
        }

        btn_confirm_time_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
        int buttonTextColorMenu = AppApplication.getContext().getResources().getColor(R.color.buttonTextColor);
        btn_confirm_time_submit.setTextColor(buttonTextColorMenu);

        tV_order_type.setText(order_type_str);
        tV_address.setText(address_str);

        // Opens the day and slot sheet, rebuilding the slot list first when it is empty; that
        // rebuild runs on the UI thread here, not in the background.
        btn_future_time.setOnClickListener(v -> {

            if(!AccessUtility.checkInternetConnection(OrderTimeActivity.this)){

                AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
                dialog.setTitle("No Internet Connection");
                dialog.setMessage("Please verify you have an active internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog1, id) -> dialog1.cancel());
                final AlertDialog alert = dialog.create();
                alert.show(); //This line should be before the line below.
                alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(Color.BLACK);

            }else{
                if(OrderTypeActivity.futureCalendar.size() == 0){
                    buildFutureCalendar();
                }

                darkScreen.setVisibility(View.VISIBLE);
                future_pickup_sheet.setVisibility(View.VISIBLE);
            }
        });

        // Cancelling discards spinner changes by restoring the positions recorded at the last
        // save, then hides the sheet and its dark backdrop.
        btn_cancel_pickup.setOnClickListener(view -> {

            if(!AccessUtility.checkInternetConnection(OrderTimeActivity.this)){

                AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
                dialog.setTitle("No Internet Connection");
                dialog.setMessage("Please verify you have an active internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog1, id) -> dialog1.cancel());
                final AlertDialog alert = dialog.create();
                alert.show(); //This line should be before the line below.
                alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(Color.BLACK);
            }else{
                dayColIdx = origDayColIdx;
                timeColIdx = origTimeColIdx;
                darkScreen.setVisibility(View.GONE);
                future_pickup_sheet.setVisibility(View.GONE);
            }
        });

        btn_save_pickup.setOnClickListener(view -> {

            if(!AccessUtility.checkInternetConnection(OrderTimeActivity.this)){

                AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
                dialog.setTitle("No Internet Connection");
                dialog.setMessage("Please verify you have an active internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog1, id) -> dialog1.cancel());
                final AlertDialog alert = dialog.create();
                alert.show(); //This line should be before the line below.
                alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(Color.BLACK);
            }else{
                darkScreen.setVisibility(View.GONE);
                future_pickup_sheet.setVisibility(View.GONE);

                Boolean isASAP = false;

                // Recording the positions here is what lets a later cancel return to this choice.
                origDayColIdx = dayColIdx;
                origTimeColIdx = timeColIdx;

                // Positions 0/0 count as ASAP unless Helpers reports a future order.
                if(dayColIdx == 0 && timeColIdx == 0 && !Helpers.isFutureOrder()){
                    isASAP = true;
                }

                // A picked non-ASAP slot, or any "doordash" save, sets selectedDate from the
                // calendar and checks whether that time maps to a different pickup address. For
                // "doordash" a new estimate follows, sent as delivery_time unless ASAP, and
                // confirm is enabled only when the returned time lies within an opening period.
                if((timeSelected && !isASAP) || OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")){

                    Date timeDate = OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().get(timeColIdx).getDateObj();
                    DeliveryInfoActivity.selectedDate = timeDate;
                    // Copied into a final local so the callback below can read it.
                    final Boolean tempIsASAP = isASAP;

                    checkGeoInfo(success -> {
                        if(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")){
                            mDialog.setMessage("Checking for available drivers...");
                            getDoorDashEstimate(tempIsASAP, estimated -> {
                                if(estimated){
                                    Boolean eligible = checkDateObjForEligibility(DeliveryInfoActivity.selectedDate);
                                    if(eligible) {
                                        btn_confirm_time_submit.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);
                                        btn_confirm_time_submit.setEnabled(true);
                                    }else{
                                        btn_confirm_time_submit.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                                        btn_confirm_time_submit.setEnabled(false);
                                        errorStr = "store_time";
                                        handleDoorDashError();
                                    }
                                }else{
                                    handleDoorDashError();
                                }
                            });
                        }
                    });
                }

                // Runs straight away, without waiting for the checks above, and for non-"doordash"
                // types sets selectedDate again from the saved positions.
                final String asapButtonText = setAsapButtonText();

                if(asapButtonText != null && !asapButtonText.equals("null") && !asapButtonText.equals("")) {
                    btn_asap_time.setText(asapButtonText);
                    btn_asap_time.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // When this screen was reopened from checkout the flag is cleared and the user returns
        // there; otherwise the menu comes next, which itself goes to checkout when fromPayScreen
        // is set.
        btn_confirm_time_submit.setOnClickListener(v -> {

            if(!AccessUtility.checkInternetConnection(OrderTimeActivity.this)){

                AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
                dialog.setTitle("No Internet Connection");
                dialog.setMessage("Please verify you have an active internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog1, id) -> dialog1.cancel());
                final AlertDialog alert = dialog.create();
                alert.show(); //This line should be before the line below.
                alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(Color.BLACK);
            }else{
                if(SelectFoodActivity.sendBackToTime){
                    SelectFoodActivity.sendBackToTime = false;
                    launchSummaryPayActivity();
                }else{
                    launchMenuActivity();
                }
            }
        });

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Helpers.localNavigationBackgroundColor));
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Coming back to change the time from checkout also resets the positions on resume,
        // matching onCreate.
        if ( SelectFoodActivity.sendBackToTime ) {
            dayColIdx = 0;
            timeColIdx = 0;
        }
    }

    /**
     * Tapping X marks the banner as seen for the rest of the flow and closes it.
     */
    private void bannerClickListener(){
        relativeLayout_banner_cancel.setOnClickListener(view -> {
            OrderTypeActivity.urgentMsgBannerShown = true;
            Banner.getInstance().dismissBanner();
        });
    }

    /**
     * Binds the day and slot spinners to the static label arrays built by buildFutureCalendar; it
     * must run on the UI thread and only after those arrays are filled.
     */
    private void setupSpinners(){

        orderTimeListAdapter = new ArrayAdapter<>(OrderTimeActivity.this, R.layout.spinner_large_text, OrderTypeActivity.futureCalendarTimes);
        ArrayAdapter<String> orderTimeNameAdapter = new ArrayAdapter<>(OrderTimeActivity.this, R.layout.spinner_large_text, OrderTypeActivity.futureCalendarDays);

        orderTimeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderTimeNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        pickup_time_button.setAdapter(orderTimeListAdapter);
        pickup_time_button.setBackgroundColor(Color.TRANSPARENT);
        pickup_time_button.setVisibility(View.VISIBLE);

        pickup_day_button.setAdapter(orderTimeNameAdapter);
        pickup_day_button.setBackgroundColor(Color.TRANSPARENT);
        pickup_day_button.setVisibility(View.VISIBLE);

        pickup_time_button.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A "Select" entry only warns; its position is still stored in timeColIdx.
                String tempTime = OrderTypeActivity.futureCalendarTimes[position].toString();
                timeColIdx = position;

                if(tempTime.equals("Select")){
                    showAlert("Uh Oh", "Please select a pickup time.");
                }else{
                    timeSelected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        pickup_day_button.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Picking a day swaps in that day's slot labels and gives the slot spinner a new
                // adapter built from them; the day position is stored even for a "Select" entry.
                String tempDay = OrderTypeActivity.futureCalendarDays[position].toString();
                dayColIdx = position;

                // Spinner positions match futureCalendar indices because the day labels were built
                // from that list in order.
                ArrayList<PickupDay> availDays = OrderTypeActivity.futureCalendar;

                if( tempDay.equals("Select") ){
                    showAlert("Uh Oh", "Please select a pickup day.");
                }
                else{
                    PickupDay tempPickupDay = availDays.get(position);
                    ArrayList<OrderAvailTime> availTimes = tempPickupDay.getAvailableTimes();

                    OrderTypeActivity.futureCalendarTimes = getAvailTimeStr(availTimes).toArray(new String[0]);

                    orderTimeListAdapter = new ArrayAdapter<>(OrderTimeActivity.this, R.layout.spinner_large_text, OrderTypeActivity.futureCalendarTimes);

                    orderTimeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    pickup_time_button.setAdapter(orderTimeListAdapter);
                    timeSelected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }


    /**
     * Slot labels in the same order as the slots, so one spinner position indexes both lists.
     */
    private ArrayList<String> getAvailTimeStr(ArrayList<OrderAvailTime> availableTimes){

        ArrayList<String> timesStr = new ArrayList<>();

        for(OrderAvailTime time : availableTimes){
            timesStr.add(time.getStr());
        }

        return timesStr;
    }

    /**
     * Builds one PickupDay per opening period that yields at least one slot, starting from
     * startDate or from now. Periods are [open, close] pairs from the hour set; slots begin at the
     * earliest possible time (rounded start plus prep, delivery and cart buffers) and step by 5
     * minutes for pickup or by the window width for delivery. utcCal is scratch space for all the
     * arithmetic, so each step sets its time before adding.
     */
    private ArrayList<PickupDay> setAvailableTimes(Calendar utcCal, Boolean isDelivery, Date startDate){

        Date currentDate;

        if(startDate == null){
            currentDate = new Date();
        }else {
            currentDate = startDate;
        }

        ArrayList<PickupDay> returnDays = new ArrayList<>();

        // These display formats carry no zone, so they use the device time zone.
        SimpleDateFormat dateno_dayCode = new SimpleDateFormat("E, MMM d", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.US);
        HoursSet hs = OrderTypeActivity.selectedOrderType.getHourSet();
        String storeTZAbbrev = hs.getTimeZoneAbb();
        String storeTimeZone = storeTZAbbrev;

        // A non-empty abbreviation is turned into a zone ID by Helpers; otherwise the raw value
        // goes to the calendar below.
        if ( storeTZAbbrev != null && ! storeTZAbbrev.equals("null") && ! storeTZAbbrev.equals("") ) {
            storeTimeZone = Helpers.getStoreTimeZone(storeTZAbbrev);
        }

        String deviceTZAbbrev = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);

        // Called on a background thread from buildFutureCalendar, so the mismatch warning is
        // posted to the UI thread.
        if ( storeTZAbbrev != null && ! storeTZAbbrev.equals(deviceTZAbbrev) ) {

            runOnUiThread(() -> {
                String msg = "Your local time zone doesn't match the store's time zone: (" + storeTZAbbrev + ").";
                showAlert("Uh Oh", msg);
            });
        }

        // Store-zone calendar used only to find a slot's weekday for the lockout-day rule.
        Calendar currCal = Calendar.getInstance (TimeZone.getTimeZone(storeTimeZone));

        // Formats timestamps in UTC as "yyyy-MM-dd HH:mm:ss", the form in which avoid times are
        // parsed and matched.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String prepTimeStr = OrderTypeActivity.currLocation.getPrepTime();

        Integer prepTime = 0;

        if (prepTimeStr != null && ! prepTimeStr.equals("null") && ! prepTimeStr.equals("")) {
            prepTime = Integer.parseInt(prepTimeStr);
        }

        if ( minutesPastClose == null ) {
            minutesPastClose = prepTime;
        }

        // For "doordash" the start already is the estimate time, so no prep time is added on top.
        if( OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash") ){
            prepTime = 0;
        }

        String additionalDeliveryTimeStr = OrderTypeActivity.currLocation.getAdditionalDeliveryTime();

        String jsonDeliveryCount = OrderTypeActivity.currLocation.getDeliveryCap();
        String jsonDeliveryRange = OrderTypeActivity.currLocation.getDeliveryRangeWidth();
        Integer additionalDeliveryTime = 0;
        // Delivery defaults are at most 3 avoid times inside a window before it is skipped and
        // 60-minute windows; the location's values replace both when set.
        int maxAvoid = 3;
        int intervalMinutes = 60;
        List<List<Date>> timeArray = OrderTypeActivity.selectedOrderType.getHourSet().getTimePeriods();

        if ( isDelivery ) {

            // The zone's average delivery time is read only while no delivery time has been set
            // yet.
            if ( DeliveryInfoActivity.deliveryTime == 0 ) {
                if ( ! Helpers.deliveryZone.isEmpty() ) {
                    String deliveryTimeStr = (String) Helpers.deliveryZone.get("AvgDeliveryTime");
                    if ( deliveryTimeStr != null && ! deliveryTimeStr.equals("null") && ! deliveryTimeStr.equals("") )
                        DeliveryInfoActivity.deliveryTime = Integer.valueOf(deliveryTimeStr);
                }
            }

            if(additionalDeliveryTimeStr != null && !additionalDeliveryTimeStr.equals("") && !additionalDeliveryTimeStr.equals("null")){
                additionalDeliveryTime = Integer.parseInt(additionalDeliveryTimeStr);
            }

            if(jsonDeliveryCount != null && !jsonDeliveryCount.equals("") && !jsonDeliveryCount.equals("null")){
                maxAvoid = Integer.parseInt(jsonDeliveryCount);
            }

            if(jsonDeliveryRange != null && !jsonDeliveryRange.equals("") && !jsonDeliveryRange.equals("null")){
                intervalMinutes = Integer.parseInt(jsonDeliveryRange);
            }
        }

        // Delivery lead time adds travel and extra time to prep, e.g. prep 20 plus delivery 30
        // plus additional 10 gives 60 minutes.
        if ( isDelivery ) {
            prepTime += (DeliveryInfoActivity.deliveryTime + additionalDeliveryTime);
        }

        // Finds the first period, in list order, that contains the start (open inclusive, close
        // exclusive) or opens after it. If none qualifies the list stays empty and no days are
        // returned.
        List<Date> firstMatchingTime = new ArrayList<>();

        for( List<Date> timePairs : timeArray ) {

            if( (currentDate.after(timePairs.get(0)) || currentDate.equals(timePairs.get(0))) && currentDate.before(timePairs.get(1)) ){
                firstMatchingTime = timePairs;
                break;
            }
            else if( currentDate.before(timePairs.get(0)) ){
                firstMatchingTime = timePairs;
                break;
            }
        }

        if( firstMatchingTime.size() > 0 ){

            // Periods before startPos are skipped in the loop below.
            int startPos = timeArray.indexOf(firstMatchingTime);

            Date firstOpenTime;

            // Before opening, the earliest time is the opening itself, with no rounding.
            if( currentDate.before(firstMatchingTime.get(0)) ) {
                firstOpenTime = firstMatchingTime.get(0);
            }else {

                // For "doordash" the estimate time is used exactly as returned.
                if ( OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash") ) {
                    utcCal.setTime(currentDate);
                    firstOpenTime = utcCal.getTime();
                }else {
                    // Round up to the next 5-minute mark
                    utcCal.setTime(currentDate);
                    // A time already on a 5-minute mark moves a full 5 minutes: 10:12 becomes
                    // 10:15, while 10:15 becomes 10:20.
                    int currMinutes = utcCal.get(Calendar.MINUTE);
                    int remainder = currMinutes % 5;

                    if (remainder > 0) {
                        int minutesToAdd = 5 - remainder;
                        utcCal.add(Calendar.MINUTE, minutesToAdd);
                    } else {
                        utcCal.add(Calendar.MINUTE, 5);
                    }
                    firstOpenTime = utcCal.getTime();
                }
            }

            utcCal.setTime(firstOpenTime);

            // Seconds are trimmed so slots land on whole minutes, e.g. 10:15:42 becomes 10:15:00.
            int currSeconds = utcCal.get(Calendar.SECOND);
            if ( currSeconds > 0 ) {
                utcCal.setTime(firstOpenTime);
                utcCal.add(Calendar.SECOND, 0 - currSeconds);
                firstOpenTime = utcCal.getTime();
            }

            utcCal.setTime(firstOpenTime);

            // Adding prep gives the earliest slot, e.g. 10:15 plus 20 minutes is 10:35.
            utcCal.add(Calendar.MINUTE, prepTime);

            Date firstPossiblePickupTime = utcCal.getTime();

            // Large carts add lead time: each whole multiple of dlrLO in the total adds
            // dlrLO_timeBuff minutes. With dlrLO 5000, a total of 12000 and a buffer of 10, 12000
            // / 5000 = 2.4 truncates to 2, giving 20 extra minutes. The buffer is recalculated
            // only when the total exceeds dlrLO.
            if ( AppApplication.finalOrderArray.size() > 0 && dlrLO > 0 && dlrLO_timeBuff > 0 ) {

                Double roughTotal = calculateRoughTotal(AppApplication.finalOrderArray);

                if ( roughTotal > dlrLO ) {

                    dlrLO_currBuffer = (int) (((long) (roughTotal / dlrLO)) * dlrLO_timeBuff);

                    utcCal.setTime(firstPossiblePickupTime);
                    utcCal.add(Calendar.MINUTE, dlrLO_currBuffer);

                    Date adjustedTime = utcCal.getTime();

                    if ( adjustedTime.after(firstPossiblePickupTime) ) {
                        firstPossiblePickupTime = adjustedTime;
                    }
                }
            }

            // Each period from startPos onward becomes at most one PickupDay.
            for( int i=0; i < timeArray.size(); i++){

                List<Date> currPeriod = timeArray.get(i);

                if( i >= startPos ){

                    // Slots may start up to one second past close; cutOffTime, minutesPastClose
                    // later, applies only while isLastDate is set.
                    utcCal.setTime(currPeriod.get(1));
                    utcCal.add(Calendar.SECOND, 1);
                    Date lastPossiblePickupTime = utcCal.getTime();

                    utcCal.setTime(lastPossiblePickupTime);
                    utcCal.add(Calendar.MINUTE, minutesPastClose);
                    Date cutOffTime = utcCal.getTime();

                    // isLastDate lets the first slot added in a period use cutOffTime; it is
                    // cleared as soon as any slot is added.
                    Date currPickupTime = firstPossiblePickupTime;
                    boolean isLastDate = true;

                    // A later period that opens after the earliest time starts at its own opening
                    // plus prep and loses the past-close allowance; one that opens earlier keeps
                    // the computed earliest time.
                    if ( i != startPos ) {

                        if ( currPeriod.get(0).after(firstPossiblePickupTime) ) {

                            utcCal.setTime(currPeriod.get(0));
                            utcCal.add(Calendar.MINUTE, prepTime);
                            currPickupTime = utcCal.getTime();
                            isLastDate = false;
                        }
                    }

                    // A lockout day keeps only periods whose first slot falls on that weekday in
                    // the store zone, compared as a lowercase English day name such as "monday".
                    if ( ! Helpers.maxLockoutPeriod.getLockOutDay().equals("") ) {

                        currCal.setTime(currPickupTime);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7, and the weekday names array
                        // uses the same indices, so the -1 and +1 cancel.
                        int weekDay = currCal.get(Calendar.DAY_OF_WEEK) - 1;

                        String[] daysForWeek = dayFormat.getDateFormatSymbols().getWeekdays();
                        String storeDayName = daysForWeek[weekDay+1].toLowerCase();

                        if ( ! storeDayName.equals(Helpers.maxLockoutPeriod.getLockOutDay()) ) {
                            continue;
                        }
                    }

                    // A lockout duration pushes every slot to at least the earliest time plus that
                    // many minutes, e.g. 10:35 plus 120 gives 12:35.
                    if ( Helpers.maxLockoutPeriod.getTotalMinutes() > 0D ) {

                        Integer maxLockoutTime = Helpers.maxLockoutPeriod.getTotalMinutes().intValue();

                        utcCal.setTime(firstPossiblePickupTime);
                        utcCal.add(Calendar.MINUTE, maxLockoutTime);
                        Date offsetDate = utcCal.getTime();

                        if ( currPickupTime.before(offsetDate) ) {
                            currPickupTime = offsetDate;
                        }
                    }

                    PickupDay whichDay = new PickupDay();

                    whichDay.setOpenTime(currPeriod.get(0));
                    whichDay.setCloseTime(currPeriod.get(1));

                    // The day label comes from the period's opening time.
                    String dayDesc = dateno_dayCode.format(currPeriod.get(0));
                    whichDay.setDayDesc(dayDesc);

                    ArrayList<OrderAvailTime> availTimeArray = new ArrayList<>();

                    // Each pass adds a slot or moves the time forward by 5 minutes or by one
                    // window, so the loop ends once the time passes close, or cutOffTime before
                    // the period's first slot.
                    while( currPickupTime.before(lastPossiblePickupTime) || (isLastDate && currPickupTime.before(cutOffTime)) ) {

                        OrderAvailTime currInterval = new OrderAvailTime();

                        String tempEarliestAvailDate = dateFormat.format(currPickupTime);

                        // Delivery slots are windows that start at the current time and last
                        // intervalMinutes, with the midpoint stored as the slot time. With 60
                        // minutes and a 17:00 start, the label reads "5:00 - 6:00 PM", the slot
                        // time is 17:30 and the next window starts at 18:00.
                        if(isDelivery){

                            utcCal.setTime(currPickupTime);
                            utcCal.add(Calendar.MINUTE, 0);
                            Date rangeStartDate = utcCal.getTime();

                            utcCal.setTime(currPickupTime);
                            utcCal.add(Calendar.MINUTE, intervalMinutes /2);
                            Date checkDate = utcCal.getTime();

                            utcCal.setTime(currPickupTime);
                            utcCal.add(Calendar.MINUTE, intervalMinutes);
                            Date endDate = utcCal.getTime();

                            ArrayList<String> avoidTimesInRange = new ArrayList<>();

                            // An avoid time counts when it lies strictly inside the window, after
                            // its start and before its end; strings that fail to parse are
                            // skipped.
                            for(int ii=0;ii<OrderTypeActivity.currLocation.getAvoidTimes().size();ii++){

                                String currAvoidTimeStr = OrderTypeActivity.currLocation.getAvoidTimes().get(ii);
                                Date avoidDate = null;

                                try {

                                    avoidDate = dateFormat.parse(currAvoidTimeStr);

                                    if(avoidDate != null){

                                        boolean avoidIsBefore = avoidDate.before(endDate);
                                        boolean avoidIsAfter = avoidDate.after(rangeStartDate);

                                        if(avoidIsBefore && avoidIsAfter){
                                            avoidTimesInRange.add(currAvoidTimeStr);
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A window holding maxAvoid or more avoid times is skipped by moving
                            // its start 5 minutes later, so the following windows shift by the
                            // same amount.
                            if(avoidTimesInRange.size() >= maxAvoid){
                                utcCal.setTime(currPickupTime);
                                utcCal.add(Calendar.MINUTE, 5);
                                currPickupTime = utcCal.getTime();
                                continue;
                            }

                            // Stops once the midpoint passes close, or passes cutOffTime for the
                            // period's first window.
                            if ( (!isLastDate && checkDate.after(lastPossiblePickupTime)) || checkDate.after(cutOffTime) ) {
                                break;
                            }

                            SimpleDateFormat timeFormatIntervals = new SimpleDateFormat("h:mm", Locale.US);
                            SimpleDateFormat timeFormatIntervalsET = new SimpleDateFormat("h:mm a", Locale.US);

                            currInterval.setStr(timeFormatIntervals.format(rangeStartDate.getTime()) + " - " + timeFormatIntervalsET.format(endDate.getTime()));
                            currInterval.setDateObj(checkDate);

                            utcCal.setTime(rangeStartDate);
                            utcCal.add(Calendar.MINUTE, intervalMinutes);
                            currPickupTime = utcCal.getTime();
                        }else{

                            // A pickup slot whose UTC timestamp string exactly matches an avoid
                            // time is skipped by moving 5 minutes on.
                            if(OrderTypeActivity.currLocation.getAvoidTimes().contains(tempEarliestAvailDate)){
                                utcCal.setTime(currPickupTime);
                                utcCal.add(Calendar.MINUTE, 5);
                                currPickupTime = utcCal.getTime();
                                continue;
                            }

                            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
                            currInterval.setStr(timeFormat.format(currPickupTime));
                            currInterval.setDateObj(currPickupTime);

                            utcCal.setTime(currPickupTime);
                            utcCal.add(Calendar.MINUTE, 5);
                            currPickupTime = utcCal.getTime();
                        }

                        availTimeArray.add(currInterval);
                        isLastDate = false;
                    }

                    // Periods that produced no slots are dropped, so day positions need not match
                    // period positions.
                    if ( availTimeArray.size() > 0 ) {
                        whichDay.setAvailableTimes(availTimeArray);
                        returnDays.add(whichDay);
                    }
                }
            }
        }

        return returnDays;
    }

    /**
     * Adds each item's price_per_unit, when positive, and the prices of its selected modifiers,
     * including one level of sub-modifiers. A selected modifier in a quantity set with quantity
     * above 1 adds price times quantity; otherwise, with price levels and quantity above 0, the
     * level at index quantity; otherwise its unit price. Example: an item at 899 with a
     * quantity-set modifier at 150 times 2 gives 1199.
     */
    public static Double calculateRoughTotal(ArrayList<ArrayList<CustomObjects.MenuItem>> finalOrderArray) {

        Double returnVal = 0d;

        for ( int p=0; p < finalOrderArray.size(); p++ ) {

            ArrayList<CustomObjects.MenuItem> catItems = finalOrderArray.get(p);

            for ( int i=0; i < catItems.size(); i++ ) {

                CustomObjects.MenuItem whichMI = catItems.get(i);
                ArrayList<OptionSet> whichOptions_sets = whichMI.getOption_sets();

                Double centsPrice = whichMI.getPrice_per_unit();

                if ( centsPrice > 0 ) {
                    returnVal += centsPrice;
                }

                for ( int ii=0; ii < whichOptions_sets.size(); ii++ ) {

                    OptionSet whichOptSet = whichOptions_sets.get(ii);
                    ArrayList<Modifier> whichMods = whichOptSet.getModifier_group().getModifiers();

                    for ( int j=0; j < whichMods.size(); j++ ) {

                        Modifier whichMod = whichMods.get(j);

                        if ( whichMod.getSelected() ) {

                            if ( whichOptSet.getIsQuant() && whichMod.getQuantity() > 1 ) {
                                returnVal += ( whichMod.getPrice_per_unit() * whichMod.getQuantity() );
                            }
                            else if ( whichMod.getHasPriceLevels() && whichMod.getQuantity() > 0 ) {

                                // The modifier's quantity doubles as the index into its price
                                // levels.
                                PriceLevel whichPriceLev = whichMod.getPrice_levels().get(whichMod.getQuantity());

                                returnVal += whichPriceLev.getPrice_per_unit();
                            }
                            else {
                                returnVal += whichMod.getPrice_per_unit();
                            }

                            // Sub-modifiers follow the same three rules, and are read only under a
                            // selected parent modifier.
                            if ( whichMod.getHasSubOptionSets() ) {

                                ArrayList<OptionSet> whichSubModOptionSets = whichMod.getOption_sets();

                                for ( int k = 0; k < whichSubModOptionSets.size(); k++ ) {

                                    OptionSet whichSubModOptSet = whichSubModOptionSets.get(k);
                                    ArrayList<Modifier> whichSubMods = whichSubModOptSet.getModifier_group().getModifiers();

                                    for ( int m=0; m < whichSubMods.size(); m++ ) {

                                        Modifier whichSubMod = whichSubMods.get(m);

                                        if ( whichSubMod.getSelected() ) {

                                            if ( whichSubModOptSet.getIsQuant() && whichSubMod.getQuantity() > 1 ) {
                                                returnVal += ( whichSubMod.getPrice_per_unit() * whichSubMod.getQuantity() );
                                            }
                                            else if ( whichSubMod.getHasPriceLevels() && whichSubMod.getQuantity() > 0 ) {

                                                PriceLevel whichSubModPriceLev = whichSubMod.getPrice_levels().get(whichSubMod.getQuantity());

                                                returnVal += whichSubModPriceLev.getPrice_per_unit();
                                            }
                                            else {
                                                returnVal += whichSubMod.getPrice_per_unit();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return returnVal;
    }

    /**
     * Asks the estimate endpoint for a delivery time and reports the result through callback. On
     * success, selectedDate holds the rounded estimate, and for ASAP also asapDoorDashDate, which
     * buildFutureCalendar uses as its start. On failure, errorStr holds the first field named in
     * field_errors, or is empty when none is named.
     */
    private void getDoorDashEstimate(Boolean isASAP, final BoolCallback callback){

        // Clearing errorStr first means a failure that names no field falls to the generic
        // message.
        showDialog();
        errorStr = "";
        String url = "https://api.ordering.example/doordash/estimate?locationId=" + OrderTypeActivity.currLocation.getNtwkid();

        JSONObject estimateJObjIn = new JSONObject();
        JSONObject pickupAddressObj = new JSONObject();
        JSONObject dropoffAddressObj = new JSONObject();

        try {

            String addressStr = OrderTypeActivity.currLocation.getAddress();
            String cityStr = OrderTypeActivity.currLocation.getCity();
            String stateStr = OrderTypeActivity.currLocation.getState();
            String zipStr  = OrderTypeActivity.currLocation.getZip();

            // Each non-empty override from checkGeoInfo replaces that part of the location's
            // address in the pickup address.
            String overrideStr = (String) storeAddressOverrideDict.getOrDefault("address", "");
            if ( ! Objects.equals(overrideStr, "") )
                addressStr = (String) storeAddressOverrideDict.get("address");

            overrideStr = (String) storeAddressOverrideDict.getOrDefault("city", "");
            if ( ! Objects.equals(overrideStr, "") )
                cityStr = (String) storeAddressOverrideDict.get("city");

            overrideStr = (String) storeAddressOverrideDict.getOrDefault("state", "");
            if ( ! Objects.equals(overrideStr, "") )
                stateStr = (String) storeAddressOverrideDict.get("state");

            overrideStr = (String) storeAddressOverrideDict.getOrDefault("zip", "");
            if ( ! Objects.equals(overrideStr, "") )
                zipStr = (String) storeAddressOverrideDict.get("zip");

            pickupAddressObj.put("street", addressStr);
            pickupAddressObj.put("city", cityStr);
            pickupAddressObj.put("state", stateStr);
            pickupAddressObj.put("zip_code", zipStr);

            dropoffAddressObj.put("street", (String) DeliveryInfoActivity.currAddress.get("address"));
            dropoffAddressObj.put("city", (String) DeliveryInfoActivity.currAddress.get("city"));
            dropoffAddressObj.put("state", (String) DeliveryInfoActivity.currAddress.get("state"));
            dropoffAddressObj.put("zip_code", (String) DeliveryInfoActivity.currAddress.get("zip"));

            // The unit is sent only when present and not "null".
            String temp = (String) DeliveryInfoActivity.currAddress.get("unit");
            if ( temp != null && ! temp.equals("null") && ! temp.equals("") )
                dropoffAddressObj.put("unit", temp);

            estimateJObjIn.put("pickup_address", pickupAddressObj);
            estimateJObjIn.put("dropoff_address", dropoffAddressObj);

            // The cart total is sent as order_value; an empty cart sends "1999" instead.
            Double cartTotal = calculateRoughTotal(AppApplication.finalOrderArray);

            if ( cartTotal > 0D )
                estimateJObjIn.put("order_value", cartTotal.toString());
            else
                estimateJObjIn.put("order_value","1999");

            // ASAP requests use the current time plus the prep time as pickup_time. Otherwise the
            // chosen slot is sent as delivery_time.
            Date useThisDate = new Date();

            if ( ! isASAP )
                useThisDate = DeliveryInfoActivity.selectedDate;

            String prepTimeStr = OrderTypeActivity.currLocation.getPrepTime();

            // ASAP lead time is the prep time plus the cart buffer from setAvailableTimes, e.g. 20
            // plus 10 gives a pickup_time 30 minutes from now.
            int tempPrepTime = Integer.parseInt(prepTimeStr);

            if ( dlrLO_currBuffer > 0 )
                tempPrepTime += dlrLO_currBuffer;

            Calendar utcCal = Calendar.getInstance();
            utcCal.setTime(useThisDate);
            Date doordashDate = utcCal.getTime();

            if ( isASAP ) {

                double addThisSeconds = (double) tempPrepTime * 60;
                utcCal.add(Calendar.SECOND, (int) addThisSeconds);

                estimateJObjIn.put("pickup_time", ISO8601Utils.format(utcCal.getTime()));
            }
            else {
                estimateJObjIn.put("delivery_time", ISO8601Utils.format(doordashDate));
            }

            estimateJObjIn.put("external_business_name", "Example Restaurant");
            estimateJObjIn.put("external_store_id", OrderTypeActivity.currLocation.getNtwkid());

            // The callback runs when the response arrives and hides the dialog before parsing; a
            // response that is not valid JSON reports failure with errorStr still empty.
            WebServiceCalls.jsonCallToAPI(url, "POST", estimateJObjIn, response -> {

                hideDialog();

                try {
                    jObject = new JSONObject(response);
                    final boolean success = jObject.getBoolean("_success");

                    if ( success ) {

                        // The data's delivery_time, when present, is rounded and stored as
                        // selectedDate; the ASAP copy is a clone, so later changes to selectedDate
                        // leave it alone.
                        JSONObject innerSuccessObj = new JSONObject(jObject.getString("_data"));
                        HashMap<String, Object> successObj = Helpers.breakJsonObject(innerSuccessObj);
                        final String doordashDeliveryTime = (String) successObj.get("delivery_time");
                        if ( doordashDeliveryTime != null && ! doordashDeliveryTime.equals("null") && ! doordashDeliveryTime.equals("") ) {
                            DeliveryInfoActivity.selectedDate = convertEstimateToUserTime(doordashDeliveryTime);
                        }

                        if(isASAP)
                            asapDoorDashDate = (Date) DeliveryInfoActivity.selectedDate.clone();

                        callback.onReturn(true);
                    }
                    else {

                        // Only the first entry of field_errors is read, and its field name becomes
                        // errorStr, e.g. "dropoff_address".
                        final JSONObject failJsonObj = new JSONObject(jObject.getString("_error"));
                        final HashMap<String, Object> failObj = Helpers.breakJsonObject(failJsonObj);

                        if ( failObj.containsKey("field_errors") ) {

                            ArrayList<HashMap<String, Object>> innerKV = (ArrayList<HashMap<String, Object>>) failObj.get("field_errors");

                            if ( innerKV != null && innerKV.size() > 0 ) {

                                HashMap<String, Object> deeperKV = innerKV.get(0);

                                if ( deeperKV.get("field") != null )
                                    errorStr = (String) deeperKV.get("field");
                            }
                        }

                        callback.onReturn(false);
                    }
                } catch (JSONException e) {
                    callback.onReturn(false);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the ISO 8601 estimate, rounds a time not on a 5-minute mark up to the next one and
     * trims its seconds, then stores a device-zone label in estimateStr. For example 18:07:30
     * becomes 18:10:00, while 18:10:30 is kept as is. If parsing fails, the time of this call is
     * returned and estimateStr is not updated.
     */
    private Date convertEstimateToUserTime(String doordashDeliveryTime){

        Date doordashDate = new Date();
        Calendar utcCalendar = Calendar.getInstance();
        utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat phoneFormat = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a", Locale.US);
        // The label is formatted in the device's current zone.
        phoneFormat.setTimeZone(TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID()));

        try {

            doordashDate = ISO8601Utils.parse(doordashDeliveryTime, new ParsePosition( 0 ));
            utcCalendar.setTime(doordashDate);

            int remainder = utcCalendar.get(Calendar.MINUTE) % 5;

            if(remainder != 0){
                utcCalendar.setTime(doordashDate);
                int minutesToAdd = 5 - remainder;
                utcCalendar.add(Calendar.MINUTE, minutesToAdd);
                doordashDate = utcCalendar.getTime();
                int currSeconds = utcCalendar.get(Calendar.SECOND);
                if ( currSeconds > 0 ) {
                    utcCalendar.setTime(doordashDate);
                    utcCalendar.add(Calendar.SECOND, 0 - currSeconds);
                    doordashDate = utcCalendar.getTime();
                }
            }

            estimateStr = phoneFormat.format(doordashDate.getTime());
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return doordashDate;
    }

    /**
     * Rebuilds OrderTypeActivity.futureCalendar and the day and slot label arrays, then sets up
     * the spinners and labels on the UI thread. It is called on a background thread from onCreate
     * and on the UI thread from the future-time button.
     */
    private void buildFutureCalendar(){

        runOnUiThread(() -> mDialog.setMessage("Calculating times..."));
        showDialog();

        final Date firstOpenAvailableTimeDate = new Date();
        Boolean isDelivery = false;

        // Delivery types build windows; "doordash" starts from the ASAP estimate instead of now.
        if ( OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery") || OrderTypeActivity.selectedOrderType.getDelivery() ) {
            isDelivery = true;
        }else if(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")){
            firstOpenAvailableTimeDate.setTime(asapDoorDashDate.getTime());
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // The shared list is emptied and then replaced by the new list from setAvailableTimes.
        OrderTypeActivity.futureCalendar.clear();
        OrderTypeActivity.futureCalendar = setAvailableTimes(calendar, isDelivery, firstOpenAvailableTimeDate);

        if(OrderTypeActivity.futureCalendar.size() > 0) {

            String[] futureCalendarDays = new String[OrderTypeActivity.futureCalendar.size()];
            OrderTypeActivity.futureCalendarTimes = new String[OrderTypeActivity.futureCalendar.get(0).getAvailableTimes().size()];

            int i = 0;
            for (PickupDay temp : OrderTypeActivity.futureCalendar) {
                futureCalendarDays[i] = temp.getDayDesc();
                i++;
            }

            // The saved positions choose the default selectedDate; "doordash" keeps the estimate
            // instead.
            Date timeDate = OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().get(timeColIdx).getDateObj();

            if(!OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")){
                if(timeDate != null)
                    DeliveryInfoActivity.selectedDate = timeDate;
            }

            OrderTypeActivity.futureCalendarDays = futureCalendarDays;

            // A type that allows only ASAP cannot go on when Helpers reports a future order, so
            // the user is sent home after the alert and the spinners are never set up.
            if(!OrderTypeActivity.selectedOrderType.getAllowsFuture() && Helpers.isFutureOrder()){
                hideDialog();
                runOnUiThread(() -> {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
                    dialog.setTitle("Oh No!");
                    dialog.setMessage("It looks like there are no available times left for today." + " We're going to send you back to the home screen now...")
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog1, id) -> {
                                dialog1.cancel();
                                clearDataGoBack();
                            });
                    final AlertDialog alert = dialog.create();
                    alert.show(); //This line should be before the line below.
                    alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(Color.BLACK);
                });
                return;
            }

            // The label array was sized to the first day's slot count, so toArray fills it in
            // place with the first day's slot labels.
            OrderTypeActivity.futureCalendarTimes = getAvailTimeStr(OrderTypeActivity.futureCalendar.get(0).getAvailableTimes()).toArray(OrderTypeActivity.futureCalendarTimes);
        }

        // Spinner setup and setTitles touch views, so they run on the UI thread; setTitles hides
        // the dialog again once its location check reports back.
        runOnUiThread(() -> {
            setupSpinners();
            setTitles();
        });

        hideDialog();
    }

    /**
     * Builds the ASAP button text from the saved positions, resetting either to 0 when it no
     * longer fits its list, e.g. dayColIdx 4 with three days becomes 0. It also sets selectedDate
     * for non-"doordash" types. With no days at all it shows an error alert that leads back to
     * order types, and returns that message.
     */
    private String setAsapButtonText(){
        String dateAvailText = "";

        if(OrderTypeActivity.futureCalendar.size() > 0) {

            if(dayColIdx >= OrderTypeActivity.futureCalendar.size()){
                dayColIdx = 0;
            }

            if(timeColIdx >= OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().size()){
                timeColIdx = 0;
            }

            Date timeDate = OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().get(timeColIdx).getDateObj();

            if(timeDate != null) {

                if(!OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")) {
                    DeliveryInfoActivity.selectedDate = timeDate;
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM d", Locale.US);

                // Delivery shows the day plus the window label, "doordash" shows the estimate held
                // in selectedDate, and other types show the slot's date and time.
                if(OrderTypeActivity.selectedOrderType.getOrderType().equals("delivery")){
                    dateFormat.applyPattern("E, MMM d");
                    String dayStr = dateFormat.format(timeDate);
                    dateAvailText = dayStr + " " + OrderTypeActivity.futureCalendar.get(dayColIdx).getAvailableTimes().get(timeColIdx).getStr();
                }else if(OrderTypeActivity.selectedOrderType.getOrderType().equals("doordash")){
                    dateFormat.applyPattern("E, MMM d h:mm a");
                    dateAvailText = dateFormat.format(DeliveryInfoActivity.selectedDate);
                }else{
                    dateFormat.applyPattern("E, MMM d h:mm a");
                    dateAvailText = dateFormat.format(timeDate);
                }

                // The first slot of the first day is the one labeled ASAP.
                if(dayColIdx == 0 && timeColIdx == 0){
                    dateAvailText += " (ASAP)";
                }
            }
        }else{

            dateAvailText = "Something went wrong. Please select another order type.";

            // When the cart has items and a lockout or a return from checkout applies, the cart
            // and lockout are cleared, since those items cannot be ordered on this schedule.
            if ( AppApplication.finalOrderArray.size() > 0
                    && ( Helpers.maxLockoutPeriod.getTotalMinutes() > 0D || ! Helpers.maxLockoutPeriod.getLockOutDay().equals("") || SelectFoodActivity.sendBackToTime ) ) {

                dateAvailText = "There are items in your cart which are not allowed by the " + OrderTypeActivity.selectedOrderType.getDispName() + " schedule; your cart will need to be emptied. We apologize for this inconvenience.";
                AppApplication.finalOrderArray.clear();
                Helpers.maxLockoutPeriod = new LockOutPeriod();
                SelectFoodActivity.sendBackToTime = false;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
            dialog.setTitle("Oops");
            dialog.setMessage(dateAvailText)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog1, id) -> {
                        dialog1.cancel();
                        launchOrderTypeActivity();
                    });
            final AlertDialog alert = dialog.create();
            alert.show(); //This line should be before the line below.
            alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.BLACK);
        }

        orderTimeText = dateAvailText;

        return dateAvailText;
    }

    /**
     * Maps selectedDate to pickup address overrides through Helpers.getHsMappingGeoInfo and
     * replaces storeAddressOverrideDict with the non-empty values. When an earlier non-empty value
     * differs from a new one, an alert names the new location before the callback runs. The
     * callback always receives true; it runs at once unless that alert is shown.
     */
    private void checkGeoInfo(final BoolCallback callback){

        ArrayList<HoursSet> hoursSets = new ArrayList<>();

        hoursSets.add(OrderTypeActivity.selectedOrderType.getHourSet());

        String prepTimeStr = OrderTypeActivity.currLocation.getPrepTime();

        // Defaults to 10 minutes here when the location has no prep time.
        int tempPrepTime = 10;

        if ( prepTimeStr != null && ! prepTimeStr.equals("null") && ! prepTimeStr.equals("") ) {
            tempPrepTime = Integer.parseInt(prepTimeStr);
        }

        if ( minutesPastClose == null ) {
            minutesPastClose = tempPrepTime;
        }

        HashMap<String, Object> tempHMapGeoInfo = Helpers.getHsMappingGeoInfo(hoursSets, DeliveryInfoActivity.selectedDate, minutesPastClose);

        if ( ! tempHMapGeoInfo.isEmpty() ) {

            boolean locationChanged = false;

            // Only keys present in both the old and new maps with non-empty values can count as a
            // change.
            if ( ! storeAddressOverrideDict.isEmpty() ) {
                for (HashMap.Entry<String, Object> entry : storeAddressOverrideDict.entrySet()) {
                    String key = entry.getKey();
                    String currValue = (String) entry.getValue();
                    String newValue = (String) tempHMapGeoInfo.get(key);

                    if ( currValue != null && ! currValue.equals("null") && ! currValue.equals("") && newValue != null && ! newValue.equals("null") && ! newValue.equals("") && ! currValue.equals(newValue) )
                        locationChanged = true;
                }
            }

            storeAddressOverrideDict.clear();

            for (HashMap.Entry<String, Object> entry : tempHMapGeoInfo.entrySet()) {
                String key = entry.getKey();
                String val = (String) entry.getValue();
                if ( val != null && ! val.equals("null") && ! val.equals("") )
                    storeAddressOverrideDict.put(key, val);
            }

            // Builds "locName - address city, state zip - " from whichever parts are present; city
            // and state follow only a street, state only a city, and the location's own name and
            // address are used when no overrides produce text.
            String currAddress = "";

            if ( storeAddressOverrideDict.containsKey("address") ) {

                String address, city, state, zip;
                address = (String) storeAddressOverrideDict.get("address");
                currAddress += address;

                if ( storeAddressOverrideDict.containsKey("city") ) {

                    city = (String) storeAddressOverrideDict.get("city");
                    currAddress += " " + city;

                    if ( storeAddressOverrideDict.containsKey("state") ) {

                        state = (String) storeAddressOverrideDict.get("state");
                        currAddress += ", " + state;
                    }
                }

                if ( storeAddressOverrideDict.containsKey("zip") ) {
                    zip  = (String) storeAddressOverrideDict.get("zip");
                    currAddress += " " + zip;
                }

                currAddress += " - ";
            }

            if ( storeAddressOverrideDict.containsKey("locName") ) {
                currAddress = (String) storeAddressOverrideDict.get("locName") + " - " + currAddress;
            }

            if ( currAddress.equals("") ) {

                String address, city, state, zip;
                address = OrderTypeActivity.currLocation.getAddress();
                city = OrderTypeActivity.currLocation.getCity();
                state = OrderTypeActivity.currLocation.getState();
                zip  = OrderTypeActivity.currLocation.getZip();
                currAddress = OrderTypeActivity.currLocation.getName() + " - " + address + " " + city + ", " + state + " " + zip;
            }

            if(locationChanged){
                AlertDialog alertDialog = new AlertDialog.Builder(OrderTimeActivity.this).create();
                alertDialog.setTitle("Oops");
                alertDialog.setMessage("The time you have selected is associated with a different address than the previously selected time. The selected time's location is: '" + currAddress + "'");
                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                        (dialog, which) -> {
                            dialog.dismiss();
                            callback.onReturn(true);
                        });
                alertDialog.show();
                alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
            }else {
                callback.onReturn(true);
            }
        }else{
            callback.onReturn(true);
        }
    }

    /**
     * Fills the order type and address labels when the caller left them empty, then checks the
     * pickup location for the selected time and sets the ASAP button text once that check reports
     * back.
     */
    private void setTitles(){

        if(order_type_str.equals("")) {
            order_type_str = OrderTypeActivity.selectedOrderType.getDispName();
        }

        if(address_str.equals("")) {
            switch(OrderTypeActivity.selectedOrderType.getOrderType()){
                case "delivery":
                case "doordash":
                    // Delivery types show the delivery address, curbside shows the vehicle, and
                    // custom types show one "value: input" line per mapping.
                    if ( ! DeliveryInfoActivity.currAddress.isEmpty() ) {
                        address_str = (String) DeliveryInfoActivity.currAddress.get("AddressStr");
                    }

                    break;
                case "curbside":
                    if ( ! DeliveryInfoActivity.currVehicle.isEmpty() ) {
                        address_str = (String) DeliveryInfoActivity.currVehicle.get("VehicleStr");
                    }
                    break;
                case "custom":
                    if ( OrderTypeActivity.selectedOrderType.getMappings().size() > 0 ) {

                        StringBuilder tempStr = new StringBuilder();

                        for (int i=0; i < OrderTypeActivity.selectedOrderType.getMappings().size(); i++ ) {

                            CotMapping currMapping = OrderTypeActivity.selectedOrderType.getMappings().get(i);
                            String key = currMapping.getValue();
                            String value = currMapping.getUserInput();
                            tempStr.append(key).append(": ").append(value).append("\n");
                        }

                        address_str = tempStr.toString();
                    }
                    break;
            }
        }

        // checkGeoInfo may show an alert, so it runs on the UI thread, and the button text is set
        // only inside its callback.
        runOnUiThread(() -> checkGeoInfo(success -> {

            String asapButtonText = setAsapButtonText();

            if(asapButtonText != null && !asapButtonText.equals("null") && !asapButtonText.equals("")) {
                btn_asap_time.setText(asapButtonText);
                btn_asap_time.setTextColor(getResources().getColor(R.color.black));
            }

            hideDialog();
        }));

        tV_order_type.setText(order_type_str);
        tV_address.setText(address_str);
    }

    /**
     * Shows an alert chosen by errorStr and, on OK, clears the address overrides and the
     * selection. With "store_time", types that allow future orders keep the user here and others
     * go to order types; every other error, or none named, goes to DeliveryInfoActivity.
     */
    private void handleDoorDashError(){

        Boolean backToOrderType = false;
        // When true the user stays on this screen after dismissing the alert
        Boolean clearAll = false;

        String alertMsg;

        if(!errorStr.equals("")) {

            switch (errorStr) {
                case "delivery_time":
                case "pickup_time":
                    alertMsg = "We weren't able to get an estimate from DoorDash using the provided information. It looks like there is no DoorDash service currently available at this time. If this problem continues, please contact us.";
                    break;
                case "pickup_address":
                    alertMsg = "We weren't able to get an estimate from DoorDash using the provided information. It looks like there may be a problem with the store address. Please contact us so that we can fix this for you.";
                    break;
                case "dropoff_address":
                    alertMsg = "We weren't able to get an estimate from DoorDash using the provided information. It looks like there may be a problem with the delivery address. Please check your delivery information and try again. If this problem continues, please contact us.";
                    break;
                case "store_time":
                    backToOrderType = true;
                    if(OrderTypeActivity.selectedOrderType.getAllowsFuture()){
                        alertMsg = "We cannot request a DoorDash delivery for the selected time because it is currently outside of the available store hours. Please select a different time and try again.";
                        backToOrderType = false;
                        clearAll = true;
                    }else{
                        alertMsg = "We cannot request a DoorDash delivery for the selected time because it is currently " +
                                "outside of the available store hours, and DoorDash orders are not eligible to be placed for the future at this location.";
                    }
                    System.out.println(errorStr);
                    break;
                default:
                    System.out.println(errorStr);
                    alertMsg = "We weren't able to get an estimate from DoorDash using the provided information. Please check your address information and try again. If this problem continues, please contact us.";
                    break;
            }
        }else {
            alertMsg = "We weren't able to get an estimate from DoorDash using the provided information. Please check your address information and try again. If this problem continues, please contact us.";
        }

        // Called from network callbacks, so the alert is posted to the UI thread.
        hideDialog();

        Boolean finalBackToOrderType = backToOrderType;
        Boolean finalClearAll = clearAll;
        runOnUiThread(() -> {

            AlertDialog.Builder dialog = new AlertDialog.Builder(OrderTimeActivity.this);
            dialog.setTitle("Oops");
            dialog.setMessage(alertMsg)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog1, id) -> {
                        dialog1.cancel();
                        storeAddressOverrideDict.clear();
                        timeColIdx = dayColIdx = 0;
                        timeSelected = false;

                        if(!finalClearAll){
                            if(finalBackToOrderType){
                                launchOrderTypeActivity();
                            }else {
                                launchScreenInBetweenActivity();
                            }
                        }
                    });
            final AlertDialog alert = dialog.create();
            alert.show(); //This line should be before the line below.
            alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.BLACK);

        });
    }

    /**
     * Reports whether the date lies within any opening period, with one second of slack at each
     * end: a close of 21:00:00 still accepts 21:00:00.900, and an opening of 11:00:00 accepts
     * 10:59:59.500. An empty list of periods gives false.
     */
    private Boolean checkDateObjForEligibility(Date checkDate){

        final Boolean[] eligible = {false};
        final List<List<Date>> timePeriods = OrderTypeActivity.selectedOrderType.getHourSet().getTimePeriods();

        for(List<Date> dates : timePeriods){

            long selectedDateMillis = checkDate.getTime();

            Date dateFrom = dates.get(0);
            Date dateTill = dates.get(1);

            long sDateFromMillis = dateFrom.getTime();
            long sDateTillMillis = dateTill.getTime();

            if(selectedDateMillis >= sDateFromMillis - 1000 && selectedDateMillis <= sDateTillMillis + 1000){
                eligible[0] = true;
            }
        }

        return eligible[0];
    }

    /**
     * Goes straight to checkout when this screen was opened from it.
     */
    private void launchMenuActivity() {

        if ( OrderTypeActivity.fromPayScreen ) {
            launchSummaryPayActivity();
            return;
        }

        Intent intent = new Intent(this, SelectFoodActivity.class);
        startActivity(intent);
    }

    /**
     * Clears the flag and finishes this screen so it is not left under checkout.
     */
    private void launchSummaryPayActivity() {

        OrderTypeActivity.fromPayScreen = false;

        finish();
        Intent intent = new Intent(OrderTimeActivity.this, Checkout_Activity.class);
        startActivity(intent);
    }

    private void launchOrderTypeActivity() {

        Intent intent = new Intent(this, OrderTypeActivity.class);
        startActivity(intent);
    }

    private void launchScreenInBetweenActivity() {

        Intent intent = new Intent(this, DeliveryInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Sends a first press of the hardware back key through onBackPressed; repeated presses get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        backButtonTapped();
    }

    /**
     * Back returns to checkout when this screen was opened from it. Otherwise it resets the saved
     * positions and goes to DeliveryInfoActivity for "delivery", "doordash", "curbside" and custom
     * types with mappings, or to order types for the rest.
     */
    private void backButtonTapped() {

        if ( ! OrderTypeActivity.fromPayScreen ) {

            final int ORDER_TYPE_CUSTOM = 0;
            final int ORDER_TYPE_VEHICLE = 1;
            final int ORDER_TYPE_SHIPPING = 2;
            final int ORDER_TYPE_DOORDASH = 3;
            int currOrderType = -1;

            //Setting these back to zero in order to use defaults when switching contexts
            dayColIdx = 0;
            timeColIdx = 0;
            origDayColIdx = 0;
            origTimeColIdx = 0;

            // Maps the type string to a local code; unknown types keep -1 and take the default
            // branch.
            switch(OrderTypeActivity.selectedOrderType.getOrderType()){
                case "delivery":
                    currOrderType = ORDER_TYPE_SHIPPING;
                    break;
                case "doordash":
                    currOrderType = ORDER_TYPE_DOORDASH;
                    break;
                case "curbside":
                    currOrderType = ORDER_TYPE_VEHICLE;
                    break;
                case "custom":
                    currOrderType = ORDER_TYPE_CUSTOM;
                    break;
            }

            switch(currOrderType){

                case ORDER_TYPE_CUSTOM:
                    if(OrderTypeActivity.selectedOrderType.getMappings().size()>0) {
                        launchScreenInBetweenActivity();
                    }else{
                        launchOrderTypeActivity();
                    }
                    break;

                case ORDER_TYPE_VEHICLE:
                case ORDER_TYPE_SHIPPING:
                case ORDER_TYPE_DOORDASH:
                    launchScreenInBetweenActivity();
                    break;
                default:
                    launchOrderTypeActivity();
                    break;
            }
        } else {
            launchSummaryPayActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();
        // The superclass handles the item first; the home (up) button is then treated as back and
        // reported as handled.
        boolean rv = super.onOptionsItemSelected(item);

        if (id == android.R.id.home) {
            backButtonTapped();
            rv = true;
        }

        return rv;
    }

    /**
     * Clears the shared order state before going home, and finishes this screen so it is not kept.
     */
    private void clearDataGoBack(){

        Helpers.resetGlobalVariables();

        Intent intent = new Intent(OrderTimeActivity.this, HomeMaps_Activity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Called from the UI thread, directly or through runOnUiThread, since it builds and shows a
     * dialog.
     */
    private void showAlert(String titleStr, String msgStr) {

        AlertDialog dialog = new AlertDialog.Builder(OrderTimeActivity.this).create();
        dialog.setTitle(titleStr);
        dialog.setMessage(msgStr);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog1, which) -> dialog1.dismiss());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    /**
     * Both helpers post to the UI thread so background work can call them; hiding rather than
     * dismissing keeps the dialog for reuse until onDestroy.
     */
    private void showDialog(){
        runOnUiThread(() -> mDialog.show());
    }

    private void hideDialog(){
        runOnUiThread(() -> mDialog.hide());
    }
}
