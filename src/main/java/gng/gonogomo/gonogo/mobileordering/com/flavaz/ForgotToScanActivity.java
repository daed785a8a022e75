/*
 * Lets a member claim loyalty points for an in-store order. They pick a location from a spinner of
 * the business's locations, behind a "Select Location" placeholder, type an order id and submit.
 * The request goes to the in-store loyalty endpoint, and the JSON reply is flattened with
 * Helpers.breakJsonObject and turned into a success or failure alert. The locations come from the
 * static HomeMaps_Activity.globalBiz. When it is null, an alert sends the user back to the map
 * screen instead. One ProgressDialog is shared by the whole screen: it is shown before the request
 * and hidden by every alert.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotToScanActivity extends AppCompatActivity {

    private EditText receiptID_tF;
    private ProgressDialog mDialog;
    private final ArrayList<String> pickerDataArray = new ArrayList<>();
    private Business_Details_Model selectedLocation = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDialog is built before the early return in onCreate, so it exists here, and dismissing
        // it stops the dialog outliving the window.
        mDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_to_scan);

        Button btn_scan = findViewById(R.id.btn_submit);

        receiptID_tF = findViewById(R.id.eT_receiptID);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        // Establish the array list for location selection
        pickerDataArray.add("Select Location");

        // Check required data
        if (HomeMaps_Activity.globalBiz == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Oops!");
            builder.setMessage("We're unable to load the required data. " + Constants.CONTACT_SUPPORT_PHRASE)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> {
                        dialog.cancel();
                        // The OK button closes this screen and opens HomeMaps_Activity, where the
                        // business data is loaded.
                        Intent intent = new Intent(ForgotToScanActivity.this, HomeMaps_Activity.class);
                        ForgotToScanActivity.this.finish();
                        startActivity(intent);
                    });
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            // Returning here leaves the spinner empty and the submit button without a listener, so
            // no claim can be sent without business data.
            return;
        }

        // Add locations to the location spinner
        if (HomeMaps_Activity.globalBiz.getLocations().size() > 0) {
            Business_Details_Model currentLocation;
            // Each location becomes a label such as "Downtown - 12 Main St", placed one slot after
            // the placeholder, so list index k sits at spinner position k + 1.
            for (int key = 0; key < HomeMaps_Activity.globalBiz.getLocations().size(); key++) {
                currentLocation = HomeMaps_Activity.globalBiz.getLocations().get(key);
                String pickerLabel = currentLocation.getName() + " - " + currentLocation.getAddress();
                pickerDataArray.add(pickerLabel);
            }
        }

        setupSpinners();

        btn_scan.setOnClickListener(v -> {
            forgotToScanPoints();
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forgot_scan_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.info_icon) {
            // Only the info icon is handled; other items fall through to the default handling
            // below.
            showAlert("Requirements", "Order must be less than 7 days old, must be from a valid location that participates in the app and should be a valid ORDER ID/CLOVER ID, not a PAYMENT/TRANSACTION ID.");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the location selection
     */
    private void setupSpinners() {
        //Spinner
        Spinner mSpinner = findViewById(R.id.spinner_location);
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pickerDataArray);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(locationAdapter);
        mSpinner.setBackgroundColor(Color.WHITE);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedOption = parent.getItemAtPosition(position).toString();
                if (!selectedOption.equals("Select Location")) {
                    // Undoes the placeholder offset: spinner position 2 maps to location index 1.
                    selectedLocation = HomeMaps_Activity.globalBiz.getLocations().get(position - 1); // Account for the added field
                } else {
                    // Choosing the placeholder clears the choice, so a submit is refused until a
                    // real location is picked again.
                    selectedLocation = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void forgotToScanPoints() {

        // Still null if the user never moved off the placeholder.
        if(selectedLocation == null){
            showAlert("No Selection!", "Please select a location and try again.");
            return;
        }

        mDialog.setMessage("Claiming points...");
        showDialog();

        HashMap<String, String> paramsMap = new HashMap<>();

        String orderID = receiptID_tF.getText().toString();
        // The location's POS id goes into the query as is, while the typed order id is
        // URL-encoded, so "A 1" is sent as "A%201". The params map is empty because all data
        // travels in the URL.
        WebServiceCalls.callToAPI(Constants.HZN_API_URL+"/order/loyalty/in-store?locationPosId="+selectedLocation.getPosLocationId()+"&orderOrPaymentPosId="+Uri.encode(orderID),
                paramsMap, response -> {
                    /************************
                     * Response
                     *************************/

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        HashMap<String, Object> myHash = Helpers.breakJsonObject(jsonObject);

                        // The cast assumes the flattened "_success" value is a Boolean, and a
                        // missing key gives null.
                        Boolean responseStatus = (Boolean) myHash.get("_success"); // "_error" or "_success" is part of the status

                        // Boolean.TRUE.equals treats a null status as failure without unboxing.
                        if (Boolean.TRUE.equals(responseStatus)) {
                            //Successful Receipt
                            HashMap nestedHash = (HashMap) myHash.get("_data");
                            if (nestedHash == null) {

                                showFailAlert();

                            } else {

                                // With 25 earned points the message reads "25 points added
                                // successfully.", while a missing or zero value falls back to the
                                // generic success text.
                                Integer pointsEarned = (Integer) nestedHash.get("earnedPoints");

                                showAlert("Success!",  pointsEarned != null && pointsEarned > 0 ? pointsEarned + " points added successfully." : "Your points have been claimed successfully!");
                            }

                        } else if (myHash.get("_error") != null) { //Response status was an error

                            String errorMessage = (String) myHash.get("_error");

                            // An empty error string would give a blank alert, so the default
                            // failure text is used instead.
                            if (errorMessage == null || errorMessage.equals("")) {
                                showFailAlert();
                            } else {
                                showFailAlert(errorMessage);
                            }

                        } else {

                            showFailAlert();

                        }
                    } catch (JSONException e) {
                        Log.e("Exception", e.toString());

                        // A reply that is not valid JSON shows the generic failure alert, which
                        // also hides the progress dialog.
                        showFailAlert();
                    }
                });
    }

    private void showFailAlert() {
        showFailAlert("Unable to add points.");
    }

    private void showFailAlert(String mess) {
        // Hiding the progress dialog first keeps it from staying over the alert.
        hideDialog();
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ForgotToScanActivity.this).create();
        alertDialog.setTitle("Uh Oh!");
        alertDialog.setMessage(mess);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    private void showAlert(String title, String mess) {
        // Every result path ends here or in showFailAlert, so the progress dialog is always hidden
        // once a reply is handled.
        hideDialog();
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ForgotToScanActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(mess);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    private void showDialog() {
        // Posting to the UI thread lets this be called from the web callback, whatever thread that
        // runs on.
        runOnUiThread(() -> mDialog.show());
    }
    private void hideDialog() {
        // hide() keeps the dialog so it can be shown again on the next submit; onDestroy dismisses
        // it for good.
        runOnUiThread(() -> mDialog.hide());
    }

}
