/*
 * Robolectric tests that drive the account flow from end to end against the server. They type into
 * the screens' fields, click buttons and dialog buttons, then check the dialogs, the started
 * screens, the saved settings and the signed-in user's details. Each test begins signed out by
 * resetting the static sign-in state, and tests that need an account register a fresh one through
 * newUser, which also signs it in by opening the home screen. The helpers find dialogs by the text
 * they show, walking every TextView in the dialog's window, and they idle the main looper after
 * each click so posted work has run before the asserts.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Account: sign in, register, stay signed in, the settings panel, sign out, update profile, delete. */
public class AccountTest extends ServerTestBase {

    /**
     * In the unverified-phone question, the negative button (NO) is the one that goes on without
     * validating; see submit.
     */
    private static final int YES = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;
    /**
     * Both are matched as substrings of all the text a dialog shows, so a longer prompt still
     * matches.
     */
    private static final String UNVERIFIED = "continue without validating", CODE = "Please enter text validation code";
    /**
     * Counts up across the run, so each newUser call gets a name the server has not seen yet:
     * tester1, then tester2, and so on.
     */
    private static int users;

    @Before
    public void signedOut() {
        // Static sign-in state outlives a test, so it is reset here: no messaging token sent yet,
        // an empty JWT and no user details.
        Helpers.registeredFirebaseToken = false;
        Helpers.jwt = new CustomObjects.JWT();
        LoginActivity.userDetailDict = new HashMap<>();
        // The location permission is granted before any screen starts, so no test stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void loginRefusesEmptyOrWrongThenSignsInAndOpensHome() {
        // newUser leaves the user signed in; setLoggedOut undoes that so the login screen starts
        // signed out.
        String user = newUser(); // registered with "Secret#123"
        Helpers.setLoggedOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Create Account is checked first; assertStarted consumes that intent, so the check at the
        // end sees the home screen.
        click(login, R.id.button_Create_Account);
        assertStarted(login, RegistrationActivity.class);
        type(login, R.id.editText_Username, user);
        // The password is still empty, so sign-in is refused with the local message.
        click(login, R.id.button_Sign_In);
        assertTrue(dialog().contains("Please enter your username and password."));
        // This is one digit off the registered password, so the sign-in is refused and
        // globalLoggedIn stays false.
        type(login, R.id.editText_Password, "Secret#124");
        click(login, R.id.button_Sign_In);
        waitFor(() -> dialog().contains("couldn't sign you in"));
        assertFalse(LoginActivity.globalLoggedIn);

        type(login, R.id.editText_Password, "Secret#123");
        click(login, R.id.button_Sign_In);
        // The test waits for the messaging token flag as the sign that the sign-in has finished.
        waitFor(() -> Helpers.registeredFirebaseToken);
        assertTrue(LoginActivity.globalLoggedIn);
        assertEquals(user, LoginActivity.userDetailDict.get("username"));
        assertEquals("Secret#123", Helpers.settings.getString("Password", ""));
        assertStarted(login, HomeMaps_Activity.class);
    }

    @Test
    public void registersSignsInAndOpensHomeSignedIn() {
        // The phone is left empty, so creating the account asks about the unverified phone, and NO
        // goes on without validating.
        RegistrationActivity reg = registration("sam.lee@mail.example", "samlee", "");
        click(reg, R.id.button_Create);
        press(showing(UNVERIFIED), NO);
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertFalse(dialog().contains("Oops!"));
        assertStarted(reg, HomeMaps_Activity.class);
        assertTrue(LoginActivity.globalLoggedIn);
        assertEquals("samlee", LoginActivity.userDetailDict.get("username"));
        assertEquals("Secret#123", Helpers.settings.getString("Password", ""));
        assertFalse(Helpers.jwt.getToken().isEmpty());
    }

