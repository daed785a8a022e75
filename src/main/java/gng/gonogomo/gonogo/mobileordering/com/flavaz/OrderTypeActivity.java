/*
 * Lets the user pick an order type for the current location and sends them to the matching next
 * screen, using static fields shared with the other checkout activities. onCreate checks that
 * currLocation is set, may show an urgent-message banner, and fills the list from currLocation's
 * available order types. A tap checks that the choice is compatible with the basket, stores it in
 * selectedOrderType and picks a path by its type string. The delivery, doordash and curbside paths
 * may first fetch zones, saved addresses or vehicles from the web API, and a progress dialog is
 * shown for the address and vehicle lookups. Back or Up either returns to checkout or clears
 * global state and goes back to the map.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.shasin.notificationbanner.Banner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeActivity extends AppCompatActivity {

    /**
     * Shared with later screens; replaced on each accepted tap and compared against the next
     * tapped type's DB id to detect a change of order type.
     */
    public static CustomObjects.CustomOrderType selectedOrderType = new CustomObjects.CustomOrderType();
    /**
     * Static, so once the user taps the banner's X it stays true and the banner is not rebuilt
     * when this screen is created again.
     */
    public static Boolean urgentMsgBannerShown = false;
    /**
     * Emptied in onResume unless the user came from the pay screen.
     */
    public static ArrayList<CustomObjects.PickupDay> futureCalendar = new ArrayList<>();
    public static String[] futureCalendarDays = new String[0];
    public static String[] futureCalendarTimes = new String[0];

    /**
     * Must be set before this activity starts; onCreate shows an error and goes back to the map
     * when it is null.
     */
    public static Business_Details_Model currLocation;

    //Custom Variables
    private final OrderTypeActivity.CustomAdapter customAdapter = new OrderTypeActivity.CustomAdapter();
    /**
     * Overwritten by the response of each of the three API calls below.
     */
    private static JSONObject jObject = new JSONObject();

    //UI Variables
    private ImageView mIvnoData;
    /**
     * When true, onResume keeps the checkout selections and Back or Up returns to
     * Checkout_Activity instead of resetting to the map.
     */
    public static Boolean fromPayScreen = false;
    private TextView mTvnoData;
    private ListView listview;

    private ProgressDialog mDialog;
    /**
     * Only assigned when the urgent banner is built, and only used by bannerClickListener.
     */
    private RelativeLayout relativeLayout_banner_cancel;

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the pay screen keeps the address, vehicle, calendar and time picker
        // indexes; any other return clears them, so a new order type starts fresh.
        if (!fromPayScreen) {
            //reset order checkout specific variables
            DeliveryInfoActivity.currAddress.clear();
            DeliveryInfoActivity.currVehicle.clear();
            futureCalendar.clear();
            OrderTimeActivity.dayColIdx = 0;
            OrderTimeActivity.timeColIdx = 0;
            DeliveryInfoActivity.selectedDate = new Date();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDialog is created before the currLocation check in onCreate, so it exists here even
        // when onCreate returned early.
        mDialog.dismiss();
        Banner.getInstance().dismissBanner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_type);

        // Clears the tracking link left by any earlier checkout.
        Checkout_Activity.trackingURL = "";

        mTvnoData = findViewById(R.id.textView_no_data);
        mIvnoData = findViewById(R.id.imageView_no_data);

        //setup loading
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading Order Types...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        final View contentView = this.findViewById(android.R.id.content);

        //if location doesn't load correctly show error and reset
        if (currLocation == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Oops!");
            builder.setMessage("We're unable to load the information for the selected location. If this problem persists, please contact support for assistance.").setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                dialog.cancel();
                clearDataGoBack();
            });

            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            return;
        }

        Helpers.setLocationConstants();

        setTitle(currLocation.getAddress());

        //show banner if site has an urgent message
        String urgentMsg = currLocation.getUrgentMsg();
        // Skips a message that is null, empty or the literal text "null". For example,
        // "Closed<br>today" is stored back as "Closed\ntoday" and shown as "Closed\ntoday\nclick X
        // to dismiss.".
        if (!urgentMsgBannerShown && urgentMsg != null && !urgentMsg.equals("") && !urgentMsg.equals("null")) {
            urgentMsg = urgentMsg.replaceAll("<br>", "\n");
            currLocation.setUrgentMsg(urgentMsg);

            String newtUrgentMsg = urgentMsg + "\nclick X to dismiss.";

            // The banner must be made before its view is looked up for the title, message and
            // cancel area below.
            Banner.make(contentView, getBaseContext(), Banner.TOP, R.layout.banner_warning);

            TextView tviConfirmTitle = Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_title);
            TextView tviConfirmMessage = Banner.getInstance().getBannerView().findViewById(R.id.tv_warning_message);
            relativeLayout_banner_cancel = Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);

            tviConfirmTitle.setText("Urgent Message:");
            tviConfirmMessage.setText(newtUrgentMsg);
            Banner.getInstance().show();

            // Must run after relativeLayout_banner_cancel is assigned above, since the listener is
            // attached to it.
            bannerClickListener();
        }

        //get the list of available order types for the location and setup the screen
        listview = findViewById(R.id.lV_order_type);
        setupList();

        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setBackgroundDrawable(new ColorDrawable(Helpers.localNavigationBackgroundColor));
        }

        hideDialog();
    }

    private void bannerClickListener() {
        // Dismissing marks the banner as shown for the rest of the session through the static
        // flag.
        relativeLayout_banner_cancel.setOnClickListener(view -> {
            urgentMsgBannerShown = true;
            Banner.getInstance().dismissBanner();
        });
    }

    private void setupList() {
        // With no available order types, no adapter or click handler is set and only the
        // empty-state text and image are shown.
        if (currLocation.getAvailOTs().size() > 0) {

            listview.setAdapter(customAdapter);

            listview.setOnItemClickListener((adapterView, v, i, l) -> {

                // Rows map one to one onto getAvailOTs, so the position indexes that list
                // directly.
                CustomObjects.CustomOrderType Ot = currLocation.getAvailOTs().get(i);

                //check to make sure if we're changing order types that no ASAP only items are in the basket
                if (!Ot.getDbID().equals((selectedOrderType.getDbID())) && !Ot.getAllowsFuture()) {
                    // Warns only if the basket has items and some lockout is recorded, meaning
                    // positive minutes, an item name or a lockout day.
                    if (AppApplication.finalOrderArray.size() > 0 && (Helpers.maxLockoutPeriod.getTotalMinutes() > 0 || !Helpers.maxLockoutPeriod.getItemName().equals("") || !Helpers.maxLockoutPeriod.getLockOutDay().equals(""))) {

                        //if there are items with lockouts in the order and the new order type is ASAP only then we need to warn customer
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Oops");
                        // Choosing Yes only clears the basket, lockout and delivery data; the tap
                        // has already returned, so the user must tap the order type again to
                        // select it.
                        builder.setMessage("The " + Ot.getDispName() + " order type does not allow some of the items in your cart. If you'd like to change your selection, we will need to clear your cart. Should we continue?").setCancelable(true).setPositiveButton("Yes", (dialog, id) -> {
                            dialog.cancel();
                            //clear basket and delivery info
                            AppApplication.finalOrderArray.clear();
                            Helpers.maxLockoutPeriod = new CustomObjects.LockOutPeriod();
                            fromPayScreen = false;
                            DeliveryInfoActivity.currAddress.clear();
                            DeliveryInfoActivity.currVehicle.clear();
                        }).setNegativeButton("No ", (dialog, id) -> dialog.cancel());
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        return;
                    }
                }

                //set the selected order type
                selectedOrderType = currLocation.getAvailOTs().get(i);

                // This check runs after the assignment, so an unavailable type stays stored in
                // selectedOrderType even though no screen is launched. An ASAP-only type with no
                // time periods can't be ordered at all, and the adapter shows such a row at half
                // opacity.
                if (!selectedOrderType.getAllowsFuture() && selectedOrderType.getHourSet().getTimePeriods().size() == 0) {
                    //if the order type doesn't allow future and it's asap is disabled then user should not be able to select it
                    showAlert("The " + selectedOrderType.getDispName() + " order type is currently unavailable. Please select an eligible order type from the list.");
                    return;
                }

                // Called after selectedOrderType is assigned and before any next screen is
                // launched.
                Helpers.setTipOptions();

                //handle showing correct next activity based on order type
                switch (selectedOrderType.getOrderType()) {
                    case "curbside":
                        launchCurbsideActivity();
                        break;
                    case "doordash":
                        launchDeliveryActivity();
                        break;
                    case "delivery":
                        // Delivery only continues when the zone fetch parses and returns at least
                        // one zone; a failed parse or an empty list shows the alert instead.
                        pullDeliveryZones(success -> {
                            if (success && ((ArrayList<?>) Helpers.deliveryZones.get("data")).size() > 0) {
                                hideDialog();
                                launchDeliveryActivity();
                            } else {
                                showAlert("We couldn't find any delivery zones for this location. Please choose another order type.");
                            }
                        });
                        break;
                    case "custom":
                        // Custom types with mappings collect details on the delivery info screen;
                        // without mappings they go straight to the time screen.
                        if (selectedOrderType.getMappings().size() > 0) {
                            launchCustomActivity();
                        } else {
                            launchTimeActivity();
                        }
                        break;
                    default:
                        launchTimeActivity();
                }
            });
        } else {
            mTvnoData.setVisibility(View.VISIBLE);
            mIvnoData.setVisibility(View.VISIBLE);
        }
    }

    private void launchDeliveryActivity() {
        Intent intent = new Intent(OrderTypeActivity.this, DeliveryInfoActivity.class);
        // Logged-in users have their saved addresses loaded first; the screen opens whether or not
        // that load succeeded, since the success flag is ignored.
        if (LoginActivity.globalLoggedIn) {
            getAllSavedAddressesForUser(success -> startActivity(intent));
        } else {
            startActivity(intent);
        }
    }

    private void launchCurbsideActivity() {
        Intent intent = new Intent(OrderTypeActivity.this, DeliveryInfoActivity.class);
        // Same as the delivery path but loads saved vehicles instead of addresses.
        if (LoginActivity.globalLoggedIn) {
            getAllSavedVehiclesForUser(success -> startActivity(intent));
        } else {
            startActivity(intent);
        }
    }

    private void launchCustomActivity() {
        Intent intent = new Intent(OrderTypeActivity.this, DeliveryInfoActivity.class);
        startActivity(intent);
    }

    private void launchTimeActivity() {
        Intent intent = new Intent(OrderTypeActivity.this, OrderTimeActivity.class);
        startActivity(intent);
    }

    /**
     * Rows are built straight from currLocation's order type list; getItem and getItemId return
     * placeholders because the click handler reads the list by position.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currLocation.getAvailOTs().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on each call and does not reuse the passed-in view.
            view = getLayoutInflater().inflate(R.layout.layout_listview_order_type, viewGroup, false);

            view.setBackgroundColor(Color.WHITE);

            CustomObjects.CustomOrderType Ot = currLocation.getAvailOTs().get(i);

            TextView otName = view.findViewById(R.id.tV_order_type);
            TextView otDesc = view.findViewById(R.id.tV_order_type_desc);
            TextView otTime = view.findViewById(R.id.tV_order_type_avail);

            otName.setText(Ot.getDispName());

            ImageView imageView = view.findViewById(R.id.order_type_imageView);

            // Null, empty or the literal text "null" falls back to the bundled bag icon; otherwise
            // the icon name is appended to the upload path and loaded by Glide.
            if (Ot.getIconImg() != null && !Ot.getIconImg().equals("") && !Ot.getIconImg().equals("null")) {
                String URL = "https://www.ordering.example/orderApi/uploads/iconImages/" + Ot.getIconImg();
                Glide.with(OrderTypeActivity.this).load(URL).into(imageView);
            } else {
                Glide.with(OrderTypeActivity.this).load(R.drawable.icon_hzn_bag_solid).into(imageView);
            }

            // The description row is hidden when it is empty or the text "null".
            if (!Ot.getDescription().equals("") && !Ot.getDescription().equals("null")) {
                otDesc.setText(Ot.getDescription());
                otDesc.setVisibility(View.VISIBLE);
            } else {
                otDesc.setVisibility(View.GONE);
            }

            // No ASAP time periods means ASAP ordering is off. For example, allowsFuture true with
            // none gives "FUTURE Orders Only", while allowsFuture false with none gives the
            // ASAP-only label on a dimmed row.
            boolean asapDisabled = (Ot.getHourSet().getTimePeriods().size() == 0);

            if (Ot.getAllowsFuture()) {
                otTime.setText(asapDisabled ? "FUTURE Orders Only" : "ASAP & FUTURE Orders");
            } else {
                otTime.setText(R.string.asap_only);
                if (asapDisabled) {
                    view.setAlpha(0.5f);
                }
            }

            return view;
        }
    }

    /**
     * Addresses already loaded are reused without a network call. Only a non-empty result replaces
     * the cached list, so an empty reply leaves the cache empty and the next call fetches again.
     */
    private void getAllSavedAddressesForUser(final Helpers.BoolCallback completion) {
        if (!DeliveryInfoActivity.streetAddressArray.isEmpty()) {
            completion.onReturn(true);
            return;
        }

        mDialog.setMessage("Checking Addresses...");
        showDialog();

        HashMap<String, Object> params = new HashMap<>();

        //params to send to web api
        params.put("newtIndy", currLocation.getNtwkid());

        String urlLast = "getAllSavedAddressesForUser";
        String WEB_API_URL = "https://www.ordering.example/orderApi/index.php/api/";
        String webAPICall = WEB_API_URL + urlLast;

        //call the api
        WebServiceCalls.callToAPI(webAPICall, params, str -> {
            //convert string to json object
            try {
                // The response's "desc" field holds the address array as a JSON string, which is
                // parsed a second time.
                jObject = new JSONObject(str);
                //convert string to jsonArray
                JSONArray jArray = new JSONArray(jObject.getString("desc"));
                ArrayList<HashMap<String, Object>> returnArray = Helpers.breakJsonArray(jArray);

                if (returnArray.size() > 0) {
                    DeliveryInfoActivity.streetAddressArray = returnArray;
                }

                // The completion runs before hideDialog, so the next screen is started before the
                // dialog is hidden.
                completion.onReturn(true);

                //exception parsing json
            } catch (JSONException e) {
                completion.onReturn(false);
            }
            hideDialog();
        });
    }

    /**
     * Mirrors the address lookup: reuses cached vehicles, and otherwise fetches them and stores
     * only a non-empty result.
     */
    private void getAllSavedVehiclesForUser(final Helpers.BoolCallback completion) {
        if (!DeliveryInfoActivity.vehicleArray.isEmpty()) {
            completion.onReturn(true);
            return;
        }

        mDialog.setMessage("Checking Vehicles...");
        showDialog();

        HashMap<String, Object> params = new HashMap<>();

        //params to send to web api
        params.put("newtIndy", currLocation.getNtwkid());

        String urlLast = "getAllSavedVehiclesForUser";
        String WEB_API_URL = "https://www.ordering.example/orderApi/index.php/api/";
        String webAPICall = WEB_API_URL + urlLast;

        //call the api
        WebServiceCalls.callToAPI(webAPICall, params, str -> {
            //convert string to json object
            try {
                jObject = new JSONObject(str);
                //convert string to jsonArray
                JSONArray jArray = new JSONArray(jObject.getString("desc"));
                ArrayList<HashMap<String, Object>> returnArray = Helpers.breakJsonArray(jArray);

                if (returnArray.size() > 0) {
                    DeliveryInfoActivity.vehicleArray = returnArray;
                }

                completion.onReturn(true);

                //exception parsing json
            } catch (JSONException e) {
                completion.onReturn(false);
            }
            hideDialog();
        });
    }

    /**
     * No dialog is shown here; the caller's success path hides it. The single site id is sent as a
     * list string, so a ntwkid of 42 is sent as "[42]".
     */
    private void pullDeliveryZones(final Helpers.BoolCallback completion) {
        HashMap<String, Object> params = new HashMap<>();

        String currSiteID = currLocation.getNtwkid();

        ArrayList<String> zones = new ArrayList<>();
        zones.add(currSiteID);

        //params to send to web api, call the api
        params.put("ntwkIDs", zones.toString());
        String urlLast = "pullDeliveryZones";
        String WEB_API_URL = "https://www.ordering.example/orderApi/index.php/api/";
        String webAPICall = WEB_API_URL + urlLast;

        WebServiceCalls.callToAPI(webAPICall, params, str -> {
            // Marked as set before parsing, so the flag is true even when the reply fails to parse
            // and "data" is not updated.
            Helpers.deliveryZones.put("set", true);

            //convert string to json object
            try {
                jObject = new JSONObject(str);

                ArrayList<HashMap<String, Object>> jsonArray = Helpers.breakJsonArray(new JSONArray(jObject.getString("desc")));
                // The caller casts this entry to ArrayList and checks its size to decide whether
                // delivery can continue.
                Helpers.deliveryZones.put("data", jsonArray);

                completion.onReturn(true);

            } catch (JSONException e) {
                Log.e("Exception", e.toString());
                completion.onReturn(false);
            }
        });
    }

    private void clearDataGoBack() {
        //reset all collections and "global" variables
        Helpers.resetGlobalVariables();

        //take user back to map screen to re-select location and activity
        Intent intent = new Intent(this, HomeMaps_Activity.class);
        // Finishing first takes this screen off the back stack, so Back from the map does not
        // return here.
        finish();
        startActivity(intent);
    }

    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(OrderTypeActivity.this).create();
        alertDialog.setTitle("Oops");
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    private void showDialog() {
        // Wrapped in runOnUiThread because these are also called from the API callbacks.
        runOnUiThread(() -> mDialog.show());
    }

    private void hideDialog() {
        // hide keeps the dialog object, so it can be shown again with a new message, and onDestroy
        // still dismisses it.
        runOnUiThread(() -> mDialog.hide());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The superclass result is kept for other menu items; the Up button is always reported as
        // handled.
        boolean handled = super.onOptionsItemSelected(item);

        switch (id) {
            // Same flow as backButtonTapped, but the urgent banner is not dismissed here.
            case android.R.id.home:
                if (!fromPayScreen) {
                    if (AppApplication.finalOrderArray.size() > 0) {
                        //if there are items in the cart, warn user that they're resetting everything if they go back
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderTypeActivity.this);
                        builder.setTitle("Change Location?");
                        builder.setMessage("Are you sure you would like to change your restaurant location? If so, your basket will be cleared and current selections lost.").setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
                            dialog.cancel();
                            clearDataGoBack();
                        }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    } else {
                        finish();
                        clearDataGoBack();
                    }
                } else {
                    finish();
                    startActivity(new Intent(this, Checkout_Activity.class));
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is routed to onBackPressed; repeats from holding
        // the key go to the default handling.
        if ((Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        backButtonTapped();
    }

    /**
     * The banner is dismissed first so it does not stay on screen over the next activity.
     */
    private void backButtonTapped() {
        Banner.getInstance().dismissBanner();

        if (!fromPayScreen) {
            // A non-empty basket needs confirmation before clearDataGoBack resets it; an empty
            // basket resets and returns to the map at once.
            if (AppApplication.finalOrderArray.size() > 0) {
                //if there are items in the cart, warn user that they're resetting everything if they go back
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderTypeActivity.this);
                builder.setTitle("Change Location?");
                builder.setMessage("Are you sure you would like to change your restaurant location? If so, your basket will be cleared and current selections lost.").setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                    dialog.cancel();
                    clearDataGoBack();
                }).setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            } else {
                finish();
                clearDataGoBack();
            }
        } else {
            // Coming from the pay screen, Back reopens checkout instead of clearing the order.
            finish();
            startActivity(new Intent(this, Checkout_Activity.class));
        }
    }
}
