/*
 * Runs the home screen, which shows merchant locations as map pins and as a searchable list, along
 * with a settings menu that slides in over a dim overlay. Each onResume shows a shared progress
 * dialog and fetches merchant data into the static globalBiz. A successful fetch rebuilds the list
 * and may silently log a stored user back in or apply guest tokens. Pins are added by
 * fetchLocations when the map already exists, or by onMapReady when merchant data already exists,
 * so they appear whichever finishes first. Tapping a pin's info window leads through
 * startOrderTypesSegue to the order-type screen, gated on app version, login or guest
 * confirmation, and the location's order types.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.shasin.notificationbanner.Banner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so that setupView can pass this activity to getMapAsync. The map
 * then arrives through onMapReady, at a time that has no fixed order relative to the merchant
 * fetch.
 */
public class HomeMaps_Activity extends AppCompatActivity implements OnMapReadyCallback  {

    /**
     * Null until onMapReady runs. fetchLocations tests it before adding pins, and every later map
     * call assumes it is set.
     */
    private GoogleMap googleMap;
    private CardView map_cV;
    private RecyclerView businessDetails_rV;
    /**
     * Null until the first successful fetch builds it. filter, the search watcher and onMapReady
     * all test it for null, and onMapReady treats a non-null adapter as the sign that merchant
     * data has already arrived.
     */
    private Business_Details_RecyclerAdapter adapter;
    private RelativeLayout darkScreen;
    /**
     * This field and relativeLayout_banner_cancel are looked up from the tracking banner in
     * onResume. They must be set before bannerClickListener attaches its handlers.
     */
    private TextView tv_success_message;
    private RelativeLayout relativeLayout_banner_cancel;

    //Actionbar
    private ImageButton search_cancel;
    private EditText search_text;
    private ImageView settings_btn;
    private TextView mobile_pay_btn;
    private LinearLayout settings_view;
    private TextView loyalty_rewards_lbl;
    private ImageView loyalty_iv;
    private TextView notifications_lbl;
    private ImageView notifications_iv;
    private TextView order_history_lbl;
    private ImageView order_history_iv;
    private TextView payment_info_lbl;
    private ImageView payment_info_iv;
    private TextView update_account_lbl;
    private ImageView update_account_iv;
    private LinearLayout faq_ll;
    private ImageView faq_iv;
    private TextView faqs_lbl;
    private LinearLayout link1_ll;
    private ImageView link1_iv;
    private TextView link1_lbl;
    private LinearLayout link2_ll;
    private ImageView link2_iv;
    private TextView link2_lbl;
    private TextView email_support_lbl;
    private ImageView email_support_iv;
    private TextView signOut_lbl;
    private ImageView signOut_iv;

    /**
     * The parity of this counter decides what the settings button does: even opens the menu and
     * odd closes it. Example: at 0 a tap opens and the count becomes 1; the next tap closes and it
     * becomes 2. Paths that close the menu another way reset it to 0, so the next tap opens again.
     */
    int tapCount = 0;

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private static final String TAG = "MapFragment";
    /**
     * Static last known device position, written from the fused location client. setMapListeners
     * centers the camera here when it is set, and on Constants.defaultLocation otherwise.
     */
    public static Location userLocation;
    /**
     * Static merchant data shared with other screens. fetchLocations replaces the whole object on
     * each successful fetch, and the list, filter, pins and marker lookups all read its locations.
     */
    public static CustomObjects.Business globalBiz = new CustomObjects.Business();

    /**
     * Holds the pins added to the map, including the current-position pin. setMapListeners checks
     * whether it is empty to choose its camera path.
     */
    private final ArrayList<Marker> mMarkerArray = new ArrayList<>();
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Call counter shared by checkLocationPermission and checkLocationServices. Each of them uses
     * its value modulo 5 to decide whether to act on a given call.
     */
    private Integer locationCheckCt = 0;
    /**
     * Set once the location-services alert has been shown, so this activity instance shows that
     * alert at most once.
     */
    private Boolean showedLocPermAlert = false;
    /**
     * Static, so the whole screen and its callbacks share one progress dialog. showDialog and
     * hideDialog toggle it, and onDestroy dismisses it.
     */
    public static ProgressDialog mDialog;

