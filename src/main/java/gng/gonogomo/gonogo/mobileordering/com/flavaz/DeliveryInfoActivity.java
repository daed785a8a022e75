/*
 * Shows one of three forms, chosen by the order type that OrderTypeActivity selected: vehicle
 * fields for curbside, one generated field per mapping for custom, and address fields for every
 * other type. Saved addresses or vehicles, and the last values entered, are loaded into the form.
 * On Continue, saveAndContinue checks the required fields and stores the result in the static
 * currAddress, currVehicle or the mappings' user input, and only then opens OrderTimeActivity. For
 * delivery it also matches the zip to a zone, which sets the static fee and Helpers.deliveryZone.
 * The static fields outlive the activity, so returning here refills the form.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Collects what the selected order type needs before the time is chosen: the delivery address
 * (delivery, doordash), the vehicle (curbside) or the custom type's fields (custom). A saved
 * address or vehicle that OrderTypeActivity fetched can be picked to fill the form. Then
 * OrderTimeActivity.
 */
public class DeliveryInfoActivity extends AppCompatActivity {

    public static Date selectedDate = new Date();
    // Keys: address, unit, city, state, zip, note, contactless, AddressStr
    public static HashMap<String, Object> currAddress = new HashMap<>();
    // Keys: make, model, color, VehicleStr
    public static HashMap<String, Object> currVehicle = new HashMap<>();
    // Minutes, the delivery zone's average delivery time (read by OrderTimeActivity)
    public static int deliveryTime = 0;
    /**
     * Each entry uses the same keys as currAddress (or currVehicle, for vehicleArray), because
     * fillAddress and fillVehicle read them by those keys; an empty list keeps the spinner hidden.
     */
    public static ArrayList<HashMap<String, Object>> streetAddressArray = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> vehicleArray = new ArrayList<>();
    /**
     * Set by setDeliveryZone from the matched zone's DeliveryFee, and reset to 0.00 on every zip
     * check, including one that finds no zone.
     */
    public static double deliveryFee = 0.00;

    /**
     * Compared against "curbside" and "custom"; any other string, including "delivery" and
     * "doordash", is handled as an address order.
     */
    private String orderType = "";

