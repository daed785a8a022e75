/*
 * Collects a new account's details and checks them in this order: email, username, optional phone,
 * password, date of birth, gender and zip. It then posts them to a registration endpoint. When the
 * business constants ask for phone verification, leaving a complete phone field sends a code
 * request, a popup takes the code, and a second request marks the phone verified; the user may
 * instead confirm going on without it. A successful registration reply stores the user details,
 * logs in, then registers the device for push messages on a background thread before opening the
 * home screen. The registration, device and code-request replies pass through
 * queryResponseHandler, steered by the shared queryNum field, and one progress dialog is shown
 * before each step and hidden by whichever alert or reply ends it.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields so that the listeners, dialogs and network callbacks set up in
 * onCreate can all read and change it between taps.
 */
public class RegistrationActivity extends AppCompatActivity {

    private static final String TAG = "RegistrationActivity";

    /**
     * One progress dialog is reused for every step; its message is changed before each show, and
     * showAlert, showInvalidCodeAlert and the reply handler hide it again.
     */
    private ProgressDialog mDialog;

    /**
     * Holds the endpoint of the latest request; the create button and registerDevice each
     * overwrite it with their own address before calling out.
     */
    private String url = "";
    /**
     * These are the request fields for registerUser. Each tap of the create button starts from an
     * empty map, and each check method adds its own entry when it passes.
     */
    private final Map<String, String> params = new HashMap<>();
    private Integer queryNum;

    private SharedPreferences settings;

    /**
     * Spinner entries: a placeholder at index 0 followed by the configured gender names.
     */
    private final ArrayList<String> genderList = new ArrayList<>();
    /**
     * Lowercased text of the last real spinner choice; it stays empty until the user picks an
     * entry other than the placeholder, and an empty value makes checkGender fail.
     */
    private String gender = "";

    private Button buttonCreate;

    private EditText editText_Email, editText_Confirm_Email,
            editText_Username,
            editText_Password,
            editText_Confirm_Password,
            editText_PhoneNumber,
            editText_DOB,
            editText_Zip;

    /**
     * Length of the phone text after the previous edit; the phone watcher compares against it so
     * that dashes are added only while the text grows, never while deleting.
     */
    private int lastLength = 0;
    /**
     * Counts taps on the show/hide button; an even count before a tap means the passwords are
     * currently hidden and will be shown.
     */
    private Integer passwordTapCt = 0;
    private TextView verify_asterisk_label;
    private ImageView verified_icon_imageView;
    private Button btn_show_password;
    /**
     * Holds the chosen birth date; the picker opens on its current value, so after one pick it
     * reopens on that date instead of the default.
     */
    private Calendar myCalendar;

    /**
     * Read once when the activity is constructed; Boolean.TRUE.equals turns a null or false
     * setting into false.
     */
    private final Boolean verifyPhone = Boolean.TRUE.equals(HomeMaps_Activity.globalBiz.getConstants().getVerifyPhone());

    /**
     * Set only when the verification reply reports both approved and valid; once true, the create
     * flow sends phoneValidated and skips the confirm popup.
     */
    private Boolean phoneVerified = false;
    /**
     * True once the user has chosen, or is being asked, to go on without verification; while true,
     * leaving the phone field no longer requests a code. The create button sets it before showing
     * the confirm popup, and that popup's verify button clears it again.
     */
    private Boolean confirmedNoVerify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // The placeholder goes at index 0 so the spinner shows it first; onItemSelected ignores it
        // by comparing its lowercased text.
        this.genderList.add(0, "Select Gender");
        this.genderList.addAll(Arrays.asList(Constants.registrationGenderArray));