    @Test
    public void registrationRulesShowTheirMessagesAndTermsOpen() {
        home();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        click(reg, R.id.button_terms);
        assertStarted(reg, TermsActivity.class);
        assertEquals("Terms", Robolectric.buildActivity(TermsActivity.class).setup().get().getTitle().toString());

        // fill leaves the gender unpicked, so the first refusal is the gender one.
        fill(reg, "kim@mail.example", "kimpark", "");
        rule(reg, R.id.button_Create, "Please select a gender.");
        pickGender(reg);
        // Each rule call sets only the fields it names and puts them back afterwards, so every
        // step starts from a valid form and trips a single check.
        int email = R.id.editText_Email, confirmEmail = R.id.editText_Confirm_Email;
        int pass = R.id.editText_Password, confirm = R.id.editText_Confirm_Password;
        rule(reg, R.id.button_Create, "Please enter an email address.", email, "", confirmEmail, "");
        rule(reg, R.id.button_Create, "Email and Confirm Email fields must match.", confirmEmail, "kim@mail.exampl");
        rule(reg, R.id.button_Create, "Please enter a valid email.", email, "k@m.co", confirmEmail, "k@m.co");
        rule(reg, R.id.button_Create, "Please enter a username.", R.id.editText_Username, "");
        // kimpa has five characters, one short of six.
        rule(reg, R.id.button_Create, "Username must be at least 6 characters", R.id.editText_Username, "kimpa");
        rule(reg, R.id.button_Create, "Please enter a valid Phone Number format.", R.id.editText_PhoneNumber, "81355");
        rule(reg, R.id.button_Create, "Please enter a password.", pass, "");
        rule(reg, R.id.button_Create, "Please confirm password.", confirm, "");
        rule(reg, R.id.button_Create, "Passwords must match.", pass, "Secret#123", confirm, "Secret#124");
        // Se#12 has 5 characters, which is under 8.
        rule(reg, R.id.button_Create, "Passwords must be at least 8 characters", pass, "Se#12", confirm, "Se#12");
        // secret123 has no capital letter.
        rule(reg, R.id.button_Create, "mixture of uppercase and lowercase", pass, "secret123", confirm, "secret123");
        rule(reg, R.id.button_Create, "Please enter birthday.", R.id.editText_DOB, "");
        // The month has one digit, so it is not in MM-DD-YYYY form.
        rule(reg, R.id.button_Create, "MM-DD-YYYY format", R.id.editText_DOB, "4-12-1990");
        rule(reg, R.id.button_Create, "Please enter a zip code.", R.id.editText_Zip, "");
        // 3360 has only four digits.
        rule(reg, R.id.button_Create, "Please enter a valid zip code.", R.id.editText_Zip, "3360");

        // Once every local check passes, the server refuses JRivera as already taken.
        type(reg, R.id.editText_Username, "JRivera");
        click(reg, R.id.button_Create);
        press(showing(UNVERIFIED), NO);
        waitFor(() -> dialog().contains("That username is already taken."));
        assertFalse(LoginActivity.globalLoggedIn);
    }

    @Test
    public void verifiesThePhoneWithTheTextedCode() {
        // A phone number is given, so leaving the field asks for a texted code.
        RegistrationActivity reg = registration("pat.kim@mail.example", "patkim", "8135550199");
        EditText phone = reg.findViewById(R.id.editText_PhoneNumber);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is captured while the code is requested and put back in the finally block.
        System.setOut(new PrintStream(log, true));
        try {
            phone.requestFocus();
            phone.clearFocus();
            waitFor(() -> dialog().contains(CODE));
        } finally {
            System.setOut(out);
        }
        // The code shows up in the captured output after +18135550199 and a colon, as six digits.
        Matcher code = Pattern.compile("\\+18135550199: (\\d{6})").matcher(log.toString());
        assertTrue(code.find());
        dialogField().setText(code.group(1));
        press(ShadowDialog.getLatestDialog(), YES);
        // The phone field becomes disabled once the number is verified.
        waitFor(() -> !phone.isEnabled());

        // No unverified-phone question comes up here, so nothing has to be pressed before the home
        // screen starts.
        click(reg, R.id.button_Create);
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals("1", LoginActivity.userDetailDict.get("phoneValidated"));
        assertEquals("8135550199", LoginActivity.userDetailDict.get("phone"));
    }

