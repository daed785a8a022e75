/*
 * Stores the typed username and password in the shared settings, then runs server calls in order:
 * hollownestLogin, then pullUserDetail if that succeeds, then registerDevice. A failure at either
 * of the first two steps marks the user logged out and shows an alert. Success closes this screen
 * and returns to HomeMaps_Activity. A progress dialog covers the wait and is hidden on every
 * outcome.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Sign-in screen: saves the entered login where HznCalls reads it, then signs in the way the home
 * screen does on resume and returns there. "Create Account" opens RegistrationActivity.
 */
public class LoginActivity extends AppCompatActivity {

    public static Boolean globalLoggedIn = false;
    public static HashMap<String, Object> userDetailDict = new HashMap<>();
    public static Boolean loginFromCheckout = false;

    private EditText editText_Username;
    private EditText editText_Password;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Assigned here so signIn can write to the settings even when this is the first screen to
        // open them.
        Helpers.settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Signing In...");
        // Because the dialog cannot be cancelled, the user cannot start a second sign-in while
        // callbacks are pending.
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        editText_Username = findViewById(R.id.editText_Username);
        editText_Password = findViewById(R.id.editText_Password);

        Button button_Sign_In = findViewById(R.id.button_Sign_In);
        button_Sign_In.setOnClickListener(v -> signIn());

        Button button_Create_Account = findViewById(R.id.button_Create_Account);
        button_Create_Account.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RegistrationActivity.class)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog that is still showing does not outlive the activity's window.
        mDialog.dismiss();
    }

    private void signIn() {
        String user = editText_Username.getText().toString();
        String pass = editText_Password.getText().toString();

        // Input is not trimmed; only completely empty fields are rejected.
        if (user.equals("") || pass.equals("")) {
            showAlert("Uh Oh", "Please enter your username and password.");
            return;
        }

        // hollownestLogin and pullUserDetail read the login from these settings; pullUserDetail
        // marks the user logged in (Helpers.setLoggedIn) when the server accepts it.
        SharedPreferences.Editor e = Helpers.settings.edit();
        e.putString("Username", user);
        e.putString("Password", pass);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the calls below already see the new login.
        e.apply();

        mDialog.show();
        HznCalls.hollownestLogin(success1 -> {
            if (success1) {
                HznCalls.pullUserDetail(success2 -> {
                    if (success2) {
                        // registerDevice takes no callback, so navigation goes ahead without
                        // waiting for its result.
                        HznCalls.registerDevice();
                        mDialog.hide();
                        Intent intent = new Intent(LoginActivity.this, HomeMaps_Activity.class);
                        // CLEAR_TOP brings an existing home screen to the front and removes the
                        // activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                    } else {
                        loginRefused();
                    }
                });
            } else {
                loginRefused();
            }
        });
    }

    private void loginRefused() {
        // Called after either failed step, so the user is marked logged out before the alert
        // shows.
        Helpers.setLoggedOut();
        showAlert("Uh Oh", "We couldn't sign you in. Please check your username and password and try again.");
    }

    private void showAlert(String title, String message) {
        // hide rather than dismiss keeps mDialog reusable for the next attempt; onDestroy
        // dismisses it for good.
        mDialog.hide();
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.DKGRAY);
    }
}