        // Not cancelable, so the user cannot dismiss it while a request is running; each step that
        // shows it has to hide it on every outcome, or it stays on screen.
        this.mDialog = new ProgressDialog(RegistrationActivity.this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        this.editText_Email = findViewById(R.id.editText_Email);
        this.editText_Confirm_Email = findViewById(R.id.editText_Confirm_Email);
        this.editText_Username = findViewById(R.id.editText_Username);
        this.editText_Password = findViewById(R.id.editText_Password);
        this.editText_Confirm_Password = findViewById(R.id.editText_Confirm_Password);
        this.editText_PhoneNumber = findViewById(R.id.editText_PhoneNumber);
        this.editText_DOB = findViewById(R.id.editText_DOB);
        this.editText_Zip = findViewById(R.id.editText_Zip);
        this.verify_asterisk_label = findViewById(R.id.verify_asterisk_label);
        this.verified_icon_imageView = findViewById(R.id.verified_icon_imageView);

        // if neither the phone number field nor phone verification is enabled,
        // hide the verify number elements
        if (Constants.registrationPhoneNumber || verifyPhone) {
            this.editText_PhoneNumber.setVisibility(View.VISIBLE);
        } else {
            this.editText_PhoneNumber.setVisibility(View.GONE);
            this.verified_icon_imageView.setVisibility(View.GONE);
            this.verify_asterisk_label.setVisibility(View.GONE);
        }

        // setup elements for verification if enabled
        doUnverifiedPhoneSetup();

        // add listener to phone number to format digits into 333-333-3333 format
        this.editText_PhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the status icon, which onCreate hides when neither phone option
                // is on.
                if (s.length() != 0) {
                    verified_icon_imageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Worked example: typing 5551 gives length 4 with a digit at index 3, so a dash
                // goes in before the last character, giving 555-1; typing on to 555-1234 (length
                // 8) gives 555-123-4. Deleting never adds dashes because the length is then not
                // above lastLength.
                if(s.length() > lastLength) {
                    if (s.length() > 0 && ((s.length() == 4) || (s.length() == 8))
                            && s.length() < 9)  {
                        if (s.length() == 4) {
                            if (!Character.toString(s.charAt(3)).equals("-")) {
                                // Inserting into the Editable calls this watcher again; the nested
                                // call sees length 5 or 9, which matches neither 4 nor 8, so it
                                // only updates lastLength.
                                s.insert(s.length()-1, "-");
                            }
                        } else {
                            if (!Character.toString(s.charAt(7)).equals("-")) {
                                s.insert(s.length()-1, "-");
                            }
                        }
                    }
                }
                // Recorded after every change, including deletions, so the next edit compares
                // against the current length.
                lastLength = s.length();
            }
        });

        // when the phone field loses focus with a complete number,
        // request a verification code unless the user declined verification
        this.editText_PhoneNumber.setOnFocusChangeListener((v, hasFocus) -> {
            // Acts only when focus leaves the field. updateLabel and the spinner both clear this
            // field's focus, so they can start this path too when the field held focus.
            if(!hasFocus) {
                // The listener goes on only when formatNumber returns 12 characters, as with
                // 555-123-4567; shorter or partial numbers do nothing here.
                final String phoneNumberProperFormat = PhoneNumberUtils.formatNumber(this.editText_PhoneNumber.getText().toString());
                if (phoneNumberProperFormat.length() != 12) {
                    return;
                }
                if (this.verifyPhone) {
                    // A user who has chosen to go on unverified is not asked again each time the
                    // field loses focus.
                    if (!confirmedNoVerify) {
                        requestVerificationCode();
                    }
                }
            }
        });

        // Returning true for the Next action marks it handled, so the keyboard's Next does not
        // take its default step from this field.
        this.editText_PhoneNumber.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_NEXT);

        // The hasAccount entry in this store decides the newInstall value sent with the
        // registration.
        this.settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

        setupSpinners();

        final Button signInButton = findViewById(R.id.button_Sign_In);

        signInButton.setOnClickListener(v -> {
            final Intent loginScreenIntent = new Intent(RegistrationActivity.this, LoginActivity.class);
            startActivity(loginScreenIntent);
        });

        this.buttonCreate = findViewById(R.id.button_Create);
        final Button buttonTermsPage = findViewById(R.id.button_terms);
        final ImageButton imageViewPWInfo = findViewById(R.id.iV_btn_password_info);

        imageViewPWInfo.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
            builder.setTitle("Password Requirements");
            builder
                    .setMessage("Password must be at least 8 characters long, contain at least one number, one special character (@#$%^&+=!*_) and have a mixture of uppercase and lowercase letters.")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> {
                        dialog.cancel();
                    });

            AlertDialog alert = builder.create();
            alert.show();
            // The dialog's buttons exist only after show(), so the button color is set afterwards;
            // the other alerts here follow the same order.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });

        /**
         * To show and hide password
         * Check its nth-of-tap click and if even then do input type
         * as visible password otherwise make it invisible
         */
        this.btn_show_password = findViewById(R.id.btn_showPassword);
        btn_show_password.setOnClickListener(view -> {
            // Even count shows both fields as plain text and labels the button Hide; odd count
            // masks them again and labels it Show.
            if ((passwordTapCt % 2) == 0) {
                editText_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText_Confirm_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                btn_show_password.setText("Hide");
            } else {
                editText_Password.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD
                );
                editText_Confirm_Password.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD
                );
                btn_show_password.setText("Show");
            }
            // Changing the input type can move the cursor, so it is put back at the end of each
            // field.
            editText_Password.setSelection(editText_Password.length());
            editText_Confirm_Password.setSelection(editText_Confirm_Password.length());
            passwordTapCt++;
        });

        // open a cal to set the DOB
        this.editText_DOB.setInputType(InputType.TYPE_NULL);
        this.myCalendar = Calendar.getInstance();
        // The picker opens on 1 January 1985 by default.
        this.myCalendar.set(Calendar.YEAR, 1985);
        this.myCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        this.myCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // A picked date goes into myCalendar and then into the field through updateLabel.
        final DatePickerDialog.OnDateSetListener dateListener = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        };
        // With no input type and no focus, a tap on the field reaches the click listener, which
        // opens the date picker instead of a keyboard.
        this.editText_DOB.setFocusable(false);
        editText_DOB.setOnClickListener(view -> new DatePickerDialog(RegistrationActivity.this, dateListener,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show());

        this.buttonCreate.setOnClickListener(v -> {
            // With no connection only an alert is shown and nothing is validated or sent.
            if (!AccessUtility.checkInternetConnection(RegistrationActivity.this)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                builder.setTitle("No Internet Connection");
                builder
                        .setMessage("Please verify you have an active internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.cancel();
                        });
                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                this.mDialog.hide();
            } else {

                // The dialog is shown before validation; every failing check calls showAlert,
                // which hides it again.
                this.mDialog.setMessage("Completing Registration");
                this.mDialog.show();
                // Clearing here matters because a second tap, or the performClick from the confirm
                // popup, would otherwise keep entries from an earlier pass, such as a phone number
                // since erased.
                this.params.clear();

                // Checks stop at the first failure, so the user sees one alert at a time, in this
                // order.
                if (!checkForEmail()) return;
                if (!checkUserName()) return;
                // The phone number is optional: an empty field skips its check and no phoneNumber
                // is sent.
                if (this.editText_PhoneNumber.getText().toString().length() > 0) {
                    if (!checkPhoneNumber()) {
                        return;
                    }
                }
                if (!checkForPassword()) return;
                if (!checkDOB()) return;
                if (!checkGender()) return;
                if (!checkZipCode()) return;

                // First pass with verification on but not done: the flag is set before the popup,
                // and the popup's Yes button calls performClick, which reruns every check with the
                // flag now true and so reaches the request.
                if (this.verifyPhone && !this.phoneVerified && !this.confirmedNoVerify) {
                    this.confirmedNoVerify = true;
                    showUnverifiedConfirmPopup(true);
                    return;
                }

                if (this.verifyPhone && this.phoneVerified) {
                    this.params.put("phoneValidated", "1");
                }

                // A missing hasAccount entry counts as false, which sends newInstall 1.
                if (this.settings.getBoolean("hasAccount", false)) {
                    this.params.put("newInstall", "0");
                } else {
                    this.params.put("newInstall", "1");
                }

                this.params.put("source", "Harbor Street Kitchen");
                this.params.put("pantherIndy", Constants.partnerID.toString());

                url = "https://api.ordering.example/orderingApi/index.php/api/registerUser";
                WebServiceCalls.callToAPI(url, params, postResult -> {
                    // queryNum tells queryResponseHandler which request replied: 1 for
                    // registration, 2 for device registration, 3 for the code request. Each
                    // callback sets it just before handling, so the value matches that reply.
                    queryNum = 1;
                    queryResponseHandler(postResult);
                });
            } // has internet
        });

        // The terms screen opens only with a connection; otherwise the same alert as the create
        // button is shown.
        buttonTermsPage.setOnClickListener(v -> {
            if (!AccessUtility.checkInternetConnection(RegistrationActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                builder.setTitle("No Internet Connection");
                builder
                        .setMessage("Please verify you have an active internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.cancel();
                        });
                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                this.mDialog.hide();
            } else {
                final Intent termsScreenIntent = new Intent(RegistrationActivity.this, TermsActivity.class);
                startActivity(termsScreenIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog's window from outliving the activity.
        this.mDialog.dismiss();
    }

    /**
     * The MM-dd-yyyy pattern gives ten characters for a four-digit year, such as 01-01-1985, which
     * is the length checkDOB demands. Clearing the phone field's focus lets its focus listener run
     * if it still had focus.
     */
    private void updateLabel() {
        final String myFormat = "MM-dd-yyyy";
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        this.editText_DOB.setText(sdf.format(this.myCalendar.getTime()));
        this.editText_PhoneNumber.clearFocus();
    }

    private Boolean checkForEmail() {
        Boolean isValid = false;

        if (this.editText_Email.getText().toString().length() > 0) {
            final String emailText = this.editText_Email.getText().toString();
            if ((this.editText_Confirm_Email.getText().toString().length() > 0) &&
                    (emailText.equals(this.editText_Confirm_Email.getText().toString()))) {
                if (emailText.toLowerCase().contains("@")) {
                    // The substring starts at the first '@', so a dot only before it, as in
                    // first.last@host, does not count.
                    final String tmpEmail = emailText.substring(emailText.indexOf("@"));
                    if ((emailText.length() > 6) && tmpEmail.toLowerCase().contains(".")) {
                        this.params.put("email", emailText);
                        isValid = true;
                    } else {
                        showAlert("Uh Oh", "Please enter a valid email.");
                    }
                } else {
                    showAlert("Uh Oh", "Please enter a valid email.");
                }
            } else {
                showAlert("Uh Oh", "Email and Confirm Email fields must match.");
            }
        } else {
            showAlert("Uh Oh", "Please enter an email address.");
        }

        return isValid;
    }

    /**
     * Requires at least six characters of any kind; the text goes to params exactly as typed.
     */
    private Boolean checkUserName() {
        Boolean isValid = false;

        if (this.editText_Username.getText().toString().length() > 0) {
            final String tmpUsername = this.editText_Username.getText().toString();
            if (tmpUsername.length() > 5) {
                this.params.put("username", tmpUsername);
                isValid = true;
            } else {
                showAlert("Uh Oh", "Username must be at least 6 characters");
            }
        } else {
            showAlert("Uh Oh", "Please enter a username.");
        }

        return isValid;
    }

    /**
     * Called only for a non-empty field. The formatted number must be 12 characters; its dashes
     * are stripped so params gets ten digits, e.g. 555-123-4567 becomes 5551234567.
     */
    private Boolean checkPhoneNumber() {
        Boolean isValid = false;

        final String phoneNumberProperFormat = PhoneNumberUtils.formatNumber(this.editText_PhoneNumber.getText().toString());
        if (phoneNumberProperFormat.length() == 12) {
            final String rawPhoneNumber = phoneNumberProperFormat.replace("-", "");
            this.params.put("phoneNumber", rawPhoneNumber);
            isValid = true;
        } else {
            showAlert("Uh Oh", "Please enter a valid Phone Number format.");
        }

        return isValid;
    }

    /**
     * Order of checks: both fields filled, equal, at least 8 characters, then isValidPassword. A
     * mismatch is the only failure that clears both fields, so the user retypes them.
     */
    private Boolean checkForPassword() {
        Boolean isValid = false;

        if (this.editText_Password.getText().toString().length() > 0) {
            if (this.editText_Confirm_Password.getText().toString().length() > 0) {
                final String password = this.editText_Password.getText().toString();
                final String confirmPassword = this.editText_Confirm_Password.getText().toString();
                final boolean validPW = isValidPassword(password);
                if (password.equals(confirmPassword)) {
                    if (password.length() > 7) {
                        if (validPW) {
                            // The confirm field's text equals the password at this point, so the
                            // value sent is the same either way.
                            this.params.put("password", this.editText_Confirm_Password.getText().toString());
                            isValid = true;
                        }else{
                            showAlert("Uh Oh!", "Password must be at least 8 characters long, contain at least one number, one special character (@#$%^&+=!*_) and have a mixture of uppercase and lowercase letters.");
                        }
                    } else {
                        showAlert("Uh Oh!", "Passwords must be at least 8 characters");
                    }
                } else {
                    showAlert("Uh Oh", "Passwords must match.");
                    this.editText_Password.setText("");
                    this.editText_Confirm_Password.setText("");
                }
            } else {
                showAlert("Uh Oh", "Please confirm password.");
            }
        } else {
            showAlert("Uh Oh", "Please enter a password.");
        }

        return isValid;
    }

    /**
     * Public and static, so it reads no activity state; checkForPassword calls it and tests its
     * own 8-character minimum before using the result.
     */
    public static boolean isValidPassword(String password) {
        // The string needs at least one digit, one lowercase and one uppercase letter and one of
        // @#$%^&+=!*_. It must have no whitespace and at least 6 characters, and the whole string
        // must match.
        final Pattern PASSWORD_PATTERN = Pattern.compile("^" +
                "(?=.*[0-9])" +         //at least 1 digit
                "(?=.*[a-z])" +         //at least 1 lower case letter
                "(?=.*[A-Z])" +         //at least 1 upper case letter
                "(?=.*[@#$%^&+=!*_])" +    //at least 1 special character
                "(?=\\S+$)" +           //no white spaces
                ".{6,}" +               //at least 6 characters
                "$");
        // For example Abcdef1! passes, abcdef1! fails for lack of an uppercase letter, and Abc
        // de1! fails for the space. The pattern is compiled again on each call.
        Matcher matcher = PASSWORD_PATTERN.matcher(password);
        return  matcher.matches();
    }

    /**
     * Exactly five characters are required; this method does not check that they are digits, and
     * the text goes to params as zipcode.
     */
    private Boolean checkZipCode() {
        Boolean isValid = false;

        if (this.editText_Zip.getText().toString().length() > 0) {
            final String tmpZip = this.editText_Zip.getText().toString();
            if (tmpZip.length() == 5) {
                this.params.put("zipcode", tmpZip);
                isValid = true;
            } else {
                showAlert("Uh Oh", "Please enter a valid zip code.");
            }
        } else {
            showAlert("Uh Oh", "Please enter a zip code.");
        }

        return isValid;
    }

    /**
     * Only the length is checked: ten characters, which the picker's MM-dd-yyyy output gives, e.g.
     * 03-15-1990.
     */
    private Boolean checkDOB() {
        Boolean isValid = false;

        if (this.editText_DOB.getText().toString().length() > 0) {
            final String tmpDOB = this.editText_DOB.getText().toString();
            if (tmpDOB.length() == 10) {
                this.params.put("dob", tmpDOB);
                isValid = true;
            } else {
                showAlert("Uh Oh", "Please enter a valid Date of Birth in MM-DD-YYYY format.");
            }
        } else {
            showAlert("Uh Oh", "Please enter birthday.");
        }

        return isValid;
    }

    /**
     * Passes once the spinner has stored a real choice; the value sent is the lowercased entry
     * text.
     */
    private Boolean checkGender() {
        Boolean isValid = false;

        if (!this.gender.equals("")) {
            if (this.gender.equals("select gender")) {
                gender = "";
            }
            this.params.put("gender", gender);
            isValid = true;
        } else {
            showAlert("Uh Oh", "Please select a gender.");
        }

        return isValid;
    }

    /**
     * Shows the dialog, then sends the number with +1 before its ten digits, e.g. 555-123-4567
     * becomes +15551234567, as toNum in a JSON POST. The reply goes to queryResponseHandler as
     * case 3, which opens the code popup when the status is pending. If the formatted number is
     * not 12 characters, or not ten digits once the dashes go, it only hides the dialog.
     */
    private void requestVerificationCode() {
        this.mDialog.setMessage("Validating phone number...");
        this.mDialog.show();
        final String phoneNumberProperFormat = PhoneNumberUtils.formatNumber(this.editText_PhoneNumber.getText().toString());
        if (phoneNumberProperFormat.length() == 12) {
            final String rawPhoneNumber = phoneNumberProperFormat.replace("-", "");

            if (rawPhoneNumber.length() == 10) {
                final String validNumber = "+1" + rawPhoneNumber;

                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("toNum", validNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WebServiceCalls.jsonCallToAPI("https://api.ordering.example/orderingApi/index.php/api/createTwilioVerificationCode",
                        "POST", jsonBody,
                        postResult -> {
                            queryNum = 3;

                            queryResponseHandler(postResult);
                });
            } else {
                this.mDialog.hide();
            }

        } else {
            this.mDialog.hide();
        }
    }

    /**
     * Sends the number and code for checking. A code of any length other than six shows the
     * invalid-code alert, whose OK reopens the entry popup. An empty code sends nothing; the popup
     * never passes one.
     */
    private void checkVerificationCode(final String verificationCodeVal) {
        this.mDialog.setMessage("Checking code...");
        this.mDialog.show();

        final String phoneNumberProperFormat = PhoneNumberUtils.formatNumber(this.editText_PhoneNumber.getText().toString());
        if (phoneNumberProperFormat.length() == 12) {
            final String rawPhoneNumber = phoneNumberProperFormat.replace("-", "");

            if (rawPhoneNumber.length() == 10) {
                final String validNumber = "+1" + rawPhoneNumber;
                if (!verificationCodeVal.equals("")) {
                    if (verificationCodeVal.length() != 6) {
                        showInvalidCodeAlert("Invalid Code", "That code does not appear to be valid; please check it and try again.");
                    } else {
                        Map<String, String> verifyParams = new HashMap<>();
                        verifyParams.put("verifyNum", validNumber);
                        verifyParams.put("verifyCode", verificationCodeVal);
                        WebServiceCalls.callToAPI("https://api.ordering.example/orderingApi/index.php/api/verifyTwilioCode", verifyParams, postResult -> {
                            // An empty reply only hides the dialog, and the phone stays
                            // unverified.
                            if (!postResult.equals("")) {
                                try {
                                    final JSONObject jsonObject = new JSONObject(postResult);
                                    // The outer object carries result as a string, which is parsed
                                    // again as JSON to read status and valid.
                                    final HashMap<String, Object> resultFromService = Helpers.breakJsonObject(jsonObject);
                                    final String resultStr = (String) resultFromService.get("result");
                                    if(resultStr == null) {
                                        mDialog.hide();
                                        showInvalidCodeAlert("Invalid Code", "That code does not appear to be valid; please check it and try again.");
                                    } else {
                                        final JSONObject jsonResultObject = new JSONObject(resultStr);

                                        final HashMap<String, Object> resultFromJsonResultObject = Helpers.breakJsonObject(jsonResultObject);
                                        final String status = (String) resultFromJsonResultObject.get("status");
                                        final Boolean isValid = (Boolean) resultFromJsonResultObject.get("valid");
                                        if (status != null) {
                                            // Both status approved and valid true are needed;
                                            // status approved with valid false still counts as an
                                            // invalid code.
                                            if (status.equals("approved")) {
                                                if(Boolean.TRUE.equals(isValid)) {
                                                    this.phoneVerified = true;
                                                    this.mDialog.hide();
                                                    // Locks the phone field and shows the check mark, so
                                                    // the number sent at registration is the one that
                                                    // was verified.
                                                    doVerifiedPhoneSetup();
                                                } else {
                                                    this.mDialog.hide();
                                                    showInvalidCodeAlert("Invalid Code", "That code does not appear to be valid; please check it and try again.");
                                                }
                                            } else {
                                                this.mDialog.hide();
                                                showInvalidCodeAlert("Invalid Code", "That code does not appear to be valid; please check it and try again.");
                                            }
                                        } else {
                                            showInvalidCodeAlert("Invalid Code", "That code does not appear to be valid; please check it and try again.");
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, "JSONException: " + e);
                                    showInvalidCodeAlert("Invalid Code", "That code does not appear to be valid; please check it and try again.");
                                }

                            } else {
                                this.mDialog.hide();
                            }
                        });
                    }
                }
            } else {
                this.mDialog.hide();
            }

        } else {
            this.mDialog.hide();
        }
    }

    /**
     * The popup cannot be cancelled from outside; it ends through Submit, Re-send or Cancel.
     * Submit with an empty field closes it without any request. Cancel leads to the confirm popup
     * without resubmitting, since triggerSubmit is false there.
     */
    private void showVerificationCodePopup() {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(RegistrationActivity.this);
        final EditText input = new EditText(RegistrationActivity.this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        alert.setTitle("Please enter text validation code");
        alert.setView(input);
        alert.setCancelable(false);
        alert.setPositiveButton("Submit", (dialog, id) -> {
            final String code = input.getText().toString();
            if (!code.equals("")) {
                checkVerificationCode(code);
            }
        });
        // Re-send repeats the request; a pending reply then opens a new copy of this popup.
        alert.setNeutralButton("Re-send code", (dialog, id) -> requestVerificationCode());
        alert.setNegativeButton("Cancel", (dialog, id) -> {
            dialog.dismiss();
            showUnverifiedConfirmPopup(false);
        });

        androidx.appcompat.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    /**
     * triggerSubmit is true only from the create button, where choosing to go on unverified must
     * resubmit the form; from the code popup's Cancel it is false and the form is left as it is.
     * Choosing to verify returns focus to the phone field, so leaving it again sends a fresh code
     * request.
     */
    private void showUnverifiedConfirmPopup(final Boolean triggerSubmit) {
        this.mDialog.hide();

        final androidx.appcompat.app.AlertDialog.Builder unverifiedConfirmAlertBuilder = new androidx.appcompat.app.AlertDialog.Builder(RegistrationActivity.this);
        final androidx.appcompat.app.AlertDialog unverifiedConfirmAlertDialog = unverifiedConfirmAlertBuilder.create();
        unverifiedConfirmAlertDialog.setTitle("Are you sure?");
        unverifiedConfirmAlertDialog.setMessage("Are you sure you would like to continue without validating your phone number? This may be required for rewards and loyalty offers.");
        unverifiedConfirmAlertDialog.setCancelable(false);
        unverifiedConfirmAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Yes, I'm sure.", (dialog, id) -> {
            this.confirmedNoVerify = true;
            dialog.dismiss();
            if(triggerSubmit){
                buttonCreate.performClick();
            }
        });
        unverifiedConfirmAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Let's verify", (dialog, id) -> {
            this.confirmedNoVerify = false;
            dialog.dismiss();
            this.editText_PhoneNumber.requestFocus();
        });

        unverifiedConfirmAlertDialog.show();

        unverifiedConfirmAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        unverifiedConfirmAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Does nothing unless verification is on and has succeeded; then it disables the field, so the
     * verified number cannot be edited, and loads the green check into the status icon.
     */
    private void doVerifiedPhoneSetup() {
        if (!this.verifyPhone || !this.phoneVerified)   {
            return;
        }
        this.editText_PhoneNumber.setEnabled(false);
        this.verify_asterisk_label.setVisibility(View.VISIBLE);
        this.verified_icon_imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.icon_ios_green_check).fitCenter().into(this.verified_icon_imageView);
    }

    /**
     * Enables the phone field in every case; the required-field hint, the marker and the red x
     * appear only while verification is on and not yet done.
     */
    private void doUnverifiedPhoneSetup() {
        this.editText_PhoneNumber.setEnabled(true);

        if (!this.verifyPhone || this.phoneVerified)   {
            return;
        }

        this.editText_PhoneNumber.setHint(" Phone Number*");
        this.verify_asterisk_label.setVisibility(View.VISIBLE);
        this.verified_icon_imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.icon_ios_red_x).fitCenter().into(this.verified_icon_imageView);
    }

    /**
     * Like showAlert, but OK reopens the code entry popup, so the user can retry until they
     * cancel.
     */
    private void showInvalidCodeAlert(final String title, final String msg) {
        this.mDialog.hide();
        final androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(RegistrationActivity.this).create();
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                    showVerificationCodePopup();
                });
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    /**
     * Hides the progress dialog first, so a validation or server failure that ends a step leaves
     * no spinner behind.
     */
    private void showAlert(final String title, final String msg) {
        this.mDialog.hide();
        final androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(RegistrationActivity.this).create();
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }

    /**
     * Selecting an entry stores its lowercased text in gender and skips the placeholder, so
     * picking the placeholder after a real choice keeps that earlier choice. Each selection also
     * clears the phone field's focus, which can start a code request.
     */
    private void setupSpinners() {
        final Spinner spinnerGender = findViewById(R.id.genderSpinner);

        final ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<>(RegistrationActivity.this,
                android.R.layout.simple_spinner_item,
                this.genderList);

        genderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(genderSpinnerAdapter);
        spinnerGender.setBackgroundColor(Color.WHITE);
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                String selectedItemText = item.toString().toLowerCase();
                editText_PhoneNumber.clearFocus();

                if(!selectedItemText.equals("select gender")){
                    gender = selectedItemText;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Runs on a background thread, started through AsyncTask.execute after login, because
     * Tasks.await blocks until the messaging token arrives and may not be called on the main
     * thread.
     */
    private void registerDevice() {

        this.url = "https://api.ordering.example/orderingApi/index.php/api/registerDevice";

        try {

            Task<String> tempDeviceTokenTask = FirebaseMessaging.getInstance().getToken();

            // Waits with no timeout; a failed token task makes await throw, which the catch below
            // handles.
            Tasks.await(tempDeviceTokenTask);

            String deviceToken = tempDeviceTokenTask.getResult();

            String deviceType = Build.MANUFACTURER.toUpperCase();

            String deviceModel = Build.DEVICE.toUpperCase();

            String deviceUUID = Settings.System.getString(RegistrationActivity.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String deviceVersionBase = Build.VERSION.RELEASE;
            String deviceOSVersion = Build.VERSION.RELEASE;

            // Left empty if the package lookup fails, and empty values are not sent.
            String appVersion = "";
            String buildNo = "";

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = pInfo.versionName;
                buildNo = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final Map<String, String> tempParams = new HashMap<>();
            // The user id comes from the details stored by the registration reply, so this has to
            // run after case 1 has set userDetailDict.
            tempParams.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
            tempParams.put("device", deviceType);
            tempParams.put("devicetype", "Android");
            tempParams.put("version", deviceVersionBase);
            tempParams.put("deviceuuid", deviceUUID);
            tempParams.put("token", deviceToken);
            tempParams.put("devicemodel", deviceModel);
            tempParams.put("osversion", deviceOSVersion);
            tempParams.put("pushbadge", "enabled");
            tempParams.put("pushalert", "enabled");
            tempParams.put("pushsound", "enabled");
            tempParams.put("development", "production");
            tempParams.put("source", "Harbor Street Kitchen");

            if (!appVersion.equals("")) {
                tempParams.put("appVersion", appVersion);
            }

            if (!buildNo.equals("")) {
                tempParams.put("buildNo", buildNo);
            }

            WebServiceCalls.callToAPI(this.url, tempParams, postResult -> {
                queryNum = 2;

                queryResponseHandler(postResult);
            });
        }
        catch(Exception e) {
            // Any failure while getting the token or building the request ends here. The account
            // exists by now, so the main thread handles it as an empty device registration reply,
            // which hides the progress dialog and opens the home screen.
            Log.d(TAG, "Exception: " + e);
            runOnUiThread(() -> {
                queryNum = 2;
                queryResponseHandler("");
            });
        }
    }

    /**
     * Dispatches on queryNum: 1 is the registration reply, 2 the device registration reply, 3 the
     * code request reply; any other value does nothing.
     */
    private void queryResponseHandler(final String postResult) {
        switch(queryNum) {
            case 1:
                if (!postResult.equals("")) {
                    try {
                        final JSONObject jsonObject = new JSONObject(postResult);
                        // getString throws when msg is missing, which ends in the catch and only
                        // hides the dialog.
                        final String msg = jsonObject.getString("msg");

                        if (msg.equals("success")) {
                            final HashMap<String, Object> userDetail = Helpers.breakJsonObject(jsonObject);
                            // Stored before login so that registerDevice can read userid from it.
                            LoginActivity.userDetailDict = (HashMap) userDetail.get("userdetail");

                            // Uses the field text as typed, which the checks above already
                            // accepted.
                            Helpers.setLoggedIn(editText_Username.getText().toString(), editText_Password.getText().toString());

                            // The progress dialog stays up across login and device registration;
                            // case 2 hides it.
                            HznCalls.hollownestLogin(success -> AsyncTask.execute(this::registerDevice));
                        } else {
                            final String message = jsonObject.getString("desc");
                            showAlert("Oops!", message);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException: " + e);
                        this.mDialog.hide();
                    }
                } else {
                    this.mDialog.hide();
                }
                break;
            case 2:
                // The home screen opens after any device reply, even an empty or failed one, since
                // the account already exists; a failure also shows the desc text in an alert.
                if (!postResult.equals("")) {
                    try {
                        final JSONObject jsonObject = new JSONObject(postResult);
                        final String msg = jsonObject.getString("msg");

                        if (!msg.equals("success")) {
                            final String message = jsonObject.getString("desc");
                            showAlert("Oops!", message);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException: " + e);
                    }
                }

                this.mDialog.hide();
                final Intent homeScreenIntent = new Intent(RegistrationActivity.this, HomeMaps_Activity.class);
                startActivity(homeScreenIntent);
                break;
            case 3:
                if (!postResult.equals("")) {
                    try {
                        final JSONObject jsonBody = new JSONObject(postResult);
                        final HashMap<String, Object> resultFromService = Helpers.breakJsonObject(jsonBody);

                        // A duplicate msg stops here with its own alert, before result is read.
                        if (resultFromService.containsKey("msg")) {
                            final String msg = (String) resultFromService.get("msg");
                            if (msg != null) {
                                if (msg.equals("duplicate")) {
                                    this.mDialog.hide();
                                    showAlert("Duplicate Number", "This number has been validated previously. If you believe this is a mistake, please contact support for assistance.");
                                    return;
                                }
                            }
                        }

                        if (resultFromService.containsKey("result")) {
                            final String result = (String) resultFromService.get("result");
                            if (result == null) {
                                showAlert("Uh Oh!", "Unable to send code. Please check your phone number and try again");
                            } else {
                                // result is a JSON string; status pending means a code was sent,
                                // so the code popup opens, and any other status shows the send
                                // failure alert.
                                final JSONObject jsonBodyObj = new JSONObject(result);
                                final HashMap<String, Object> rmap = Helpers.breakJsonObject(jsonBodyObj);
                                if (rmap.get("status") != null) {
                                    if (Objects.equals(rmap.get("status"), "pending")) {
                                        this.mDialog.hide();
                                        showVerificationCodePopup();
                                    } else {
                                        showAlert("Uh Oh!", "Unable to send code. Please check your phone number and try again");
                                    }
                                } else {
                                    showAlert("Uh Oh!", "Unable to send code. Please check your phone number and try again");
                                }
                            }
                        } else {
                            showAlert("Uh Oh!", "Unable to send code. Please check your phone number and try again");
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException: " + e);
                        showAlert("Uh Oh!", "Unable to send code. Please check your phone number and try again");
                    }
                } else {
                    this.mDialog.hide();
                }
                break;
            default:
                break;
        }
    }
}