    /** The messaging service gives no token, as on a device without its services. */
    @Implements(FirebaseMessaging.class)
    public static class NoMessagingToken {
        /**
         * A failed task makes getToken give an exception instead of a token.
         */
        @Implementation
        public Task<String> getToken() {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    @Test
    @Config(shadows = NoMessagingToken.class)
    public void registersAndOpensHomeWithoutAMessagingToken() {
        RegistrationActivity reg = registration("max.ortiz@mail.example", "maxortiz", "");
        click(reg, R.id.button_Create);
        press(showing(UNVERIFIED), NO);
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertStarted(reg, HomeMaps_Activity.class);
        // The progress dialog must be gone even though the token step failed.
        assertFalse(progress().isShowing());
    }

    // with no answer to a code request or a code check, the progress dialog goes
    @Test
    public void phoneCodeCallsWithoutAnswerEndTheWait() {
        RegistrationActivity reg = registration("lee.ann@mail.example", "leeann", "8135550155");
        EditText phone = reg.findViewById(R.id.editText_PhoneNumber);
        // With the server out of reach the code request gets no answer, and unanswered waits for
        // the progress dialog to go.
        unanswered(() -> leave(phone));
        // Leaving the field again, with the server back, brings up the code prompt.
        leave(phone);
        waitFor(() -> showing(CODE) != null);
        // This time the code check is what gets no answer.
        unanswered(() -> enterCode("123456"));

        newUser();
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        EditText number = profile.findViewById(R.id.editText_phoneNumber);
        number.setText("8135550166");
        leave(number);
        waitFor(() -> showing(CODE) != null);
        // On the profile screen only the code check is made without an answer.
        unanswered(() -> enterCode("123456"));
    }

    @Test
    public void refusedSavedLoginShowsUhOhAndSignsOut() {
        Helpers.setLoggedIn("jrivera", "Tacos!2023");
        HomeMaps_Activity home = home();
        waitFor(() -> dialog().contains("Uh Oh..."));
        assertFalse(LoginActivity.globalLoggedIn);
        // The default is true, so false here means the flag was written as signed out.
        assertFalse(Helpers.settings.getBoolean("logged_in", true));
        press(ShadowDialog.getLatestDialog(), YES);
        assertStarted(home, LoginActivity.class);
    }

    /**
     * Order matters: the panel test pairs SIGNED_IN_ITEMS[i] with the screen at the same index.
     */
    private static final int[] SIGNED_IN_ITEMS = {R.id.maps_biz_settings_loyalty_lbl, R.id.maps_biz_settings_notifications_lbl,
            R.id.maps_biz_settings_order_history_lbl, R.id.maps_biz_settings_payments_lbl,
            R.id.maps_biz_settings_update_account_lbl, R.id.home_mobile_pay_btn};

    @Test
    public void signedOutPanelGreysItemsAndAsksToSignIn() {
        HomeMaps_Activity home = home();
        View panel = home.findViewById(R.id.maps_biz_settings_view_ll);
        // The settings button toggles the panel: the first click shows it and the second hides it.
        click(home, R.id.home_settings_btn);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Sign In / Register", text(home, R.id.maps_biz_settings_signout_lbl));
        // Items that need an account are greyed while signed out.
        assertEquals(Color.LTGRAY, ((TextView) home.findViewById(R.id.maps_biz_settings_update_account_lbl)).getCurrentTextColor());
        click(home, R.id.home_settings_btn);
        assertEquals(View.GONE, panel.getVisibility());

        for (int item : SIGNED_IN_ITEMS) {
            // Reset so that dialog() sees only the dialog this click shows.
            ShadowDialog.reset();
            click(home, item);
            assertTrue(dialog().contains("Not logged in!"));
            // getNextStartedActivity gives null here, so the click started no screen.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        press(ShadowDialog.getLatestDialog(), YES);
        assertStarted(home, LoginActivity.class);
    }

    @Test
    public void savedLoginSignsInAgainAndThePanelOpensEachScreenThenSignsOut() {
        Helpers.setLoggedIn("jrivera", "Tacos!2024");
        // Forced to false so the home screen has to sign in again from the saved username and
        // password.
        LoginActivity.globalLoggedIn = false;
        HomeMaps_Activity home = home();
        waitFor(() -> Helpers.registeredFirebaseToken);
        assertTrue(LoginActivity.globalLoggedIn);
        assertEquals("1001", LoginActivity.userDetailDict.get("userid"));

        assertEquals(View.VISIBLE, home.findViewById(R.id.home_mobile_pay_btn).getVisibility());
        click(home, R.id.home_settings_btn);
        assertEquals("Sign Out", text(home, R.id.maps_biz_settings_signout_lbl));
        // Signed in, the item uses the settings font colour instead of grey.
        assertEquals(home.getColor(R.color.settingsFontColor),
                ((TextView) home.findViewById(R.id.maps_biz_settings_update_account_lbl)).getCurrentTextColor());
        Class<?>[] screens = {LoyaltyActivity.class, NotificationsActivity.class, OrderHistoryActivity.class,
                PaymentsActivity.class, UpdateProfileActivity.class, MobilePayActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(home, SIGNED_IN_ITEMS[i]);
            assertStarted(home, screens[i]);
        }

        click(home, R.id.home_settings_btn);
        click(home, R.id.maps_biz_settings_signout_lbl);
        assertStarted(home, LoginActivity.class);
        assertFalse(LoginActivity.globalLoggedIn);
        // The "x" default shows the password was written as empty, not removed.
        assertEquals("", Helpers.settings.getString("Password", "x"));
        assertFalse(Helpers.registeredFirebaseToken); // the next sign-in registers the device to its user
    }

    @Test
    public void profileShowsTheDetailsAndUpdatesThem() {
        String user = newUser();
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // The screen fills its fields from the details that newUser's sign-in loaded.
        assertEquals(user, text(profile, R.id.editText_Update_Username));
        assertEquals(user + "@mail.example", text(profile, R.id.editText_Update_Email));
        assertEquals("33602", text(profile, R.id.editText_Update_Zip));

        type(profile, R.id.editText_Update_Email, "new." + user + "@mail.example");
        type(profile, R.id.editText_Update_Zip, "33606");
        type(profile, R.id.editText_phoneNumber, "8135550177");
        // The old password is right, and the new one passes every rule.
        passwords(profile, "Secret#123", "Newer#2025");
        submit(profile);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertStarted(profile, HomeMaps_Activity.class);
        // The saved password follows the change, so the next sign-in uses the new one.
        assertEquals("Newer#2025", Helpers.settings.getString("Password", ""));
        // pullUserDetail must succeed before the stored details are checked.
        assertTrue(pullUserDetail());
        assertEquals("new." + user + "@mail.example", LoginActivity.userDetailDict.get("email"));
        assertEquals("33606", LoginActivity.userDetailDict.get("zipcode"));
        assertEquals("8135550177", LoginActivity.userDetailDict.get("phone"));
    }

    @Test
    public void refusedPasswordChangesKeepTheSavedLogin() {
        newUser();
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // The old password is wrong, so the server refuses the change and the saved password stays
        // Secret#123.
        passwords(profile, "Wrong#0000", "Newer#2025");
        submit(profile);
        waitFor(() -> dialog().contains("Incorrect Password!"));
        assertEquals("Secret#123", Helpers.settings.getString("Password", ""));
        assertTrue(pullUserDetail());

        // a change that a later check of the same tap refused is not sent with the next tap
        passwords(profile, "Secret#123", "Papaya!Lime6");
        // A valid password change goes with a four-digit zip, and the zip check refuses the whole
        // tap.
        type(profile, R.id.editText_Update_Zip, "336");
        submit(profile);
        assertTrue(dialog().contains("Please enter a valid zip code."));
        // The next tap sends only the zip, so the saved password is still Secret#123 afterwards.
        passwords(profile, "", "");
        type(profile, R.id.editText_Update_Zip, "33612");
        submit(profile);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals("Secret#123", Helpers.settings.getString("Password", ""));
        assertTrue(pullUserDetail());
    }

    // a save texts a code only to a number neither verified nor declined
    @Test
    public void profileTextsACodeOnlyToAnUnverifiedPhone() {
        newUser();
        LoginActivity.userDetailDict.put("phone", "8135550144"); // as signed in with a number verified before
        LoginActivity.userDetailDict.put("phoneValidated", "1");
        UpdateProfileActivity verified = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        type(verified, R.id.editText_Update_Zip, "33606");
        submit(verified);
        waitFor(() -> shadowOf(verified).peekNextStartedActivity() != null);
        assertTrue(pullUserDetail());
        // No code prompt at all: the verified number is not texted.
        assertEquals(0, codePopups());

        UpdateProfileActivity declined = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        type(declined, R.id.editText_Update_Zip, "33607");
        submit(declined); // texts a code, then "Yes, I'm sure" saves without another
        waitFor(() -> shadowOf(declined).peekNextStartedActivity() != null);
        assertTrue(pullUserDetail());
        // codePopups counts every code prompt shown in the test, so a total of 1 means exactly
        // one, and it came from the second save.
        assertEquals(1, codePopups());
    }

    @Test
    public void profileRulesShowTheirMessages() {
        newUser();
        UpdateProfileActivity p = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        int up = R.id.button_Update, old = R.id.editText_Old_Password, pass = R.id.editText_Update_Password, confirm = R.id.editText_Update_Confirm_Password;
        // Nothing has changed yet, so the first tap is refused.
        submit(p);
        assertTrue(dialog().contains("Nothing to update."));
        rule(p, up, "Please enter a valid Phone Number format.", R.id.editText_phoneNumber, "81355");
        // A new password given without the old one.
        rule(p, up, "Please confirm old password.", pass, "Newer#2025");
        rule(p, up, "Please confirm password.", old, "Secret#123", pass, "Newer#2025");
        rule(p, up, "Passwords must match.", old, "Secret#123", pass, "Newer#2025", confirm, "Newer#2026");
        rule(p, up, "Passwords must be at least 8 characters", old, "Secret#123", pass, "Nw#1", confirm, "Nw#1");
        rule(p, up, "mixture of uppercase and lowercase", old, "Secret#123", pass, "newer2025", confirm, "newer2025");
        // new.mail has no @.
        rule(p, up, "Please enter a valid email.", R.id.editText_Update_Email, "new.mail");
        rule(p, up, "Please enter a valid zip code.", R.id.editText_Update_Zip, "3360");
    }

    @Test
    public void deleteNeedsTheExactTextThenDeletesTheUser() {
        String user = newUser();
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // The delete menu item asks for a typed confirmation.
        shadowOf(profile).clickMenuItem(R.id.delete);
        // Lower case is refused, because the text has to match in case too.
        dialogField().setText("delete profile");
        press(ShadowDialog.getLatestDialog(), YES);
        assertTrue(dialog().contains("That's not right!"));

        shadowOf(profile).clickMenuItem(R.id.delete);
        dialogField().setText("DELETE PROFILE");
        press(ShadowDialog.getLatestDialog(), YES);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertStarted(profile, LoginActivity.class);
        assertFalse(LoginActivity.globalLoggedIn);
        // The saved username is written as empty, so the "x" default does not come back.
        assertEquals("", Helpers.settings.getString("Username", "x"));
        Helpers.setLoggedIn(user, "Secret#123");
        // With the same login saved again, the user's details can no longer be pulled.
        assertFalse(pullUserDetail());
    }

    /** A user of the test's own at the stand-in (through the app's registerUser call), signed in by the home screen. */
    private static String newUser() {
        String user = "tester" + (++users);
        Map<String, String> form = Map.of("username", user, "password", "Secret#123", "email", user + "@mail.example",
                "zipcode", "33602", "dob", "04-12-1990", "pantherIndy", Constants.partnerID.toString());
        boolean[] done = {false};
        // The callback sets done on any answer, the empty error answer included, so a failed
        // registration only shows at the later wait for the username.
        WebServiceCalls.callToAPI("https://api.ordering.example/orderingApi/index.php/api/registerUser", form, r -> done[0] = true);
        waitFor(() -> done[0]);
        // Saving the login and opening home makes the home screen sign the new user in; the wait
        // ends once the details name that user.
        Helpers.setLoggedIn(user, "Secret#123");
        home();
        waitFor(() -> user.equals(LoginActivity.userDetailDict.get("username")));
        return user;
    }

    private static boolean pullUserDetail() {
        // Stays null until the callback runs; the array lets the lambda write the result.
        Boolean[] ok = {null};
        HznCalls.pullUserDetail(success -> ok[0] = success);
        waitFor(() -> ok[0] != null);
        // Unboxed only after the wait has made it non-null.
        return ok[0];
    }

    private static RegistrationActivity registration(String email, String user, String phone) {
        home();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Every field gets a valid value, with Secret#123 in both password fields.
        fill(reg, email, user, phone);
        pickGender(reg);
        return reg;
    }

    private static void fill(Activity a, String email, String user, String phone) {
        type(a, R.id.editText_Email, email);
        type(a, R.id.editText_Confirm_Email, email);
        type(a, R.id.editText_Username, user);
        type(a, R.id.editText_Password, "Secret#123");
        type(a, R.id.editText_Confirm_Password, "Secret#123");
        type(a, R.id.editText_PhoneNumber, phone);
        type(a, R.id.editText_DOB, "04-12-1990");
        type(a, R.id.editText_Zip, "33602");
    }

    private static void pickGender(Activity a) {
        Spinner gender = a.findViewById(R.id.genderSpinner);
        gender.setSelection(1);
        // The listener is called directly so the pick takes effect at once, instead of waiting for
        // the spinner to report it.
        gender.getOnItemSelectedListener().onItemSelected(gender, null, 1, 1);
    }

    /** Sets the fields, submits, expects the message, then puts the former values back. */
    private static void rule(Activity a, int submit, String message, Object... fields) {
        // fields holds an id and its text in turns: fields[0] is an id, fields[1] its text, and so
        // on.
        HashMap<Integer, String> former = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            former.put((Integer) fields[i], text(a, (Integer) fields[i]));
            type(a, (Integer) fields[i], (String) fields[i + 1]);
        }
        click(a, submit);
        // On failure, the message includes the dialog's text to show which check fired instead.
        assertTrue(message + " / " + dialog(), dialog().contains(message));
        // Restores the values read before the change, for example Secret#123 back into both
        // password fields after "Passwords must match.".
        former.forEach((id, value) -> type(a, id, value));
    }

    private static void passwords(Activity a, String old, String fresh) {
        type(a, R.id.editText_Old_Password, old);
        type(a, R.id.editText_Update_Password, fresh);
        type(a, R.id.editText_Update_Confirm_Password, fresh);
    }

    /** Submits the profile; when asked about the unverified phone, answers "Yes, I'm sure." */
    private static void submit(Activity profile) {
        click(profile, R.id.button_Update);
        // The question only comes up for an unverified phone; when it is absent, nothing is
        // pressed.
        Dialog question = showing(UNVERIFIED);
        if (question != null) press(question, NO);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so calls in a row check the
        // screens in the order they were started; with none started it returns null and the call
        // fails.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<View> views(View v, List<View> out) {
        out.add(v);
        // Walks depth first with the root included; for a view that isn't a ViewGroup the loop
        // condition ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static String texts(Dialog d) {
        StringBuilder s = new StringBuilder();
        // Buttons and EditTexts are TextViews too, so button labels and typed text are part of the
        // result.
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<>())) if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        return s.toString();
    }