    @Override
    @SuppressWarnings("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_maps_activity);

        // Created once here and reused by onMapReady and onRequestPermissionsResult for
        // last-location lookups.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Built as not cancelable, so a back press cannot remove it; it stays up until hideDialog
        // or onDestroy.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Fetching data...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        // No data is fetched here. onResume starts the fetch, so it runs on first display and
        // again on every return to this screen.
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the progress dialog and loads merchant data. The callback gets true only when the
        // response carried success and a non-null data map.
        fetchLocations(success -> {
            if (success) {
                Helpers.setGlobalConstants();
                // Mobile pay visibility follows Constants.hasMobilePay. INVISIBLE hides the button
                // but keeps its layout space, so the action bar does not shift.
                if (Constants.hasMobilePay) {
                    mobile_pay_btn.setVisibility(View.VISIBLE);
                }else{
                    mobile_pay_btn.setVisibility(View.INVISIBLE);
                }

                // A stored logged_in flag triggers a silent login. On success, user details are
                // pulled, the device is registered and the dialog is hidden. On failure,
                // showLoginErrorAlert offers the login screen.
                Boolean shouldBeLoggedIn = Helpers.settings.getBoolean("logged_in", false);
                if (shouldBeLoggedIn) {
                    HznCalls.hollownestLogin(success1 -> {
                        if (success1) {
                            HznCalls.pullUserDetail(success2 -> {
                                HznCalls.registerDevice();
                                hideDialog();
                            });
                        } else {
                            showLoginErrorAlert();
                        }
                    });
                }

                // Guest tokens from the business fill the JWT helper only when the business
                // supplies one and no token is held yet, so an existing session token is not
                // replaced here.
                if (globalBiz.getGuestToken().equals("") == false && Helpers.jwt.getToken().equals("")) {
                    Helpers.jwt.setToken(globalBiz.getGuestToken());
                    Helpers.jwt.setRefreshToken(globalBiz.getGuestRefreshToken());
                }
            } else {
                // The progress dialog is hidden first so the alert is not covered.
                hideDialog();
                showAlert("Uh oh!", "We're unable to retrieve location information. Please check your connection and try again. If this problem persists, please contact support for assistance.");
            }
        });

        // The steps from here on do not wait for the fetch callback. The tracking banner appears
        // when a tracking URL is held and the user has not dismissed the banner with X.
        if (Checkout_Activity.trackingURL.equals("") == false && Helpers.dismissedTrackingBanner == false) {
            Banner.make(findViewById(android.R.id.content), getBaseContext(), Banner.TOP, R.layout.banner_success);
            TextView tv_success_title = Banner.getInstance().getBannerView().findViewById(R.id.tv_success_title);
            tv_success_message = Banner.getInstance().getBannerView().findViewById(R.id.tv_success_message);
            relativeLayout_banner_cancel = Banner.getInstance().getBannerView().findViewById(R.id.rlCancel);
            tv_success_title.setText("Tracking Available!");
            tv_success_message.setText("Tap here to track your current order, or click X to remove this message");
            Banner.getInstance().show();
            // Must follow the lookups above, because it attaches click handlers to the views just
            // found.
            bannerClickListener();
        }

        // Runs on every resume, but acts only when the stored run count matches the value
        // showReview checks.
        showReview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared progress dialog when this screen is destroyed, so its window goes
        // with the screen.
        mDialog.dismiss();
    }

    /**
     * Styles the action bar, requests the map, binds every view and wires all listeners. The
     * settings menu starts hidden.
     */
    private void setupView() {

        formatUI();
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.home_map_mV);
        if (mapFrag != null) {
            // The map is delivered later to onMapReady. If the fragment is not found, no map
            // callback occurs and googleMap stays null.
            mapFrag.getMapAsync(this);
        }

        map_cV = findViewById(R.id.home_map_fragment_cV);
        businessDetails_rV = findViewById(R.id.home_map_list_rV);
        search_cancel = findViewById(R.id.home_map_cancel_btn);
        search_text = findViewById(R.id.home_map_search_eT);

        settings_view = findViewById(R.id.maps_biz_settings_view_ll);
        darkScreen = findViewById(R.id.RelativeLayout_DarkScreen);
        settings_btn = findViewById(R.id.home_settings_btn);
        mobile_pay_btn = findViewById(R.id.home_mobile_pay_btn);

        loyalty_rewards_lbl = findViewById(R.id.maps_biz_settings_loyalty_lbl);
        loyalty_iv = findViewById(R.id.maps_biz_settings_loyalty_iV);

        notifications_lbl = findViewById(R.id.maps_biz_settings_notifications_lbl);
        notifications_iv = findViewById(R.id.maps_biz_settings_notifications_iV);

        order_history_lbl = findViewById(R.id.maps_biz_settings_order_history_lbl);
        order_history_iv = findViewById(R.id.maps_biz_settings_order_history_iV);

        payment_info_lbl = findViewById(R.id.maps_biz_settings_payments_lbl);
        payment_info_iv = findViewById(R.id.maps_biz_settings_payments_iV);

        update_account_lbl = findViewById(R.id.maps_biz_settings_update_account_lbl);
        update_account_iv = findViewById(R.id.maps_biz_settings_update_account_iV);

        faq_ll = findViewById(R.id.maps_biz_settings_faq_ll);
        faq_iv = findViewById(R.id.maps_biz_settings_faq_iV);
        faqs_lbl = findViewById(R.id.maps_biz_settings_faq_lbl);

        link1_ll = findViewById(R.id.maps_biz_settings_link1_ll);
        link1_iv = findViewById(R.id.maps_biz_settings_link1_iV);
        link1_lbl = findViewById(R.id.maps_biz_settings_link1_lbl);

        link2_ll = findViewById(R.id.maps_biz_settings_link2_ll);
        link2_iv = findViewById(R.id.maps_biz_settings_link2_iV);
        link2_lbl = findViewById(R.id.maps_biz_settings_link2_lbl);

        email_support_lbl = findViewById(R.id.maps_biz_settings_email_support_lbl);
        email_support_iv = findViewById(R.id.maps_biz_settings_email_support_iV);

        signOut_lbl = findViewById(R.id.maps_biz_settings_signout_lbl);
        signOut_iv = findViewById(R.id.maps_biz_settings_signout_iV);

        // Hides the menu and the overlay at start; tapCount is already 0, so the first settings
        // tap opens the menu.
        showSettingsScreen(false);

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale. A non-empty query narrows the
                // list through filter. An empty one puts the full location list back into the
                // adapter's static list and refreshes it.
                String query = search_text.getText().toString().toLowerCase(Locale.getDefault());
                if (query.length() > 0) {
                    filter(query);
                } else {
                    Business_Details_RecyclerAdapter.businessDetailsModelArrayList = globalBiz.getLocations();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // While the search field has focus, the map card is removed from layout (GONE) so the list
        // gets the space, and the cancel button is shown. Losing focus restores both.
        search_text.setOnFocusChangeListener(( v,  hasFocus) ->  {
            if (hasFocus == false) {
                map_cV.setVisibility(View.VISIBLE);
                search_cancel.setVisibility(View.INVISIBLE);
            } else {
                map_cV.setVisibility(View.GONE);
                search_cancel.setVisibility(View.VISIBLE);
            }
        });

        // The Done key hides the keyboard and clears focus, which fires the focus listener above
        // and brings the map back. Returning true marks the action handled; other actions return
        // false for default handling.
        search_text.setOnEditorActionListener(( v,  actionId,  event) ->  {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeypad();
                searchLoseFocus();
                return true;
            }
            return false;
        });

