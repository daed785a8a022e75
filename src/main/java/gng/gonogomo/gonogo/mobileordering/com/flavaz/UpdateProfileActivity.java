/*
 * Lets a signed-in user edit the profile data handed over from the login screen and, optionally,
 * verify their phone with a text code. setButtons fills the fields from the static user map and
 * attaches the field and button listeners. A submit tap runs the phone, password, email and zip
 * checks in that order, and each check may add values to the shared params map and raise the
 * updated flag. Network replies go through queryResponseHandler, which reads the queryNum field
 * set just before each call to tell a profile update reply from a code request reply. The options
 * menu adds an account deletion that needs typed confirmation and logs the user out on success.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity  extends AppCompatActivity {

    /**
     * Kept as a field so the unverified-phone popup can re-run the whole submit flow through
     * performClick.
     */
    private Button btn_Submit;
    private EditText tv_PhoneNumber, tv_email, tv_oldPassword, tv_password, tv_confirmPassword, tv_zip;

    /**
     * Both flags are set by the check methods when they add something to params. updated decides
     * whether submit sends a request at all. passwordUpdated tells the update reply handler to
     * save the new password as the stored login.
     */
    private Boolean updated = false, passwordUpdated = false;

    /**
     * Static, and replaced in onCreate with the map from LoginActivity. Its email and zipcode
     * entries are the baseline the email and zip checks compare against, so unchanged values are
     * not sent.
     */
    private static HashMap<String, Object> userDetailDict = new HashMap<>();

    // VOLLEY
    private String url = "";
    private static final String TAG = "UpdateProfileActivity";
    /**
     * Request body for the profile update. It is cleared at the start of each submit tap and
     * filled by the check methods before userID, partner and source are appended.
     */
    private final Map<String, String> params = new HashMap<>();
    private String userid;
    private ProgressDialog mDialog;
    /**
     * Selects the branch in queryResponseHandler: 1 for the profile update reply, 2 for the
     * verification-code request reply. Each callback sets it right before calling the handler, so
     * it matches the reply being handled.
     */
    private Integer queryNum;

    /**
     * verifyPhone comes from the business constants and turns the text-code flow on. phoneVerified
     * becomes true from a stored phoneValidated value or an approved code. confirmedNoVerify
     * records that the user chose to go on without verifying, which stops further automatic code
     * requests.
     */
    private Boolean verifyPhone = false, phoneVerified = false, confirmedNoVerify = false;

    // Password Visibility toggle
    private Button btn_show_password;
    /**
     * Count of show/hide taps; an even count means the passwords are currently hidden, so the next
     * tap reveals them.
     */
    private Integer passwordTapCt = 0;

    private ImageView verified_icon_imageView;
    private TextView verify_asterisk_label;
    /**
     * Text length after the previous edit. It lets the phone TextWatcher tell typing from
     * deleting, so hyphens are inserted only while the text grows.
     */
    private int lastLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        Helpers.settings = getSharedPreferences("UserInfo", MODE_PRIVATE);// Set shared preferences for utility helpers class
        // One progress dialog is reused for every network wait; its message is changed before each
        // show, and showAlert and showInvalidCodeAlert hide it before showing their own dialog.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        // Get user info from the login screen
        userDetailDict = LoginActivity.userDetailDict;

        // Must run after userDetailDict is assigned, because it reads the stored values into the
        // fields.
        setButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the reused progress dialog from outliving the activity's window.
        mDialog.dismiss();
    }

    /**
     * Looks up the views, locks the read-only username and date-of-birth fields, applies the phone
     * verification display state, fills the fields from userDetailDict and attaches the listeners.
     * Each map key read here (email, username, dob, zipcode, phone, userid, and phoneValidated
     * when a phone is stored) must be present, because toString is called on its value.
     */
    private void setButtons(){
        tv_email = findViewById(R.id.editText_Update_Email);
        final EditText tv_username  = findViewById(R.id.editText_Update_Username);
        tv_oldPassword = findViewById(R.id.editText_Old_Password);
        tv_password = findViewById(R.id.editText_Update_Password);
        tv_confirmPassword = findViewById(R.id.editText_Update_Confirm_Password);
        tv_zip = findViewById(R.id.editText_Update_Zip);
        final EditText tv_dob = findViewById(R.id.editText_Update_DOB);
        tv_PhoneNumber = findViewById(R.id.editText_phoneNumber);
        ImageButton btn_PasswordInfo = findViewById(R.id.iV_btn_password_info);
        btn_show_password = findViewById(R.id.btn_showPassword);

        verified_icon_imageView = findViewById(R.id.verified_icon_imageView);
        verify_asterisk_label = findViewById(R.id.verify_asterisk_label);

        // Turning off focus, cursor and key listener makes username and date of birth
        // display-only; neither is ever added to the update request.
        tv_username.setFocusable(false);
        tv_username.setEnabled(false);
        tv_username.setCursorVisible(false);
        tv_username.setKeyListener(null);

        tv_dob.setFocusable(false);
        tv_dob.setEnabled(false);
        tv_dob.setCursorVisible(false);
        tv_dob.setKeyListener(null);



        // START phone verification setup
        verifyPhone = HomeMaps_Activity.globalBiz.getConstants().getVerifyPhone();

        // The phone field is hidden only when neither registration nor verification asks for a
        // phone. The unverified setup that follows runs first in every case, and a stored,
        // validated phone then overrides it with the verified look further down.
        if( Constants.registrationPhoneNumber == false && verifyPhone == false){
            tv_PhoneNumber.setVisibility(View.GONE);
            verified_icon_imageView.setVisibility(View.GONE);
            verify_asterisk_label.setVisibility(View.GONE);
        } else {
            tv_PhoneNumber.setVisibility(View.VISIBLE);
        }

        // Do unverified setup (cover both cases)
        doUnverifiedPhoneSetup();
        // END phone verification setup


        btn_Submit = findViewById(R.id.button_Update);

        tv_email.setText(userDetailDict.get("email").toString());
        tv_username.setText(userDetailDict.get("username").toString());
        tv_dob.setText(userDetailDict.get("dob").toString());
        tv_zip.setText(userDetailDict.get("zipcode").toString());

        // A missing phone can arrive as an empty string or as the text "null". In both cases the
        // field stays empty and the phone stays unverified.
        String phone = userDetailDict.get("phone").toString();
        if(!phone.equals("") && !phone.equals("null")){
            // Regroups a stored run of digits into the hyphenated form the watcher produces, e.g.
            // 1234567890 becomes 123-456-7890. The last group takes all remaining digits.
            phone = phone.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "$1-$2-$3");
            tv_PhoneNumber.setText(phone);
            // Only a stored value of exactly "1" counts as verified, which locks the field and
            // shows the green check.
            if(userDetailDict.get("phoneValidated").toString().equals("1")){
                phoneVerified = true;
                doVerifiedPhoneSetup();
            }
        }
        userid = userDetailDict.get("userid").toString();
        tv_username.setEnabled(false);
        tv_dob.setEnabled(false);

        // Format Phone Number Logic
        tv_PhoneNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Comparing with lastLength means hyphens are added only while typing, so
                // backspacing over a hyphen does not put it back.
                if (s.length() > lastLength) {
                    // Trace: typing the fourth character of 1234 gives length 4 with a digit at
                    // index 3, so a hyphen is inserted before it, giving 123-4. Likewise the
                    // eighth character of 123-4567 is pushed right, giving 123-456-7. The insert
                    // fires this watcher again, but the new lengths 5 and 9 match neither case.
                    if (s.length() > 0 && (s.length() == 4 || s.length() == 8) && s.length() < 9) {
                        if (s.length() == 4) {
                            if (!Character.toString(s.charAt(3)).equals("-")) {
                                s.insert(s.length() - 1, "-");
                            }
                        } else {
                            if (!Character.toString(s.charAt(7)).equals("-")) {
                                s.insert(s.length() - 1, "-");
                            }
                        }
                    }
                }

                // Set after any insert, so the next edit compares against the final text length.
                lastLength = s.length();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Handle change focus away from text fields
        tv_PhoneNumber.setOnFocusChangeListener((v, hasFocus) -> {
            // Validate phone number when focus changes
            if (!hasFocus) {
                // Leaving the field requests a code only when three things hold: the formatted
                // number is 12 characters (a ten-digit number in ddd-ddd-dddd form), verification
                // is on, and the user has not opted out.
                String text = PhoneNumberUtils.formatNumber(tv_PhoneNumber.getText().toString());
                if( text.length() == 12 ){
                    if (verifyPhone) {
                        if (!confirmedNoVerify) {
                            requestVerificationCode();
                        }
                    }
                }
            }
        });

        // Returning true for the Next action marks it as handled, so the keyboard's Next key does
        // not move focus out of the phone field. Other actions keep the default handling.
        tv_PhoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                handled = true;
            }
            return handled;
        });

        // Add listener for the update profile button
        btn_Submit.setOnClickListener(v -> {
            // Connectivity is checked first; without it nothing is validated and only an alert is
            // shown.
            boolean isConnected = AccessUtility.checkInternetConnection(UpdateProfileActivity.this);

            if( !isConnected) {
                // Hide the loading dialog
                mDialog.hide();
                // Build the no-connection prompt
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);

                // Set Dialog Title
                builder.setTitle("No Internet Connection");
                // Set Dialog Message
                builder.setMessage("Please verify you have an active internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.show();

                // Change the text colors to black
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);

            } else {
                // Each tap starts from an empty request.
                params.clear();
                // Reset together with params, so a value accepted on an earlier tap cannot make
                // this tap send a request.
                updated = false;

                // Check for a valid phone number.
                if( tv_PhoneNumber.getText().toString().length() > 0 ) {
                    // Runs first. A valid number goes into params and marks the request as changed
                    // even when it matches the stored phone. An empty field skips the check and
                    // sends no phone.
                    Boolean validatedPhone = checkPhoneNumber();
                    if( !validatedPhone ){
                        return;
                    }
                }

                // Check for a valid password.
                if ( tv_oldPassword.length() > 0 || tv_password.length() > 0 || tv_confirmPassword.length() > 0 ) {
                    // Runs when any one of the three password fields has text, so a partly filled
                    // set is rejected with an alert rather than ignored.
                    Boolean validatedPassword = checkForPassword();
                    if (!validatedPassword) {
                        passwordUpdated = false;
                        return;
                    }
                }

                // Check for a valid email.
                Boolean validatedEmail = checkForEmail();
                if (!validatedEmail) {
                    // Once the password check has passed and set passwordUpdated, a later failure
                    // clears it, so a later reply does not treat the password as changed.
                    passwordUpdated = false;
                    return;
                }

                // Check for a valid zip code.
                Boolean validatedZipCode = checkZipCode();
                if (!validatedZipCode) {
                    passwordUpdated = false;
                    return;
                }

                // If enabled, they haven't opted out of verifying, and it's not validated, challenge them with a popup
                if (verifyPhone && !phoneVerified && !confirmedNoVerify) {
                    // The flag is set before the popup and its buttons decide the final value.
                    // "Yes" keeps it and repeats the submit, which then passes this check. "Let's
                    // verify" clears it and returns focus to the phone field.
                    confirmedNoVerify = true;
                    showUnverifiedConfirmPopup(true);
                    return;
                }

                // Tells the server that the number in this request has passed verification.
                if( verifyPhone && phoneVerified ){
                    // Add param for verification status
                    params.put("phoneValidated", "1");
                }

                // Send updated parameters to server.
                if (updated) {

                    mDialog.setMessage("Updating Profile");
                    mDialog.show();

                    // Update backend here and move to Home Maps screen
                    url = "https://www.ordering-support.example/apiSecure/index.php/api/updateUser";

                    // Add the userID to the params.
                    params.put("userID", userid);
                    params.put("pantherIndy", Constants.partnerID.toString());
                    params.put("source", "Example Kitchen");

                    // The reply goes to queryResponseHandler with queryNum 1. Its case 1 reports
                    // the result and, on success, moves to the home map screen.
                    WebServiceCalls.callToAPI(url, params, response -> {
                        queryNum = 1;
                        queryResponseHandler(response);
                    });

                } else {
                    // Reached when the phone field is empty and the password, email and zip fields
                    // are either empty or match the stored values.
                    showAlert("Uh Oh", "Nothing to update.");
                }
            }
        });

        // Only shows the rules; the actual checks are in checkForPassword and isValidPassword.
        btn_PasswordInfo.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);

            // Set Dialog Title
            builder.setTitle("Password Requirements");
            // Set Dialog Message
            builder.setMessage("Password must be at least 8 characters long, contain at least one number, " +
                    "one special character (@#$%^&+=!*_) and have a mixture of uppercase and lowercase " +
                    "letters.").setCancelable(false).setPositiveButton("OK", (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();

            // Change the color of the positive button designation on the AlertDialog
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });

        btn_show_password.setOnClickListener(v -> {
            String text;

            // Even counts reveal: tap 0 shows the passwords and labels the button Hide, and tap 1
            // hides them and restores Show.
            if (passwordTapCt % 2 == 0) {
                tv_oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                tv_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                tv_confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                text = "Hide";
            } else {
                tv_oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tv_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tv_confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                text = "Show";
            }

            // After the input type is swapped, the cursor is put back after the last character of
            // each field.
            tv_oldPassword.setSelection(tv_oldPassword.length());
            tv_password.setSelection(tv_password.length());
            tv_confirmPassword.setSelection(tv_confirmPassword.length());

            btn_show_password.setText(text);
            passwordTapCt++;
        });
    }

    /**
     * Requires, in this order: old, new and confirm fields all filled, new and confirm equal, at
     * least 8 characters, and a match for isValidPassword. The first failing rule shows its alert
     * and the method returns false. On success it adds reqPass, oldPassword and password to params
     * and sets both flags.
     */
    private Boolean checkForPassword(){
        int oldLength = tv_oldPassword.length();
        int originalLength = tv_password.length();
        int confirmLength = tv_confirmPassword.length();
        boolean isValid = false;

        if( oldLength > 0 ) {
            if( originalLength > 0 ) {
                if (confirmLength > 0) {
                    String originalPassword = tv_password.getText().toString();
                    String confirmPassword = tv_confirmPassword.getText().toString();
                    boolean validPassword = isValidPassword(originalPassword);

                    if (originalPassword.equals(confirmPassword)) {
                        // Check password length
                        if (originalPassword.length() > 7) {
                            if( validPassword ){
                                params.put("reqPass", "1");
                                params.put("oldPassword", tv_oldPassword.getText().toString());
                                params.put("password", tv_password.getText().toString());

                                passwordUpdated = true;
                                updated = true;
                                isValid = true;
                            } else {
                                showAlert("Uh Oh!", "Password must be at least 8 characters long, contain at least one" +
                                        " number, one special character (@#$%^&+=!*_) and have a mixture of uppercase and " +
                                        "lowercase letters.");
                            }
                        } else {
                            // "Passwords must be at least 8 characters."
                            showAlert("Uh Oh!", "Passwords must be at least 8 characters");
                        }

                    } else {
                        // "Passwords don't match."
                        showAlert("Uh Oh", "Passwords must match.");
                        // On mismatch only the new and confirm fields are cleared; the old
                        // password is kept.
                        tv_password.setText("");
                        tv_confirmPassword.setText("");
                    }
                } else {
                    // "Please confirm password."
                    showAlert("Uh Oh", "Please confirm password.");
                }
            } else {
                showAlert("Uh Oh", "Please confirm password.");
            }
        } else {
            showAlert("Uh Oh", "Please confirm old password.");
        }

        return isValid;
    }

    public static boolean isValidPassword(String password) {
        // Requires a digit, a lowercase and an uppercase letter, one of @#$%^&+=!*_, no whitespace,
        // and at least 6 characters in total.
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=!*_])(?=\\S+$).{6,}$";
        // The pattern is compiled on each call. Each lookahead tests one requirement anywhere in
        // the string, and the anchored .{6,} enforces the length. For example, Abcde1! matches,
        // while abcde1! fails for lack of an uppercase letter.
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    private Boolean checkForEmail(){
        int emailLength = tv_email.length();
        boolean isValid = true;

        if( emailLength > 0 ) {
            // Check email format
            String email = tv_email.getText().toString();

            if( !email.equals(userDetailDict.get("email").toString())){

                if (email.toLowerCase().contains("@")) {
                    String rest = email.substring(email.indexOf("@"));
                    if (email.length() > 6 && rest.toLowerCase().contains(".")) {
                        params.put("email", email);
                        updated = true;
                    } else {
                        isValid = false;
                        showAlert("Uh Oh", "Please enter a valid email.");
                    }
                } else {
                    isValid = false;
                    showAlert("Uh Oh", "Please enter a valid email.");
                }

            }
        }

        return isValid;
    }

    /**
     * Validates the phone by the length of its formatted form: 10 or 12 characters pass. The
     * hyphens are then stripped and the digits go into params under phone, and a valid number also
     * marks the request as changed.
     */
    private Boolean checkPhoneNumber(){
        int phoneNumLength = tv_PhoneNumber.length();
        boolean isValid = true;

        if( phoneNumLength > 0 ) {
            // Check formatted phone length to ensure valid format
            String text = PhoneNumberUtils.formatNumber(tv_PhoneNumber.getText().toString());
            if (text.length() != 10 && text.length() != 12) {
                isValid = false;
                showAlert("Uh Oh", "Please enter a valid Phone Number format.");
            } else {
                // Strip hyphens from phone number
                String phoneNum = text.replace("-", "");
                params.put("phone", phoneNum);

                // If enabled, send verification code to the number
                if (verifyPhone && !phoneVerified && !confirmedNoVerify) {
                    // A code is requested on a valid submit while the number is unverified and the
                    // user has not chosen to continue without verifying.
                    requestVerificationCode();
                }

                updated = true;
            }
        }

        return isValid;
    }

    /**
     * Like the email check, an empty or unchanged zip passes and sends nothing. A changed value
     * must be exactly 5 characters, so 1234 and 12345-6789 are both rejected.
     */
    private Boolean checkZipCode(){
        int zipLength = tv_zip.length();
        boolean isValid = true;

        if( zipLength > 0 ) {
            // Check formatted zipcode length to ensure valid format
            String text = tv_zip.getText().toString();

            if( !text.equals(userDetailDict.get("zipcode").toString())){
                if (text.length() == 5) {
                    params.put("zipcode", text);
                    updated = true;
                } else {
                    isValid = false;
                    showAlert("Uh Oh", "Please enter a valid zip code.");
                }
            }

        }

        return isValid;
    }

    /**
     * Shows the progress dialog, then requires the formatted number to be 12 characters and its
     * hyphen-free digits to be 10. Only then is the number posted in +1 form to the code-creation
     * endpoint; any other shape just hides the dialog. The reply goes to queryResponseHandler case
     * 2, which opens the code entry popup when the status is pending.
     */
    private void requestVerificationCode(){
        JSONObject jsonPostBody;
        mDialog.setMessage("Validating phone number...");
        mDialog.show();

        // Check Phone Number
        String text = PhoneNumberUtils.formatNumber(tv_PhoneNumber.getText().toString());

        if( text.length() == 12 ){

            String phoneNum = text.replace("-", "");

            if( phoneNum.length() == 10) {
                // Example: 123-456-7890 is stripped to 1234567890 and sent as +11234567890.
                String formattedPhone = "+1" + phoneNum;

                jsonPostBody = new JSONObject();
                try {
                    jsonPostBody.put("toNum", formattedPhone);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WebServiceCalls.jsonCallToAPI("https://www.ordering-support.example/apiSecure/index.php/api/createTwilioVerificationCode", "POST", jsonPostBody, response -> {
                    queryNum = 2;
                    queryResponseHandler(response);
                });

            } else {
                // Hide the loading dialog
                mDialog.hide();
            }

        } else {
            // Hide the loading dialog
            mDialog.hide();
        }
    }

    /**
     * Sends the +1 form of the current number with the entered code to the verify endpoint. A code
     * that is not exactly 6 characters is rejected locally with the invalid-code alert, which
     * reopens the entry popup. Only status approved with valid true marks the phone verified and
     * switches the field to its verified look.
     */
    private void checkVerificationCode(String verificationCode) {
        mDialog.setMessage("Checking code...");
        mDialog.show();

        // Check Phone Number
        String text = PhoneNumberUtils.formatNumber(tv_PhoneNumber.getText().toString());
        if( text.length() == 12 ){

            String phoneNum = text.replace("-", "");

            if( phoneNum.length() == 10) {
                String formattedPhone = "+1" + phoneNum;

                if( !verificationCode.equals("")) {
                    if( verificationCode.length() != 6 ){
                        showInvalidCodeAlert();
                    } else {
                        Map<String, String> verifyParams = new HashMap<>();
                        verifyParams.put("verifyNum", formattedPhone);
                        verifyParams.put("verifyCode", verificationCode);

                        WebServiceCalls.callToAPI("https://www.ordering-support.example/apiSecure/index.php/api/verifyTwilioCode", verifyParams, response -> {

                            if(!response.equals("")) {
                                try {
                                    JSONObject jsonResponseObject = new JSONObject(response);
                                    HashMap<String, Object> dataDict = Helpers.breakJsonObject(jsonResponseObject);

                                    String result = jsonResponseObject.getString("result");

                                    // The result value arrives as text and is parsed a second time
                                    // to reach status and valid.
                                    JSONObject jsonResultObject = new JSONObject(result);
                                    dataDict = Helpers.breakJsonObject(jsonResultObject);

                                    String status = (String)dataDict.get("status");
                                    Boolean valid = (Boolean)dataDict.get("valid");

                                    if (status != null) {
                                        if (status.equals("approved")) {
                                            // Boolean.TRUE.equals also treats a missing valid
                                            // entry as not valid.
                                            if (Boolean.TRUE.equals(valid)) {
                                                phoneVerified = true;
                                                // Hide the loading dialog
                                                mDialog.hide();
                                                doVerifiedPhoneSetup();
                                            } else {
                                                // Hide the loading dialog
                                                mDialog.hide();
                                                // Show Invalid code Popup to user
                                                showInvalidCodeAlert();
                                            }
                                        } else {
                                            // Hide the loading dialog
                                            mDialog.hide();
                                            // Show Invalid code Popup to user
                                            showInvalidCodeAlert();
                                        }
                                    } else {
                                        showInvalidCodeAlert();
                                    }
                                } catch(JSONException e){
                                    Log.d(TAG, "JSONException: " + e);
                                    // A malformed reply is treated like a wrong code, so the user
                                    // is offered another try.
                                    showInvalidCodeAlert();
                                }
                            } else {
                                // Hide the loading dialog
                                mDialog.hide();
                            }
                        });
                    }
                }
            } else {
                // Hide the loading dialog
                mDialog.hide();
            }

        } else {
            // Hide the loading dialog
            mDialog.hide();
        }
    }

    /**
     * Input dialog for the text code. Submit with an empty box does nothing. Re-send requests a
     * fresh code, whose reply reopens this popup. Cancel leads to the confirmation about going on
     * without verifying, without resubmitting afterwards.
     */
    private void showVerificationCodePopup(){
        androidx.appcompat.app.AlertDialog.Builder builder;
        builder = new androidx.appcompat.app.AlertDialog.Builder(UpdateProfileActivity.this);

        final EditText edittext = new EditText(UpdateProfileActivity.this);
        // The phone input type brings up a numeric keypad for the digit code.
        edittext.setInputType(InputType.TYPE_CLASS_PHONE);

        // Set Dialog Title
        builder.setTitle("Please enter text validation code");
        builder.setView(edittext);

        // Set Dialog Buttons
        builder.setPositiveButton("Submit", (dialog, which) -> {

            String code = edittext.getText().toString();

            if( !code.equals("") ) {
                checkVerificationCode(code);
            }
        });

        builder.setNeutralButton("Re-send code", (dialog, which) -> {
            requestVerificationCode();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
            showUnverifiedConfirmPopup(false);
        });

        androidx.appcompat.app.AlertDialog alert = builder.create();

        alert.show();

        // Change the color of the Dialog's buttons
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    /**
     * Asks whether to continue without verifying. submitAfter is true only when called from the
     * submit button, so choosing Yes there repeats the submit with the opt-out set. From the code
     * popup's Cancel it just records the choice.
     */
    private void showUnverifiedConfirmPopup(Boolean submitAfter){
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(UpdateProfileActivity.this).create();

        // Set Dialog Items
        dialog.setTitle("Are you sure?");
        dialog.setMessage("Are you sure you would like to continue without validating your phone number? " +
                "This may be required for rewards and loyalty offers.");

        // Set Dialog Buttons
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Yes, I'm sure.", (dialogInterface, i) -> {
            confirmedNoVerify = true;

            dialog.dismiss();

            if( submitAfter) {
                btn_Submit.performClick();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Let's verify", (dialogInterface, i) -> {
            confirmedNoVerify = false;

            dialog.dismiss();

            tv_PhoneNumber.requestFocus();
        });

        dialog.show();

        // Change the color of the Dialog's buttons
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Applies the verified look only when verification is on and the phone is verified: the field
     * is locked and a green check is loaded with Glide.
     */
    private void doVerifiedPhoneSetup() {
        if (verifyPhone) {
            if (phoneVerified) {
                tv_PhoneNumber.setEnabled(false);
                verify_asterisk_label.setVisibility(View.VISIBLE);
                verified_icon_imageView.setVisibility(View.VISIBLE);
                Glide
                        .with(UpdateProfileActivity.this)
                        .load(R.drawable.icon_ios_green_check)
                        .fitCenter()
                        .into(verified_icon_imageView);
            }
        }
    }

    /**
     * Re-enables the field in every case. While verification is on and not yet done, it also adds
     * the required-field hint and a red cross.
     */
    private void doUnverifiedPhoneSetup() {
        // Set as enabled (cover both cases)
        tv_PhoneNumber.setEnabled(true);

        if (verifyPhone) {
            if (!phoneVerified) {
                tv_PhoneNumber.setHint(" Phone Number*");
                verify_asterisk_label.setVisibility(View.VISIBLE);
                verified_icon_imageView.setVisibility(View.VISIBLE);
                Glide
                        .with(UpdateProfileActivity.this)
                        .load(R.drawable.icon_ios_red_x)
                        .fitCenter()
                        .into(verified_icon_imageView);
            }
        }
    }

    /**
     * Hides the progress dialog and reports a bad code. Its OK button reopens the code entry
     * popup, so the user moves between the two until a code is approved or Cancel is chosen.
     */
    private void showInvalidCodeAlert(){
        // Hide the loading dialog
        mDialog.hide();
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(UpdateProfileActivity.this).create();

        // Set Dialog Items
        dialog.setTitle("Invalid Code");
        dialog.setMessage("That code does not appear to be valid; please check it and try again.");

        // Set Dialog Buttons
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialogInterface, i) -> {
            dialog.dismiss();
            showVerificationCodePopup();
        });

        dialog.show();

        // Change the color of the Dialog's Neutral Button
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    /**
     * The validation and verification alerts go through here, which is why the loading dialog is
     * hidden first.
     */
    private void showAlert(String title, String message){
        // Hide the loading dialog
        mDialog.hide();
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(UpdateProfileActivity.this).create();

        // Set Dialog Items
        dialog.setTitle(title);
        dialog.setMessage(message);

        // Set Dialog Buttons
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialogInterface, i) -> dialog.dismiss());

        dialog.show();

        // Change the color of the Dialog's Neutral Button
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    // Handle Server Response
    private void queryResponseHandler(String response) {
        // queryNum picks the branch. Any value other than 1 or 2 skips both cases, and the dialog
        // is hidden after the switch in every case.
        switch(queryNum){

            /* QUERY 1: UPDATE PROFILE */
            case 1:
                // Display the loading dialog
                mDialog.show();

                // An empty reply skips all feedback; only the dialog is hidden.
                if(!response.equals("")) {
                    try {
                        JSONObject jsonResponseObject = new JSONObject(response);
                        // getString throws if msg or desc is missing. That lands in the catch,
                        // which only logs, so the user sees no alert.
                        String msg = jsonResponseObject.getString("msg");
                        String desc = jsonResponseObject.getString("desc");

                        // On success, stores the new password as the saved login; the flag is
                        // cleared either way so it is applied once per update.
                        if( passwordUpdated ){
                            if( msg.equals("success") )
                                Helpers.setLoggedIn(
                                        userDetailDict.get("username").toString(),
                                        tv_password.getText().toString()
                                );

                            passwordUpdated = false;
                        }

                        // On success the confirmation alert is shown and the home map screen is
                        // started. Other failures are told apart by the exact desc text for a
                        // wrong current password.
                        if( msg.equals("success")){
                            showAlert("Success!", "Your profile has been updated!");

                            Intent intent = new Intent(UpdateProfileActivity.this, HomeMaps_Activity.class);
                            startActivity(intent);

                        } else if ( desc.equals("Current password is incorrect.")){
                            showAlert(
                                    "Incorrect Password!",
                                    "Looks like your original password is incorrect. Please enter your current password and try again."
                            );
                        } else {
                            // If there was an error updating the profile, show the alert and do nothing else
                            showAlert(
                                    "Error",
                                    "Unable to update your profile. Please try again later or contact us at 1-800-555-0100");
                        }

                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException: " + e);
                    }
                }

                break;
            /* QUERY 2: REQUEST VERIFICATION CODE */
            case 2:
                if(!response.equals("")) {
                    try {
                        JSONObject jsonResponseObject = new JSONObject(response);
                        // A top-level msg of duplicate means the number was validated previously,
                        // and no code popup is offered.
                        HashMap<String, Object> dataDict = Helpers.breakJsonObject(jsonResponseObject);

                        // If number has been flagged, show an alert
                        if( dataDict.containsKey("msg") && ((String)dataDict.get("msg")).equals("duplicate")){
                            showAlert(
                                    "Duplicate Number",
                                    "This number has been validated previously. If you believe this is a mistake, please contact support for assistance."
                            );
                        } else {
                            // Otherwise the result value is a JSON string holding the status of
                            // the code request.
                            String result = jsonResponseObject.getString("result");

                            JSONObject jsonResultObject = new JSONObject(result);
                            dataDict = Helpers.breakJsonObject(jsonResultObject);

                            // With no status, no alert is shown and only the dialog is hidden
                            // after the switch.
                            if (dataDict.get("status") != null) {
                                if (dataDict.get("status").equals("pending")) {
                                    // The dialog is hidden before the popup so the code can be
                                    // typed.
                                    mDialog.hide();
                                    showVerificationCodePopup();
                                } else {
                                    // Show alert
                                    showAlert("Uh Oh!", "Unable to send code. Please check your phone number and try again");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException: " + e);
                    }
                }
                break;
        }// END Switch Query Num

        // Hide the loading dialog
        mDialog.hide();
    }

    /**
    * DELETE PROFILE FUNCTIONALITY
    * */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that carries the delete-account item.
        getMenuInflater().inflate(R.menu.menu_delete_user, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here; every item is still passed on to the superclass.
        if (item.getItemId() == R.id.delete) {
            showDeleteUserProfilePrompt();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletion needs the exact, case-sensitive text DELETE PROFILE. Empty text clears the box and
     * shows the retry prompt without checking the network. Other text checks connectivity first,
     * then shows the no-connection alert, starts deletion, or shows the retry prompt.
     */
    private void showDeleteUserProfilePrompt() {
        androidx.appcompat.app.AlertDialog.Builder builder;
        builder = new androidx.appcompat.app.AlertDialog.Builder(UpdateProfileActivity.this);

        final EditText edittext = new EditText(UpdateProfileActivity.this);

        // Set Dialog Title
        builder.setTitle("Delete User Data?");
        // Set Dialog Message
        builder.setMessage("Are you sure you want to PERMANENTLY DELETE ALL USER DATA? This cannot be undone! If you'd like to proceed, please type 'DELETE PROFILE' in the box below.");

        builder.setView(edittext);

        // Set Dialog Buttons
        builder.setPositiveButton("Delete", (dialog, which) -> {

            String deleteProfileComment = edittext.getText().toString();

            if( !deleteProfileComment.equals("") ) {

                boolean isConnected = AccessUtility.checkInternetConnection(UpdateProfileActivity.this);

                if(!isConnected) {

                    // Build the no-connection prompt
                    AlertDialog.Builder noInternetBuilder = new AlertDialog.Builder(UpdateProfileActivity.this);

                    // Set Dialog Title
                    noInternetBuilder.setTitle("No Internet Connection");
                    // Set Dialog Message
                    noInternetBuilder.setMessage("Please verify you have an active internet connection and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog1, id) -> dialog1.cancel());

                    AlertDialog noInternetAlert = noInternetBuilder.create();
                    noInternetAlert.show();

                    // Change the text colors to black
                    noInternetAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);

                } else if( deleteProfileComment.equals("DELETE PROFILE") ) {
                    // Shown through runOnUiThread; it is hidden again by the delete callback or by
                    // the header failure path.
                    showDialog();

                    deleteUserProfile(userid);
                } else {
                    // Confirmation text doesn't match; prompt an alert
                    showFailedDeletePrompt();
                }
            } else {
                edittext.setText("");
                // No confirmation text entered; prompt an alert
                showFailedDeletePrompt();
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();

        // Change the color of the Dialog's buttons
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Posts an empty JSON body to the deregister endpoint, with the user id in the query string
     * and the auth headers from WebServiceCalls.buildHeaders. Only a result of boolean true logs
     * the user out, clears the cached globals and opens the login screen. A false result, a reply
     * that is not JSON or lacks result, or a header failure shows the generic error prompt.
     */
    private void deleteUserProfile(String userId){
        String deleteProfileURL = "https://www.ordering-support.example/apiSecure/index.php/api/deregisterUser?unicornIndy=" + userId;

        JSONObject jsonPostBody = new JSONObject();

        try {
            // Fetch auth headers required for API calls
            Map<String, String> headerParams = WebServiceCalls.buildHeaders();

            WebServiceCalls.jsonCallToAPIWithHeaders(deleteProfileURL, "POST", jsonPostBody, new HashMap<String, String>(headerParams), result -> {

                // Hide the dialog
                hideDialog();

                try {
                    JSONObject resultObj = new JSONObject(result);

                    if( resultObj.get("result") != null ) {
                        boolean success = (boolean) resultObj.get("result");

                        if( success ){
                            // If successfully deleted, CLEAR USER OBJECT DATA from SharedPrefs and navigate to Login Screen
                            Helpers.setLoggedOut();

                            // Reset global variables used for caching user-select data
                            Helpers.resetGlobalVariables();

                            Intent intent = new Intent(UpdateProfileActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Show generic error prompt
                            showDeleteUserErrorPrompt();
                        }
                    } else {
                        // Show generic error prompt
                        showDeleteUserErrorPrompt();
                    }
                } catch (JSONException e) {
                    // Show generic error prompt
                    showDeleteUserErrorPrompt();
                }
            });

        } catch (AuthFailureError authFailureError) {

            // Hide the dialog
            hideDialog();

            // Show generic error prompt
            showDeleteUserErrorPrompt();
        }
    }

    /**
     * Shown for empty or mismatching confirmation text; the message reminds the user that capitals
     * are required.
     */
    private void showFailedDeletePrompt(){
        // Build the failed confirmation prompt
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);

        // Set Dialog Title
        builder.setTitle("That's not right!");
        // Set Dialog Message
        builder.setMessage("Please try entering the text again. Must be in all caps.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();

        // Change the text colors to black
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Shared by every delete failure path, whether the server refused, the reply could not be read
     * or the headers could not be built.
     */
    private void showDeleteUserErrorPrompt(){
        // Build the delete error prompt
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);

        // Set Dialog Title
        builder.setTitle("Uh Oh!");
        // Set Dialog Message
        builder.setMessage("We've encountered an issue when trying to delete your user data. Please try again later.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();

        // Change the text colors to black
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread and posts it there
     * otherwise, so these helpers can be called from network callbacks.
     */
    private void showDialog(){
        runOnUiThread(() -> mDialog.show());
    }

    private void hideDialog(){
        runOnUiThread(() -> mDialog.hide());
    }

}