    private static String dialog() {
        // Gives an empty string when no dialog has been shown, so contains checks simply fail.
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog());
    }

    /** The last shown dialog that still shows this text, or null. */
    private static Dialog showing(String text) {
        Dialog found = null;
        // Later matches replace earlier ones, leaving the last dialog that still shows the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && texts(d).contains(text)) found = d;
        return found;
    }

    private static long codePopups() {
        // Counts the dialogs shown at any time in the test, dismissed ones included.
        return ShadowDialog.getShownDialogs().stream().filter(d -> texts(d).contains(CODE)).count();
    }

    /** Runs the step with the server out of reach, then waits for the progress dialog to go. */
    private static void unanswered(Runnable step) {
        // unreachable takes a step that returns a value, so this step is wrapped to return true.
        unreachable(() -> {
            step.run();
            return true;
        }, () -> !progress().isShowing());
    }

    private static void leave(View field) {
        // Moving focus in and then out runs the field's focus handling, which is what asks for a
        // code on the phone fields.
        field.requestFocus();
        field.clearFocus();
    }

    private static void enterCode(String code) {
        dialogField().setText(code);
        press(ShadowDialog.getLatestDialog(), YES);
    }

    /** The progress dialog shown last. */
    private static Dialog progress() {
        Dialog found = null;
        // The last ProgressDialog shown, or null if none was shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) found = d;
        return found;
    }

    private static EditText dialogField() {
        // The first EditText in the latest dialog, or null if it has none.
        for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())) if (v instanceof EditText) return (EditText) v;
        return null;
    }

    private static void press(Dialog d, int which) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
