package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//*******************************************************************************
public class LoyaltyActivity extends AppCompatActivity {

    // *******************************************************************************
    // Variables

    // listview
    private ListView listview;

    // custom objects
    private CustomAdapter customAdapter = new CustomAdapter();

    // layout objects
    private Button badge_lbl;
    private ProgressDialog mDialog;
    private TextView tV_pointsTotal;

    // global variables
    private Integer balance = 0;

    // public arrays
    public static ArrayList<HashMap<String,Object>> redeemArray = new ArrayList<>();

    // global selection variables
    public static Integer selectedIdx = 0;

    // *******************************************************************************
    // on resume activity...
    // *******************************************************************************
    @Override
    public void onResume() {

        // Runs on every return to the front, so the badge and balance refresh after coming back
        // from the voucher, rewards or transfer screens. The dialog shown here is hidden in the
        // balance callback.
        super.onResume();

        // refresh balance
        showDialog();
        // This reads LoginActivity.userDetailDict right away, before pullUserDetail below answers,
        // so the badge shows whatever values the map held at that moment until the balance
        // callback updates it from the refreshed detail.
        updateBadgeImages();
        updateUserBalance();

    }

    // *******************************************************************************
    // on create activity...
    // *******************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty);

        // assign global helper to shared prefs for saving and retrieving locals
        Helpers.settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

        // if we made it here, set dialog
        mDialog = new ProgressDialog(LoyaltyActivity.this);
        // The dialog cannot be cancelled by the user, so every loading path must end in hideDialog
        // or the screen stays blocked.
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        // show loading screen
        showDialog();

        // reset balance to 0
        balance = 0;

        // price label
        tV_pointsTotal = findViewById(R.id.textView_points_total);

        // image views
        ImageView imageView_loyaltyIcon = findViewById(R.id.imageView_icon);
        ImageView imageView_left = findViewById(R.id.imageView_left);
        ImageView imageView_right = findViewById(R.id.imageView_right);

        // buttons
        final Button earnPoints = findViewById(R.id.button_earn);
        Button rewards = findViewById(R.id.button_rewards);

        // labels
        TextView currencyLabel = findViewById(R.id.currencyLabel);

        ImageView imageView_sombrero = findViewById(R.id.imageView_sombrero);
        TextView textView5_rewards_TEXT = findViewById(R.id.textView5_rewards_TEXT);
        badge_lbl = findViewById(R.id.badge_lbl);

        // set associated labels
        Button btn_bal_transfer = findViewById(R.id.btn_balance_transfer);
        ImageView iV_balance_transfer_icon = findViewById(R.id.iV_balance_transfer_icon);
        TextView tV_balance_transfer_text = findViewById(R.id.tV_balance_transfer_text);

        // background
        ImageView imageView_bg = findViewById(R.id.imageView_loyalty_bg);

        // instantiate
        imageView_sombrero.setVisibility(View.GONE);

        // check for settings
        // check for show logo
        if (Constants.hasLoyaltyIcon) {
            Glide.with(this).load(R.drawable.co_loyalty_icon).into(imageView_loyaltyIcon);
            imageView_loyaltyIcon.setVisibility(View.VISIBLE);
        } else {
            imageView_loyaltyIcon.setVisibility(View.GONE);
        }

        // check for show balance xfer btn
        if (Constants.showBalTferBtn) {
            btn_bal_transfer.setVisibility(View.VISIBLE);
            iV_balance_transfer_icon.setVisibility(View.VISIBLE);
            tV_balance_transfer_text.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the transfer controls' space in the layout, so
            // nearby views do not shift.
            btn_bal_transfer.setVisibility(View.INVISIBLE);
            iV_balance_transfer_icon.setVisibility(View.INVISIBLE);
            tV_balance_transfer_text.setVisibility(View.INVISIBLE);
        }

        // check for loyalty bg image
        if (Constants.hasLoyaltyBgImage) {
            imageView_bg.setVisibility(View.VISIBLE);
        } else {
            imageView_bg.setVisibility(View.GONE);
        }

        // instantiate other objects
        imageView_left.setVisibility(View.INVISIBLE);
        imageView_right.setVisibility(View.INVISIBLE);
        currencyLabel.setText("POINTS");

        // set font
        Typeface helvetica = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");
        // Both typefaces load the same asset file.
        Typeface helveticaBlack = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");