    private EditText editText_street;
    private EditText editText_unit;
    private EditText editText_city;
    private EditText editText_state;
    private EditText editText_zip;
    private EditText editText_note;
    private CheckBox checkBox_contactless;
    private EditText editText_make;
    private EditText editText_model;
    private EditText editText_color;
    /**
     * Holds one field per mapping, in mapping order; saveAndContinue pairs customFields.get(i)
     * with mappings.get(i), so the mapping list must not change size or order between onCreate and
     * Continue.
     */
    private final ArrayList<EditText> customFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_info);

        orderType = OrderTypeActivity.selectedOrderType.getOrderType();

        editText_street = findViewById(R.id.editText_street);
        editText_unit = findViewById(R.id.editText_unit);
        editText_city = findViewById(R.id.editText_city);
        editText_state = findViewById(R.id.editText_state);
        editText_zip = findViewById(R.id.editText_zip);
        editText_note = findViewById(R.id.editText_note);
        checkBox_contactless = findViewById(R.id.checkBox_contactless);
        editText_make = findViewById(R.id.editText_make);
        editText_model = findViewById(R.id.editText_model);
        editText_color = findViewById(R.id.editText_color);

        switch (orderType) {
            case "curbside":
                findViewById(R.id.ll_vehicle).setVisibility(View.VISIBLE);
                setupSavedSpinner(vehicleArray, "Select a saved vehicle");
                // A vehicle stored by an earlier Continue is restored, so coming back from the
                // time screen keeps what was entered.
                if (!currVehicle.isEmpty()) {
                    fillVehicle(currVehicle);
                }
                break;
            case "custom":
                LinearLayout ll_custom = findViewById(R.id.ll_custom);
                ll_custom.setVisibility(View.VISIBLE);
                for (CustomObjects.CotMapping mapping : OrderTypeActivity.selectedOrderType.getMappings()) {
                    EditText field = new EditText(this);
                    field.setHint(mapping.getValue());
                    // Each field is seeded with the mapping's previous input, which
                    // saveAndContinue writes back on success.
                    field.setText(mapping.getUserInput());
                    ll_custom.addView(field);
                    customFields.add(field);
                }
                break;
            default:
                // delivery and doordash
                findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                // saveAndContinue also ANDs the box with Helpers.allowUnattended, so a hidden box
                // can never set contactless.
                checkBox_contactless.setVisibility(Helpers.allowUnattended ? View.VISIBLE : View.GONE);
                setupSavedSpinner(streetAddressArray, "Select a saved address");
                if (!currAddress.isEmpty()) {
                    fillAddress(currAddress);
                }
        }

        Button button_continue = findViewById(R.id.button_continue);
        button_continue.setOnClickListener(v -> saveAndContinue());
    }

    private void setupSavedSpinner(final ArrayList<HashMap<String, Object>> saved, String prompt) {
        // With nothing saved, the spinner keeps its layout visibility and gets no adapter or
        // listener.
        if (saved.isEmpty()) {
            return;
        }

        ArrayList<String> names = new ArrayList<>();
        names.add(prompt);
        for (HashMap<String, Object> item : saved) {
            // orderType picks the label builder, so the list passed in must match the type:
            // vehicle maps for curbside, address maps otherwise.
            names.add(orderType.equals("curbside") ? vehicleStr(item) : addressStr(item));
        }

        Spinner spinner_saved = findViewById(R.id.spinner_saved);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_saved.setAdapter(adapter);
        spinner_saved.setVisibility(View.VISIBLE);

        // Position 0 is the prompt, so picking it leaves the form as it is.
        spinner_saved.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    return;
                }
                // Spinner positions are one ahead of the saved list because of the prompt: with
                // two saved addresses, position 2 fills saved.get(1).
                if (orderType.equals("curbside")) {
                    fillVehicle(saved.get(i - 1));
                } else {
                    fillAddress(saved.get(i - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void fillAddress(HashMap<String, Object> address) {
        editText_street.setText(CustomObjects.readText(address, "address"));
        editText_unit.setText(CustomObjects.readText(address, "unit"));
        editText_city.setText(CustomObjects.readText(address, "city"));
        editText_state.setText(CustomObjects.readText(address, "state"));
        editText_zip.setText(CustomObjects.readText(address, "zip"));
        editText_note.setText(CustomObjects.readText(address, "note"));
        // Boolean.TRUE.equals leaves the box unchecked when the key is missing or holds anything
        // other than true.
        checkBox_contactless.setChecked(Boolean.TRUE.equals(address.get("contactless")));
    }

    private void fillVehicle(HashMap<String, Object> vehicle) {
        editText_make.setText(CustomObjects.readText(vehicle, "make"));
        editText_model.setText(CustomObjects.readText(vehicle, "model"));
        editText_color.setText(CustomObjects.readText(vehicle, "color"));
    }

    /**
     * Every branch returns with an alert on a missing field before touching shared state, so
     * stored values change only for a complete form; startActivity is reached only through a break
     * or the end of the default branch.
     */
    private void saveAndContinue() {
        switch (orderType) {
            case "curbside":
                HashMap<String, Object> vehicle = new HashMap<>();
                vehicle.put("make", editText_make.getText().toString().trim());
                vehicle.put("model", editText_model.getText().toString().trim());
                vehicle.put("color", editText_color.getText().toString().trim());
                // Values are trimmed first, so a field holding only spaces counts as empty.
                if (vehicle.containsValue("")) {
                    showAlert("Please enter your vehicle's make, model and color.");
                    return;
                }
                vehicle.put("VehicleStr", vehicleStr(vehicle));
                // Clear and putAll update the shared map in place instead of replacing the
                // reference, and run only after the check passes.
                currVehicle.clear();
                currVehicle.putAll(vehicle);
                break;
            case "custom":
                ArrayList<CustomObjects.CotMapping> mappings = OrderTypeActivity.selectedOrderType.getMappings();
                // All fields are checked before any input is written, so a failed check leaves
                // every mapping's earlier input untouched; the alert names the first empty field.
                for (int i = 0; i < mappings.size(); i++) {
                    if (customFields.get(i).getText().toString().trim().equals("")) {
                        showAlert("Please enter " + mappings.get(i).getValue() + ".");
                        return;
                    }
                }
                for (int i = 0; i < mappings.size(); i++) {
                    mappings.get(i).setUserInput(customFields.get(i).getText().toString().trim());
                }
                break;
            default:
                HashMap<String, Object> address = new HashMap<>();
                address.put("address", editText_street.getText().toString().trim());
                address.put("city", editText_city.getText().toString().trim());
                address.put("state", editText_state.getText().toString().trim());
                address.put("zip", editText_zip.getText().toString().trim());
                // Only the four required fields are in the map at this check; unit and note are
                // added after it, so they may be left blank.
                if (address.containsValue("")) {
                    showAlert("Please enter the street address, city, state and zip code.");
                    return;
                }
                address.put("unit", editText_unit.getText().toString().trim());
                address.put("note", editText_note.getText().toString().trim());
                address.put("contactless", Helpers.allowUnattended && checkBox_contactless.isChecked());
                address.put("AddressStr", addressStr(address));
                // Only delivery checks the zone; doordash skips it. setDeliveryZone resets the
                // fee, time and zone before searching, so a refused zip leaves them cleared while
                // currAddress keeps its previous value.
                if (orderType.equals("delivery") && !setDeliveryZone(CustomObjects.readText(address, "zip"))) {
                    showAlert("This location doesn't deliver to " + address.get("zip") + ". Please enter another address.");
                    return;
                }
                currAddress.clear();
                currAddress.putAll(address);
        }

        startActivity(new Intent(DeliveryInfoActivity.this, OrderTimeActivity.class));
    }

    /**
     * The zone among those OrderTypeActivity fetched whose zip codes hold the address's zip
     * gives the delivery fee and, once deliveryTime is reset, the average delivery time
     * OrderTimeActivity reads. False, with no zone or fee, when no zone serves the zip.
     */
    @SuppressWarnings("unchecked")
    private static boolean setDeliveryZone(String zip) {
        Helpers.deliveryZone = new HashMap<>();
        deliveryFee = 0.00;
        deliveryTime = 0;
        // Zones are searched in list order, and the first one whose list contains the zip wins.
        for (HashMap<String, Object> zone : (ArrayList<HashMap<String, Object>>) Helpers.deliveryZones.get("data")) {
            // The zone's zip list is split on commas and each piece is compared exactly to the
            // zip: for "62701,62702", the zip "62702" matches.
            if (Arrays.asList(CustomObjects.readText(zone, "zipCodes").split(",")).contains(zip)) {
                Helpers.deliveryZone = zone;
                // parseDouble throws NumberFormatException if DeliveryFee is not numeric text.
                deliveryFee = Double.parseDouble(CustomObjects.readText(zone, "DeliveryFee"));
                return true;
            }
        }
        return false;
    }

    /**
     * "street unit, city, state zip", e.g. "12 Main St Apt 4, Springfield, IL 62701".
     */
    private static String addressStr(HashMap<String, Object> address) {
        String unit = CustomObjects.readText(address, "unit");
        // A blank unit drops both the unit and its leading space, giving "12 Main St, Springfield,
        // IL 62701".
        return CustomObjects.readText(address, "address") + (unit.equals("") ? "" : " " + unit) + ", "
                + CustomObjects.readText(address, "city") + ", " + CustomObjects.readText(address, "state") + " "
                + CustomObjects.readText(address, "zip");
    }

    /**
     * "color make model", e.g. "Red Honda Civic".
     */
    private static String vehicleStr(HashMap<String, Object> vehicle) {
        return CustomObjects.readText(vehicle, "color") + " " + CustomObjects.readText(vehicle, "make") + " "
                + CustomObjects.readText(vehicle, "model");
    }

    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(DeliveryInfoActivity.this).create();
        alertDialog.setTitle("Uh Oh");
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
        // getButton is called after show because the dialog's buttons exist only once it is shown.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }
}