        // Clearing the text fires afterTextChanged with an empty query, which restores the full
        // list before focus is dropped.
        search_cancel.setOnClickListener(v -> {
            Helpers.giveHapticFeedback(search_cancel);
            search_text.setText("");
            hideKeypad();
            searchLoseFocus();
            map_cV.setVisibility(View.VISIBLE);
        });

        settings_btn.setOnClickListener( v ->{
            Helpers.giveHapticFeedback(settings_btn);

            if (tapCount % 2 == 0) {
                showSettingsScreen(true);
            } else {
                showSettingsScreen(false);
            }

            tapCount++;
        });

        // Every account action checks in the same order: haptic feedback, connectivity, app
        // version, then login. isConnectedToInternet shows its own alert when offline. Logged-out
        // users get the login prompt instead of the screen.
        mobile_pay_btn.setOnClickListener(v -> {
            Helpers.giveHapticFeedback(mobile_pay_btn);
            if (!isConnectedToInternet()) { return; }
            if (Helpers.appOutOfDate()) {
                showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
                return;
            }

            if (LoginActivity.globalLoggedIn) {
                segueToIntent(new Intent(this, MobilePayActivity.class));
            } else {
                showNotLoggedInPrompt();
            }
        });

        // Tapping the dim overlay closes the menu and resets tapCount, so the next settings tap
        // opens it.
        darkScreen.setOnClickListener( v ->{
            Helpers.giveHapticFeedback(darkScreen);
            tapCount = 0;
            showSettingsScreen(false);
        });

        loyalty_rewards_lbl.setOnClickListener( v -> {
            Helpers.giveHapticFeedback(loyalty_rewards_lbl);
            if (!isConnectedToInternet()) { return; }
            if (Helpers.appOutOfDate()) {
                showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
                return;
            }

            if (LoginActivity.globalLoggedIn) {
                // With loyalty enabled the loyalty screen opens, and otherwise the rewards screen.
                // setupSettingsScreenLabels sets the label text to match.
                segueToIntent(Constants.hasLoyalty ? new Intent(this, LoyaltyActivity.class) : new Intent(this, RewardsActivity.class));
            } else {
                showNotLoggedInPrompt();
            }
        });

        notifications_lbl.setOnClickListener( v -> {
            Helpers.giveHapticFeedback(notifications_lbl);
            if (!isConnectedToInternet()) { return; }
            if (Helpers.appOutOfDate()) {
                showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
                return;
            }

            if (LoginActivity.globalLoggedIn) {
                segueToIntent(new Intent(this, NotificationsActivity.class));
            } else {
                showNotLoggedInPrompt();
            }
        });

        order_history_lbl.setOnClickListener( v -> {
            Helpers.giveHapticFeedback(order_history_lbl);
            if (!isConnectedToInternet()) { return; }
            if (Helpers.appOutOfDate()) {
                showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
                return;
            }

            if (LoginActivity.globalLoggedIn) {
                segueToIntent(new Intent(this, OrderHistoryActivity.class));
            } else {
                showNotLoggedInPrompt();
            }
        });

        payment_info_lbl.setOnClickListener( v -> {
            Helpers.giveHapticFeedback(payment_info_lbl);
            if (!isConnectedToInternet()) { return; }
            if (Helpers.appOutOfDate()) {
                showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
                return;
            }

            if (LoginActivity.globalLoggedIn) {
                segueToIntent(new Intent(this, PaymentsActivity.class));
            } else {
                showNotLoggedInPrompt();
            }
        });

        update_account_lbl.setOnClickListener( v -> {
            Helpers.giveHapticFeedback(update_account_lbl);
            if (!isConnectedToInternet()) { return; }
            if (Helpers.appOutOfDate()) {
                showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
                return;
            }

            if (LoginActivity.globalLoggedIn) {
                segueToIntent(new Intent(this, UpdateProfileActivity.class));
            } else {
                showNotLoggedInPrompt();
            }
        });

        faqs_lbl.setOnClickListener( v -> isConnectedToInternet());

        link1_lbl.setOnClickListener( v -> isConnectedToInternet());

        link2_lbl.setOnClickListener( v -> isConnectedToInternet());

        // Email support needs only connectivity, not login. It closes the menu, then builds a
        // mailto intent, so only email apps can handle it.
        email_support_lbl.setOnClickListener( v -> {
            Helpers.giveHapticFeedback(email_support_lbl);
            if (!isConnectedToInternet()) { return; }
            tapCount = 0;
            showSettingsScreen(false);

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));