        // set font on balance label
        tV_pointsTotal.setTypeface(helvetica);
        // Sizes from Constants are read as sp, so they scale with the user's font setting.
        tV_pointsTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.loyaltyFontSize);

        // set font on rewards label
        textView5_rewards_TEXT.setTypeface(helveticaBlack);
        textView5_rewards_TEXT.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.loyaltyRewardsLabelFontSize);

        // check for show earn btn
        if (!Constants.showEarn) {
            earnPoints.setVisibility(View.GONE);
        }

        // button touch events
        // earn points
        earnPoints.setOnClickListener(view -> {

            // go to earn points screen
            startActivity(new Intent(LoyaltyActivity.this, ScanViewActivity.class));
        });

        // rewards
        rewards.setOnClickListener(view -> {

            // Connectivity is checked only at tap time. The loading dialog is hidden first so the
            // alert is not stuck behind it.
            if (!AccessUtility.checkInternetConnection(LoyaltyActivity.this)) {

                // close dialog
                hideDialog();

                // show alert prompt
                AlertDialog.Builder builder = new AlertDialog.Builder(LoyaltyActivity.this);
                AlertDialog alert11;
                builder.setTitle("No Internet Connection");
                builder.setMessage("Please verify you have an active internet connection and try again.").setCancelable(false).setPositiveButton("OK", (di, i) -> di.cancel());
                alert11 = builder.create();
                alert11.show();
                // AlertDialog creates its buttons in show(), so getButton returns null until then.
                // Recolouring must come after show().
                Button button = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(Color.BLACK);

            } else {

                // go to rewards screen
                startActivity(new Intent(LoyaltyActivity.this, RewardsActivity.class));

            }

        });

        // balance xfer touch event
        btn_bal_transfer.setOnClickListener(view -> {

            // check for requires profile update
            if (Constants.requiresProfileChg) {

                // go to update profile
                segueUpdateProfile();

            } else {

                // go to screen
                startActivity(new Intent(LoyaltyActivity.this, BalanceTransferActivity.class));
            }

        });

        // set list view
        listview = findViewById(R.id.lv_market_rewards);

        // set custom adapter
        customAdapter = new CustomAdapter();

    }

    // *******************************************************************************
    // setup action bar button
    // *******************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_forgot_to_scan, menu);
        return true;
    }

    // *******************************************************************************
    // on prepare options menu (hide/show if forgot to scan is >available)
    // *******************************************************************************
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared, so the item follows the value of
        // Constants.forgotToScan at that moment.
        menu.findItem(R.id.forgot_to_scan).setVisible(Constants.forgotToScan);
        return true;
    }

    // *******************************************************************************
    // on actionbar button touch
    // *******************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.forgot_to_scan) {
            // Forgot-to-scan needs a logged-in user. Otherwise a prompt offers the login screen.
            if (LoginActivity.globalLoggedIn) {
                // start forgot to scan activity
                startActivity(new Intent(LoyaltyActivity.this, ForgotToScanActivity.class));
            } else {
                showNotLoggedInPrompt();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    // *******************************************************************************
    // show prompt warning that user is not logged in
    // *******************************************************************************
    private void showNotLoggedInPrompt() {
        AlertDialog alert11;
        AlertDialog.Builder builder = new AlertDialog.Builder(LoyaltyActivity.this);
        builder.setTitle("Not logged in!");
        builder.setMessage("You're not logged in! If you'd like to access this feature you'll need to sign in to your account, or create one if you haven't yet.")
                .setCancelable(false)
                .setPositiveButton("Login / Create Account", (di, i) -> {

                    startActivity(new Intent(LoyaltyActivity.this, LoginActivity.class));

                })
                .setNegativeButton("Cancel", (di, i) -> {

                    di.dismiss();

                });
        alert11 = builder.create();
        alert11.show();
        Button btn2 = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
        btn2.setTextColor(Color.BLACK);
        Button btn3 = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn3.setTextColor(Color.GRAY);
    }

    // *******************************************************************************
    // segue to update profile
    // *******************************************************************************
    private void segueUpdateProfile() {

        // go to update profile screen
        startActivity(new Intent(LoyaltyActivity.this, UpdateProfileActivity.class));

    }

    // *******************************************************************************
    // update the balance
    // *******************************************************************************
    private void updateUserBalance() {

        // The callback ignores its response argument and reads "wallet" from
        // LoginActivity.userDetailDict.
        HznCalls.pullUserDetail(response -> {

            String balanceStr;

            // get current balance
            try {
                // get response
                balanceStr = LoginActivity.userDetailDict.get("wallet").toString();
            } catch (Exception e) {
                // The wallet value is tried as text, then as a cast Integer, then through
                // String.valueOf, which gives "null" for a missing wallet.
                try {
                    balanceStr = Integer.toString(Integer.class.cast(LoginActivity.userDetailDict.get("wallet")));
                } catch (Exception e1) {
                    try {
                        balanceStr = String.valueOf(LoginActivity.userDetailDict.get("wallet"));
                    } catch (Exception e2) {
                        Log.e("Exception", e2.toString());
                        balanceStr = "0";
                    }
                }
            }

            // parse the balance; a wallet with no value ("null") counts as 0
            balance = balanceStr.equals("null") ? 0 : Integer.parseInt(balanceStr);

            // balance is set before the adapter refresh below, so rows are recoloured against the
            // new value.
            String pointsValue;

            try {
                pointsValue = String.valueOf(balance);
            } catch (Exception e) {
                pointsValue = balance.toString();
            }

            // update balance points total label
            tV_pointsTotal.setText(pointsValue);

            // the refreshed detail may hold new offers
            updateBadgeImages();

            // alert adapter of change
            customAdapter.notifyDataSetChanged();

            // enable touch
            hideDialog();

        });
    }

    // *******************************************************************************
    // show the modal when loading
    // *******************************************************************************
    private void showDialog() {
        // Routed through runOnUiThread so callers on any thread can use it. On the UI thread it
        // runs at once.
        runOnUiThread(() -> {
            mDialog.show();
        });
    }

    // *******************************************************************************
    // hide modal when loading has finished
    // *******************************************************************************
    private void hideDialog() {
        runOnUiThread(() -> {
            // hide() keeps the dialog for reuse on the next load. It is only dismissed in
            // onDestroy.
            mDialog.hide();
        });
    }

    // *******************************************************************************
    // on destroy activity
    // *******************************************************************************
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here releases the dialog's window along with the activity.
        mDialog.dismiss();
    }

    // *******************************************************************************
    // update badge images
    // *******************************************************************************
    public void updateBadgeImages() {

        // create a new count variable
        Integer newOfferCount = 0;

        // get user count values
        newOfferCount = (Integer) LoginActivity.userDetailDict.get("newOfferCt");

        // check for offers
        if (newOfferCount != null) {

            // offers
            if (newOfferCount > 0) {
                // show the offer count on the badge
                badge_lbl.setText(String.valueOf(newOfferCount));
                // The badge shows only for a positive newOfferCt. Zero, a negative value or a
                // missing key hides it but keeps its space. The value must be stored as an Integer
                // for the cast above.
                badge_lbl.setVisibility(View.VISIBLE);
            } else {
                badge_lbl.setVisibility(View.INVISIBLE);
            }

        } else {

            // no offers
            badge_lbl.setVisibility(View.INVISIBLE);
        }
    }

    // *******************************************************************************
    // set up the list
    // *******************************************************************************
    public void setupList() {

        // set adapter and show the list, which an offline start hides
        listview.setAdapter(customAdapter);
        listview.setVisibility(View.VISIBLE);

        // capture touch events
        listview.setOnItemClickListener((listView, view, position, id) -> {

            // make sure we have a point cost to use, if so store the selection and segue
            if (redeemArray.get(position).get("ptCost") != null) {

                // get point cost
                int pointCost = Integer.parseInt(Objects.requireNonNull(redeemArray.get(position).get("ptCost")).toString());

                // set selection index
                selectedIdx = position;

                // make sure reward is affordable
                if (pointCost > balance) {

                    // Rows whose ptCost is null do nothing on tap. selectedIdx is already updated
                    // even when the reward is refused. Example: with balance 120, a cost of 150
                    // shows this prompt, while a cost of 120 or 100 opens the voucher screen.
                    insuffBalPrompt();

                } else {
                    // go to voucher screen
                    startActivity(new Intent(LoyaltyActivity.this, VoucherActivity.class));
                }

            }
        });

        // close modal
        hideDialog();
    }

    // *******************************************************************************
    // show prompt that user needs more points to redeem the selected reward
    // *******************************************************************************
    public void insuffBalPrompt() {

        // init alert prompt
        AlertDialog.Builder builder = new AlertDialog.Builder(LoyaltyActivity.this);
        AlertDialog alert11;
        builder.setTitle("Uh Oh!");
        builder.setMessage("You need more POINTS to redeem this reward.").setCancelable(false).setPositiveButton("OK", (di, i) -> {

            // close prompt
            di.dismiss();

        });
        alert11 = builder.create();
        alert11.show();
        Button btn2 = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
        btn2.setTextColor(Color.BLACK);

    }

    // *******************************************************************************
    // on start activity
    // *******************************************************************************
    @Override
    public void onStart() {

        // Rewards are fetched on every start. Each successful load calls setupList again, which
        // reattaches the adapter and click listener and shows the list.
        super.onStart();

        // retrieve market place rewards
        getLoyaltyRewards();

    }

    // *******************************************************************************
    // retrieve the actual rewards...
    // *******************************************************************************
    private void getLoyaltyRewards() {

        // create params
        Map<String, String> params = new HashMap<>();

        // check internet connection
        if (!AccessUtility.checkInternetConnection(LoyaltyActivity.this)) {

            // show alert prompt
            AlertDialog.Builder builder = new AlertDialog.Builder(LoyaltyActivity.this);
            // When offline, the list is hidden until a later start loads it in setupList.
            AlertDialog alert11;
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please verify you have an active internet connection and try again.").setCancelable(false).setPositiveButton("OK", (di, i) -> di.cancel());
            alert11 = builder.create();
            alert11.show();
            Button button = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(Color.BLACK);

            // close dialog
            hideDialog();

            // hide list view
            listview.setVisibility(View.GONE);

        } else {
            // add parameters
            params.put("partnerID", Constants.partnerID.toString());

            // make call
            String url = "https://www.orderingsupport.example/orderApi1909Secure/index.php/api/pullCustomLoyaltyRewards";
            // The reply goes to queryResponseHandler. The list is built only when msg is
            // "success".
            WebServiceCalls.callToAPI(url, params, this::queryResponseHandler);
        }

    }

    // *******************************************************************************
    // query response handler
    // *******************************************************************************
    private void queryResponseHandler(String response) {
        // check for response
        if (!response.equals("")) {

            // Get Arrays
            try {

                // create json object from response string
                JSONObject jObject = new JSONObject(response);

                // get message
                String msg = jObject.getString("msg");

                // get array of rewards
                JSONArray jsonArray = jObject.getJSONArray("desc");

                // check msg response to parse json correctly
                if (msg.equals("success")) {

                    // initialize response
                    redeemArray = Helpers.breakJsonArray(jsonArray);

                    // set up list
                    setupList();

                }

            } catch (JSONException ex) {

                // log the parse error
                Log.e("Error", ex.toString());
            }

        }

    }

    // *******************************************************************************
    // custom adapter object
    // *******************************************************************************
    class CustomAdapter extends BaseAdapter {

        // get count of elements in array list
        @Override
        public int getCount() {
            // The count comes from the static redeemArray, which is shared by every instance and
            // read by other screens through selectedIdx.
            return redeemArray.size();
        }

        // get item
        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in redeemArray directly, so getItem and getItemId are
            // not used.
            return null;
        }

        // get item id
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // get view
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // inflate
            View rowView = getLayoutInflater().inflate(R.layout.layout_listview_market_rewards, parent, false);

            // init objects
            TextView textView_item_name = rowView
                    .findViewById(R.id.textView_loyalty_name);
            // Every row is inflated fresh instead of reusing convertView. As a result, affordable
            // rows keep the layout's default colour without being reset.
            TextView textView_loyalty_points = rowView
                    .findViewById(R.id.textView_loyalty_points);
            TextView textView_currency = rowView
                    .findViewById(R.id.textView_currency);

            // check for sufficient balance
            if (redeemArray.get(position).get("ptCost") != null && Integer.parseInt(redeemArray.get(position).get("ptCost").toString()) > balance) {

                // insufficient funds
                textView_item_name.setTextColor(getResources().getColor(R.color.loyaltyInsufficientPointsColor));
                // A ptCost that is present must parse as an integer; a row without one is not
                // coloured and shows no cost. Only a cost strictly above the balance is
                // greyed, the same rule the tap handler uses. Example: with balance 100, cost 100
                // stays normal and cost 101 is coloured.
                textView_loyalty_points.setTextColor(getResources().getColor(R.color.loyaltyInsufficientPointsColor));

            }

            // set item name
            textView_item_name.setText(redeemArray.get(position).get("item").toString());

            // set price
            textView_loyalty_points.setText(Objects.toString(redeemArray.get(position).get("ptCost"), ""));

            // set currency prefix
            textView_currency.setText("POINTS");

            // Each row shows the item name, its point cost and the fixed "POINTS" label.
            return rowView;
        }

    }

}