            // Each recipient field uses the business's configured address and falls back to a
            // built-in one when that setting is empty. An empty BCC setting yields a one-element
            // array holding an empty string.
            String emailTo = globalBiz.getConstants().getSupportEmail();
            if (!emailTo.equals("")) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{globalBiz.getConstants().getSupportEmail()});
            } else {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@harbor-kitchen.example"});
            }

            String emailCC = globalBiz.getConstants().getSupportEmailCC();
            if (!emailCC.equals("")) {
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{globalBiz.getConstants().getSupportEmailCC()});
            } else {
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"help@ordering-platform.example"});
            }

            String emailBCC = globalBiz.getConstants().getSupportEmailBCC();
            if (!emailBCC.equals("")) {
                emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{globalBiz.getConstants().getSupportEmailBCC()});
            } else {
                emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{""});
            }

            // Device and app details go below three blank lines, leaving room for the user's
            // message on top. The Name line carries Build.DEVICE and the Device line the
            // manufacturer. The Version and OS Version lines both carry Build.VERSION.RELEASE.
            String manufacturer = Build.MANUFACTURER.toUpperCase() ;
            String deviceName = Build.DEVICE.toUpperCase();
            String oSVersion = Build.VERSION.RELEASE;
            String versionRelease = Build.VERSION.RELEASE;

            String appName = "";
            String appVersion = "";
            String appBuild = "";

            // If the package lookup fails, the three app fields stay empty strings and the email
            // intent is still sent.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appName = getString(R.string.app_name);
                appVersion = pInfo.versionName;
                appBuild = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    "\n\n\n"+
                            " Name: " + deviceName + "\n" +
                            " Device: " + manufacturer + "\n" +
                            " Type: Android"+ "\n" +
                            " Version: " + oSVersion + "\n" +
                            " OS Version: " + versionRelease + "\n" +
                            " App Name: " + appName + "\n" +
                            " App Version: " + appVersion + "\n" +
                            " App Build: " + appBuild
            );

            String subject = "HELP - Need Support on Android - Harbor Street Kitchen";
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // When no app can handle mailto, startActivity throws ActivityNotFoundException, and a
            // toast reports it instead of the app crashing.
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        });

        // Clears login and global state before going to the login screen, with no connectivity or
        // version check. The same label reads Sign In / Register when logged out, so it also
        // serves as the sign-in entry.
        signOut_lbl.setOnClickListener( v -> {
            Helpers.giveHapticFeedback(signOut_lbl);
            Helpers.setLoggedOut();
            Helpers.resetGlobalVariables();
            segueToIntent(new Intent(this, LoginActivity.class));
        });
    }

    /**
     * Attaches handlers to the current tracking banner. onResume calls it right after looking up
     * the banner views.
     */
    private void bannerClickListener() {

        tv_success_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tracking URL with whichever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Checkout_Activity.trackingURL));
                startActivity(i);
            }
        });

        relativeLayout_banner_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While this flag stays true, onResume does not show the tracking banner again.
                Helpers.dismissedTrackingBanner = true;
                Banner.getInstance().dismissBanner();
            }
        });
    }

    /**
     * Shows the rating prompt only when the stored run count is exactly 2. It writes 3 before
     * showing the prompt, so this method does not show it again; any other count only logs.
     */
    private void showReview() {
        int currentCount = Helpers.settings.getInt("runIncrementerSetting", 0);

        if (currentCount == 2) {
            SharedPreferences.Editor editor = Helpers.settings.edit();
            editor.putInt("runIncrementerSetting", currentCount + 1);
            editor.apply();

            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle("Rate Harbor Street Kitchen");
            builder.setMessage( "If you enjoy this, please take a moment to rate this app. Thank you for your support." )
                    .setCancelable(false)
                    .setPositiveButton("Rate Now", ( dialog,  id) ->  {
                        dialog.cancel();

                        try {
                            // The store app's link is tried first. If no app handles it,
                            // ActivityNotFoundException falls back to the store web page for the
                            // same package name.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("No Thanks", ( dialog,  id) ->  {
                        dialog.cancel();
                    });
            AlertDialog alert = builder.create();
            alert.show();

            // The dialog's buttons exist only after show(), so their colors are set here.
            Button pBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            Button nBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);

            pBtn.setTextColor(Color.BLACK);
            nBtn.setTextColor(Color.GRAY);
            // Also hides the progress dialog, which may still be up from the fetch started in
            // onResume.
            hideDialog();
        } else {
            Log.d("RATING RUNS","Not enough runs to show review prompt.");
        }
    }

    /**
     * Navigation from the menu goes through here, so the menu is closed and tapCount reset to 0
     * before leaving. On return, the next settings tap opens the menu.
     */
    private void segueToIntent(Intent nextIntent) {
        tapCount = 0;
        showSettingsScreen(false);
        startActivity(nextIntent);
    }

    /**
     * Colors the status bar and action bar with the navigation color and installs the custom
     * action bar layout. The color is also stored in Helpers.localNavigationBackgroundColor for
     * shared use.
     */
    private void formatUI() {

        Helpers.localNavigationBackgroundColor =  getResources().getColor(R.color.navigationBarBackground);

        Window window = getWindow();
        // setStatusBarColor only takes effect with translucent status cleared and system bar
        // backgrounds drawn, so these flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Helpers.localNavigationBackgroundColor);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(Helpers.localNavigationBackgroundColor));
        }
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Any failure while installing the custom action bar view is logged, and the default
            // bar is kept.
            try{
                actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.home_maps_actionbar);
                actionBar.setBackgroundDrawable(new ColorDrawable(Helpers.localNavigationBackgroundColor));
            }catch(Exception e){
                Log.e("Exception",e.toString());
            }
        }
    }

    /**
     * Matches the query as a case-insensitive substring against seven fields of every location,
     * keeping a location if any field matches. Example: the query 12 keeps a location whose zip,
     * phone or address contains 12. Only the adapter gets the result; globalBiz is not changed.
     */
    private void filter(String text) {
        ArrayList<Business_Details_Model> filteredList = new ArrayList<>();
        for (Business_Details_Model item : globalBiz.getLocations()) {
            if (    item.getBusinessName().toLowerCase().contains(text.toLowerCase()) ||
                    item.getAddress().toLowerCase().contains(text.toLowerCase()) ||
                    item.getName().toLowerCase().contains(text.toLowerCase()) ||
                    item.getPhone().toLowerCase().contains(text.toLowerCase()) ||
                    item.getAvailOtStr().toLowerCase().contains(text.toLowerCase()) ||
                    item.getCity().toLowerCase().contains(text.toLowerCase()) ||
                    item.getZip().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        // The adapter is still null if no fetch has succeeded yet.
        if (adapter != null) {
            adapter.filterList(filteredList);
        }
    }

    /**
     * Restyles the menu each time it opens, so label colors follow the current login state. Logged
     * in, the five account items use the settings color; logged out, they are light gray. The
     * support and sign-out icons always use the settings color.
     */
    private void setupSettingsScreenLabels() {

        // The font file is loaded from assets on every call.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");

        loyalty_rewards_lbl.setTypeface(font);
        loyalty_rewards_lbl.setTextSize(Constants.settingsFontSize);

        notifications_lbl.setTypeface(font);
        notifications_lbl.setTextSize(Constants.settingsFontSize);

        order_history_lbl.setTypeface(font);
        order_history_lbl.setTextSize(Constants.settingsFontSize);

        payment_info_lbl.setTypeface(font);
        payment_info_lbl.setTextSize(Constants.settingsFontSize);

        update_account_lbl.setTypeface(font);
        update_account_lbl.setTextSize(Constants.settingsFontSize);

        faqs_lbl.setTypeface(font);
        faqs_lbl.setTextSize(Constants.settingsFontSize);

        link1_lbl.setTypeface(font);
        link1_lbl.setTextSize(Constants.settingsFontSize);

        link2_lbl.setTypeface(font);
        link2_lbl.setTextSize(Constants.settingsFontSize);

        email_support_lbl.setTypeface(font);
        email_support_lbl.setTextSize(Constants.settingsFontSize);

        signOut_lbl.setTypeface(font);
        signOut_lbl.setTextSize(Constants.settingsFontSize);

        String signOutStr;
        int color = ResourcesCompat.getColor(this.getResources(), R.color.settingsFontColor, null);
        if (LoginActivity.globalLoggedIn) {
            loyalty_rewards_lbl.setTextColor(getResources().getColor(R.color.settingsFontColor, null));
            loyalty_iv.setColorFilter(color);

            notifications_lbl.setTextColor(getResources().getColor(R.color.settingsFontColor, null));
            notifications_iv.setColorFilter(color);

            order_history_lbl.setTextColor(getResources().getColor(R.color.settingsFontColor, null));
            order_history_iv.setColorFilter(color);

            payment_info_lbl.setTextColor(getResources().getColor(R.color.settingsFontColor, null));
            payment_info_iv.setColorFilter(color);

            update_account_lbl.setTextColor(getResources().getColor(R.color.settingsFontColor, null));
            update_account_iv.setColorFilter(color);

            signOutStr = "Sign Out";
        }else{
            loyalty_rewards_lbl.setTextColor(Color.LTGRAY);
            loyalty_iv.setColorFilter(Color.LTGRAY);

            notifications_lbl.setTextColor(Color.LTGRAY);
            notifications_iv.setColorFilter(Color.LTGRAY);

            order_history_lbl.setTextColor(Color.LTGRAY);
            order_history_iv.setColorFilter(Color.LTGRAY);

            payment_info_lbl.setTextColor(Color.LTGRAY);
            payment_info_iv.setColorFilter(Color.LTGRAY);

            update_account_lbl.setTextColor(Color.LTGRAY);
            update_account_iv.setColorFilter(Color.LTGRAY);

            signOutStr = "Sign In / Register";
        }

        email_support_iv.setColorFilter(color);
        signOut_iv.setColorFilter(color);

        // The label matches the screen the loyalty item opens: Loyalty & Rewards with loyalty on,
        // and Rewards otherwise.
        String loyaltyStr = !Constants.hasLoyalty ? "Rewards" : "Loyalty & Rewards";

        loyalty_rewards_lbl.setText(loyaltyStr);
        signOut_lbl.setText(signOutStr);
    }

    /**
     * Shows or hides the menu panel and the dim overlay together; showing refreshes the labels
     * first. Callers keep tapCount in step themselves.
     */
    private void showSettingsScreen(Boolean show) {

        if (show) {
            setupSettingsScreenLabels();
            settings_view.setVisibility(View.VISIBLE);
            darkScreen.setVisibility(View.VISIBLE);
        } else {
            settings_view.setVisibility(View.GONE);
            darkScreen.setVisibility(View.GONE);
        }
    }

    /* Map / Recycler */

    private void fetchLocations(final Helpers.BoolCallback callback) {
        // Shows the progress dialog first. Hiding it is left to the success and failure paths that
        // follow.
        showDialog();

        // The result is a map. _success must be Boolean TRUE and _data a non-null HashMap;
        // otherwise the callback receives false and nothing on screen changes.
        HznCalls.fetchMerchantData(result -> {
            Boolean didFetchMerchantData = false;
            if (result.get("_success") != null) {
                if (Boolean.TRUE.equals(result.get("_success"))) {
                    HashMap responseMap = (HashMap) result.get("_data");
                    if (responseMap != null) {
                        // Replaces globalBiz, resets the adapter's static list and rebuilds the
                        // adapter. The list then shows all locations again, even if search text
                        // remains in the field.
                        globalBiz = new CustomObjects.Business(responseMap);
                        Business_Details_RecyclerAdapter.businessDetailsModelArrayList = globalBiz.getLocations();
                        buildRecyclerView();
                        adapter.notifyDataSetChanged();
                        // Before onMapReady there is no map yet; onMapReady adds the markers then.
                        if (googleMap != null) {
                            addMarkersToMap();
                        }
                        didFetchMerchantData = true;
                        // The legacy token from the response is stored in the JWT helper on each
                        // successful fetch.
                        Helpers.jwt.setLegacyToken(globalBiz.getLegacyToken());
                    }
                }
            }

            // Called once per fetch with the outcome. On success, this comes after the list and
            // pin updates above.
            callback.onReturn(didFetchMerchantData);
        });
    }

    /**
     * Creates a new adapter over the static location list and attaches it. Called on each
     * successful fetch.
     */
    private void buildRecyclerView() {
        adapter = new Business_Details_RecyclerAdapter(Business_Details_RecyclerAdapter.businessDetailsModelArrayList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        businessDetails_rV.setHasFixedSize(true);
        businessDetails_rV.setLayoutManager(linearLayoutManager);
        // Each successful fetch rebuilds the list, so the divider and scroll listener are set once.
        if (businessDetails_rV.getItemDecorationCount() == 0) {
            businessDetails_rV.addItemDecoration(new DividerItemDecoration(businessDetails_rV.getContext(), DividerItemDecoration.VERTICAL));
        }
        businessDetails_rV.setAdapter(adapter);
        // Clearing first leaves exactly one scroll listener. It hides the keyboard and drops
        // search focus whenever the list's scroll state changes.
        businessDetails_rV.clearOnScrollListeners();
        businessDetails_rV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeypad();
                searchLoseFocus();
            }
        });
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        // Permission passes only on a counted check that finds it granted. With location services
        // on, the my-location layer is enabled, and the last known position, if any, gets a
        // magenta pin and is saved as userLocation.
        if (checkLocationPermission()) {
            if (checkLocationServices()) {
                googleMap.setMyLocationEnabled(true);
                fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        userLocation = location;
                        LatLng currentPos = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());

                        Marker mMarker = googleMap.addMarker(new MarkerOptions()
                                .position(currentPos)
                                .title("Current Position")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));

                        mMarkerArray.add(mMarker);
                    }
                });
            }
        } else {
            // When the permission check fails, a magenta pin marks Constants.defaultLocation
            // instead. When permission passes but services are off, no position pin is added.
            Marker mMarker = googleMap.addMarker(new MarkerOptions()
                    .position(Constants.defaultLocation)
                    .title("Current Position")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));

            mMarkerArray.add(mMarker);
        }

        // Merchant data that arrived before the map gets its markers now.
        if (adapter != null) {
            addMarkersToMap();
        }
    }

    /**
     * Adds one pin per location, then wires the map listeners. Active locations use the configured
     * pin URL or the bundled map_pin_icon; inactive ones use the gray URL or the bundled
     * map_pin_gray. Each pin is tagged with its location's ntwkid, which the click listeners use
     * to find the location again.
     */
    private void addMarkersToMap() {
        for (Business_Details_Model location : globalBiz.getLocations()) {
            String title = location.getName();
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

            if (location.getIsActive()) {
                if (location.getConstants().getMapPinIcon().equals("") == false) {
                    // Remote pins are downloaded off the main thread. The marker itself is added
                    // back on the UI thread, since map calls must run there.
                    AsyncTask.execute(() -> {
                        Bitmap customMarker = getMapPinImage(location.getConstants().getMapPinIcon());
                        // Skip the marker when the pin image could not be downloaded
                        if (customMarker == null) { return; }
                        // Icons are scaled to 200 by 200 pixels and anchored at their center, so
                        // the middle of the icon sits on the coordinate.
                        Bitmap smallMarker = Bitmap.createScaledBitmap(customMarker, 200, 200, false);

                        runOnUiThread(() -> {
                            Marker mMarker = googleMap.addMarker(new MarkerOptions().position(latlng)
                                    .title(title)
                                    .snippet(location.getAvailOtStr())
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                    .anchor((float)0.5, (float)0.5));
                            if (mMarker != null) {
                                mMarker.setTag(location.getNtwkid());
                                mMarkerArray.add(mMarker);
                            }
                        });
                    });
                } else {
                    // Bundled pins are added at once, on the calling thread.
                    BitmapDrawable bitmapdraw = (BitmapDrawable)ResourcesCompat.getDrawable(this.getResources(), R.drawable.map_pin_icon, null);
                    if (bitmapdraw != null) {
                        Bitmap customMarker = bitmapdraw.getBitmap();
                        Bitmap smallMarker = Bitmap.createScaledBitmap(customMarker, 200, 200, false);
                        Marker mMarker = googleMap.addMarker(new MarkerOptions().position(latlng)
                                .title(title)
                                .snippet(location.getAvailOtStr())
                                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                .anchor((float)0.5, (float)0.5));
                        if (mMarker != null) {
                            mMarker.setTag(location.getNtwkid());
                            mMarkerArray.add(mMarker);
                        }
                    }
                }
            } else {
                if (location.getConstants().getMapPinGray().equals("") == false) {
                    AsyncTask.execute(() -> {
                        Bitmap customMarker = getMapPinImage(location.getConstants().getMapPinGray());
                        // Skip the marker when the pin image could not be downloaded
                        if (customMarker == null) { return; }
                        Bitmap smallMarker = Bitmap.createScaledBitmap(customMarker, 200, 200, false);

                        runOnUiThread(() -> {
                            Marker mMarker = googleMap.addMarker(new MarkerOptions().position(latlng)
                                    .title(title)
                                    .snippet(location.getAvailOtStr())
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                    .anchor((float)0.5, (float)0.5));
                            if (mMarker != null) {
                                mMarker.setTag(location.getNtwkid());
                                mMarkerArray.add(mMarker);
                            }
                        });
                    });
                } else {
                    BitmapDrawable bitmapdraw = (BitmapDrawable)ResourcesCompat.getDrawable(this.getResources(), R.drawable.map_pin_gray, null);
                    if (bitmapdraw != null) {
                        Bitmap customMarker = bitmapdraw.getBitmap();
                        Bitmap smallMarker = Bitmap.createScaledBitmap(customMarker, 200, 200, false);
                        Marker mMarker = googleMap.addMarker(new MarkerOptions().position(latlng)
                                .title(title)
                                .snippet(location.getAvailOtStr())
                                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                .anchor((float)0.5, (float)0.5));
                        if (mMarker != null) {
                            mMarker.setTag(location.getNtwkid());
                            mMarkerArray.add(mMarker);
                        }
                    }
                }
            }
        }

        // Runs right after the loop, before the background downloads finish. When it checks its
        // size, mMarkerArray holds the bundled pins and earlier markers but not the pending remote
        // pins.
        setMapListeners();
    }

    /**
     * Runs on a background thread from addMarkersToMap. Returns null on IOException or when the
     * response cannot be decoded as an image, and the caller then skips that pin. The stream is
     * closed and the connection disconnected on both paths.
     */
    private Bitmap getMapPinImage(String url) {
        Bitmap bitmap = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream input = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Positions the camera, registers the marker and info-window click handlers, then hides the
     * progress dialog.
     */
    private void setMapListeners() {

        // With no markers yet, the camera goes to the default location at zoom 13. The method
        // hides the progress dialog and returns before the click listeners are registered.
        if (mMarkerArray.size() == 0) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(Constants.defaultLocation);
            googleMap.moveCamera(update);

            CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
            googleMap.animateCamera(zoom);
            hideDialog();
            return;
        }

        // Runs once the map has loaded. It centers on userLocation when known, and on the default
        // location otherwise, then zooms to 13. Any exception is logged rather than thrown.
        googleMap.setOnMapLoadedCallback(() -> {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : mMarkerArray) {
                builder.include(marker.getPosition());
            }

            builder.build();

            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLng(Constants.defaultLocation);
                if (userLocation != null) {
                    LatLng userLatLong = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                    cu = CameraUpdateFactory.newLatLng(userLatLong);
                }
                googleMap.moveCamera(cu);
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                googleMap.animateCamera(zoom);
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e);
            }
        });

        // Pins are matched to locations by the ntwkid tag; the untagged current-position pin
        // yields null and is ignored. Returning false lets the map's default click behavior, such
        // as showing the info window, happen as well.
        googleMap.setOnMarkerClickListener(marker -> {
            String ntwkId = (String)marker.getTag();
            if (ntwkId != null && !ntwkId.equals("")) {
                for (Business_Details_Model location : globalBiz.getLocations()) {
                    if (location.getNtwkid().equals(ntwkId)) {
                        zoomMapToLatLong(location.getLatitude(), location.getLongitude());
                        break;
                    }
                }
            }

            return false;
        });

        // Tapping an info window is the path from a pin to ordering. After the version check, the
        // tagged location goes to startOrderTypesSegue as a non-catering order.
        googleMap.setOnInfoWindowClickListener(marker -> {
            if (Helpers.appOutOfDate()) {
                showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
                return;
            }

            String ntwkId = (String)marker.getTag();
            if (ntwkId != null && !ntwkId.equals("")) {
                for (Business_Details_Model location : globalBiz.getLocations()) {
                    if (location.getNtwkid().equals(ntwkId)) {
                        startOrderTypesSegue(location, false);
                        break;
                    }
                }
            }
        });

        hideDialog();
    }

    /**
     * Moves the camera instantly to the point, then animates the zoom to 13.
     */
    void zoomMapToLatLong(double lat, double lng) {
        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
        googleMap.moveCamera(update);

        CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
        googleMap.animateCamera(zoom);
    }

    /* LOCATION SERVICES*/

    public boolean checkLocationPermission() {
        // Only every fifth check actually looks at (and requests) the permission
        int checkIndex = locationCheckCt % 5;
        locationCheckCt++;
        // Worked example: at counter 0 the permission is checked and the counter becomes 1. Calls
        // at 1 through 4 return false without looking at the permission, and the call at 5 checks
        // again. A missing permission is requested on a counted call, which still returns false;
        // the answer arrives in onRequestPermissionsResult.
        if (checkIndex == 0) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                } else {
                    // No explanation needed; request the permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true only when both the GPS and network providers are enabled; a provider whose
     * query throws counts as disabled. Otherwise it builds an alert that can open the location
     * settings screen, and returns false.
     */
    private Boolean checkLocationServices() {

        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            Log.e("Exception",ex.toString());
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            Log.e("Exception",ex.toString());
        }

        if (network_enabled && gps_enabled) {
            return true;
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Location services needed");
            builder.setMessage("Please enable location services to access this feature.");

            builder
                    .setPositiveButton("Let's do it!", (dialog, which) -> {
                        // Opens the system location settings screen; the result is not awaited and
                        // nothing is rechecked on return.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.cancel();
                    })
                    .setNegativeButton("Not Now", (dialog, which) -> dialog.cancel());
            final androidx.appcompat.app.AlertDialog alert = builder.create();
            // Button colors are applied in the show listener, when the buttons exist.
            alert.setOnShowListener(dialog -> {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE );
            });
            // The alert is shown only when the shared counter is a multiple of 5 at this point and
            // the alert has not been shown before. Either way, the counter then advances by one.
            if (locationCheckCt % 5 == 0 && !showedLocPermAlert) {
                runOnUiThread(alert::show);
                showedLocPermAlert = true;
            }
            locationCheckCt++;

            return false;
        }
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled here. Other codes only reach the superclass
        // call above.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is read directly: the counter-gated check would skip the
                    // call that follows its own request. No marker is added on this path.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // On a fresh grant with services on, the my-location layer is enabled and
                        // userLocation is updated, without moving the camera.
                        if (checkLocationServices()) {
                            googleMap.setMyLocationEnabled(true);
                            fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                                if (location != null) {
                                    userLocation = location;
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private void hideKeypad() {
        // Hides the soft keyboard using the search field's window token, whichever view holds
        // focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.search_text.getWindowToken(), 0);
    }

    private void searchLoseFocus() {
        search_text.clearFocus();
    }

    /**
     * The prompt cannot be dismissed by back or an outside tap. The user picks Login / Create
     * Account, which opens LoginActivity on top of this screen, or Cancel.
     */
    private void showNotLoggedInPrompt() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Not logged in!");
        dialog.setMessage("You're not logged in! If you'd like to access this feature you'll need to sign in to your account, or create one if you haven't yet.")
                .setCancelable(false)
                .setPositiveButton("Login / Create Account", ( dialog2,  id) ->  {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", ( dialog2,  which) ->  {
                    dialog2.dismiss();
                });
        AlertDialog alert = dialog.create();
        alert.show();
        // getButton returns the buttons only after show(), so their colors are set afterward.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    private void showLoginErrorAlert() {
        // Marks the user logged out through Helpers before offering the login screen or letting
        // them cancel.
        Helpers.setLoggedOut();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Uh Oh...");
        dialog.setMessage("Something went wrong. Please try signing in again. If this problem persists, please contact support for assistance.")
                .setCancelable(false)
                .setPositiveButton("Login", ( dialog2,  id) ->  {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", ( dialog2,  which) ->  {
                    dialog2.dismiss();
                });
        AlertDialog alert = dialog.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Guard used before network actions. Returns true when AccessUtility reports a connection.
     * Otherwise it shows an alert with only an OK button and returns false, and callers stop.
     */
    public boolean isConnectedToInternet() {
        if (!AccessUtility.checkInternetConnection(this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("No Internet Connection");
            dialog.setMessage("Please verify you have an active internet connection and try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", ( dialog2,  id) ->  {
                        dialog2.cancel();
                    });
            AlertDialog alert = dialog.create();
            alert.show();
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);

            return false;
        }
        return true;
    }

    private void showDialog() {
        // Both toggles post to the UI thread, so fetch and login callbacks can call them from any
        // thread. hide() keeps the dialog instance for reuse, unlike the dismiss in onDestroy.
        runOnUiThread(() -> mDialog.show());
    }

    private void hideDialog() {
        runOnUiThread(() -> mDialog.hide());
    }

    /**
     * Gate from a chosen location to ordering; out-of-date apps get an alert. Active locations set
     * the static catering flag and currLocation, then open ordering for logged-in users or go
     * through guest confirmation. Inactive ones show their urgent message unless it is empty or
     * the text null; otherwise nothing happens.
     */
    void startOrderTypesSegue(Business_Details_Model bd, boolean isCatering) {
        if (Helpers.appOutOfDate()) {
            showAlert("App Update Required", "Please visit the Play Store and download the latest version of the app to continue.");
            return;
        }

        if (bd.getIsActive()) {
            Helpers.isCatering = isCatering;
            OrderTypeActivity.currLocation = bd;
            if (LoginActivity.globalLoggedIn) {
                launchOrderTypesActivity();
            } else {
                showConfirmGuestAlert();
            }
        }else if (bd.getUrgentMsg().equals("") == false && bd.getUrgentMsg().equals("null") == false){
            showAlert("Heads up!", bd.getUrgentMsg());
        }
    }

    void showConfirmGuestAlert() {
        // The stored counter is read and incremented before deciding, so the guest alert appears
        // on every other guest attempt, across app runs. Example: stored 0 shows the alert and
        // saves 1. The next attempt reads 1, skips the alert and goes straight to order types. At
        // 2 the alert shows again.
        int guestCheckoutCt = Helpers.settings.getInt("guestCheckoutCt", 0);

        SharedPreferences.Editor editor = Helpers.settings.edit();
        editor.putInt("guestCheckoutCt", guestCheckoutCt+1);
        editor.apply();

        if (guestCheckoutCt % 2 == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Continue as guest user?");
            dialog.setMessage(Constants.hasLoyalty ? "As a guest user you will not be able to apply rewards/discounts at checkout and your payment and order info will not be saved for next time. This purchase will also not earn you points towards the loyalty program." : "As a guest user you will not be able to apply rewards/discounts at checkout and your payment and order info will not be saved for next time.")
                    .setCancelable(true)
                    .setNegativeButton("Log In", ( dialog2, id) -> startActivity(new Intent(this, LoginActivity.class)))
                    .setPositiveButton("OK", ( dialog2, id) ->  launchOrderTypesActivity());
            AlertDialog alert = dialog.create();
            alert.show();
            Button okBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            okBtn.setTextColor(Color.BLACK);
            cancelBtn.setTextColor(Color.BLACK);
        } else {
            launchOrderTypesActivity();
        }
    }

    void launchOrderTypesActivity() {
        // Starting an order clears the tracking URL and dismisses its banner, so onResume stops
        // offering it.
        if (Checkout_Activity.trackingURL.isEmpty() == false) {
            Checkout_Activity.trackingURL = "";
            Helpers.dismissedTrackingBanner = true;
            Banner.getInstance().dismissBanner();
        }

        mDialog.setMessage("Checking order types...");
        showDialog();

        // With at least one order type, OrderTypeActivity starts while the dialog is still
        // showing. With none, the dialog is hidden and an alert explains.
        if (OrderTypeActivity.currLocation.getOrderTypes().size() > 0) {
            startActivity(new Intent(this, OrderTypeActivity.class));
        } else {
            hideDialog();
            showAlert("Oops!", "We're having trouble retrieving the available ordering options from that location. If this problem persists, please contact support for assistance.");
        }
    }

    private void showAlert(String title, String message) {
        // Shows an alert with one neutral OK button. The button's color is set after show(), when
        // the button exists.
        AlertDialog alDialog = new AlertDialog.Builder(this).create();
        alDialog.setTitle(title);
        alDialog.setMessage(message);
        alDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());
        alDialog.show();
        alDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }
}
