/*
 * Lets the signed-in user change their full name and phone number, and optionally their password,
 * then posts the changes to the server. onCreate loads the profile held by AppController and
 * closes at once if there is none; otherwise the form is filled from it. Tapping the
 * change-password link reveals the three password fields and hides the link. That link's
 * visibility is the one flag that validateAndSubmit, the request builder and handleProfileResponse
 * all read to decide whether a password change is in play. A successful reply updates the
 * in-memory profile, re-saves the login only when the password changed, and returns RESULT_OK.
 */
package com.elvato.flytv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.User;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.util.StringCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditProfileActivity extends BaseActivity implements View.OnClickListener {
    private EditText fullNameEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText retypePasswordEdit;
    private EditText oldPasswordEdit;
    private TextView changePasswordText;
    private Button saveButton;
    private Button cancelButton;
    /**
     * One toast is reused for every validation error. Each failure swaps its text before showing
     * it, so a new message replaces the previous one instead of queuing a second toast; the text
     * set in initViews is always overwritten before the first show.
     */
    private Toast messageToast;
    /**
     * Running update request, kept so finish can cancel it; it stays null until the first submit.
     */
    private BaseProgressTask<Void, ApiResponse> updateTask;

    /**
     * Profile taken from AppController; its name and phone are written only after the server
     * accepts the update.
     */
    private User currentUser;
    /**
     * Stored password read in showProfile; the typed old password must match it before a new one
     * is accepted.
     */
    private String savedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_edit_profile);

        currentUser = AppController.getInstance().getProfile();
        // With no profile the screen closes before any view is looked up, and finish then finds
        // updateTask null and skips the cancel.
        if (currentUser == null) {
            finish();
            return;
        }

        initViews();
        showProfile();
        bindClickListeners();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        saveButton = (Button) findViewById(R.id.button_register);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        fullNameEdit = (EditText) findViewById(R.id.edit_fullName);
        oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        retypePasswordEdit = (EditText) findViewById(R.id.edit_retype_password);
        changePasswordText = (TextView) findViewById(R.id.text_change_password);

        messageToast = Toast.makeText(this, getString(R.string.txt_error_input_email), Toast.LENGTH_SHORT);
    }

    private void showProfile() {
        savedPassword = AppUtils.getSavedPassword(this);

        fullNameEdit.setText(currentUser.getFullName());
        phoneEdit.setText(currentUser.getPhone());
    }

    private void bindClickListeners() {
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
    }

    /**
     * Checks the form top to bottom and stops at the first failure, showing its message and
     * focusing that field. Only when every check passes and the network is up does it call
     * submitProfile.
     */
    private void validateAndSubmit() {
        hideKeyboard(phoneEdit);
        String fullName = fullNameEdit.getText().toString().trim();

        // Length is measured after trim: "Ann B" (5 characters) passes, while "  Ann " (3 after
        // trim) fails.
        if (fullName.length() < 5) {
            messageToast.setText(getString(R.string.txt_error_input_fullname));
            messageToast.show();
            fullNameEdit.requestFocus();
            return;
        }

        final String phone = phoneEdit.getText().toString().trim();
        // Only the length is checked, ten or more characters after trim, so a 9-character entry
        // fails and any 10-character text passes.
        if (phone.length() < 10) {
            messageToast.setText(getString(R.string.txt_error_input_phone));
            messageToast.show();
            phoneEdit.requestFocus();
            return;
        }

        // Stays empty when the password is not being changed. submitProfile then leaves it out of
        // the request, and handleProfileResponse doesn't re-save the login.
        String password = "";

        // The change-password link is hidden once the password fields have been shown
        if (!changePasswordText.isShown()) {
            String oldPassword = oldPasswordEdit.getText().toString().trim();

            // Case is ignored, so "Secret" matches a saved "secret". The login and register
            // screens pass saveLogin the lowercased password.
            if (!oldPassword.equalsIgnoreCase(savedPassword)) {
                messageToast.setText(getString(R.string.txt_error_retype_old_password));
                messageToast.show();
                oldPasswordEdit.requestFocus();
                return;
            }

            password = passwordEdit.getText().toString().trim();

            if (password.length() < 5) {
                messageToast.setText(getString(R.string.txt_error_input_password));
                messageToast.show();
                passwordEdit.requestFocus();
                return;
            }

            String retypePassword = retypePasswordEdit.getText().toString().trim();

            // Compared before the lowercasing at submit, so "Abcde" and "abcde" are rejected as a
            // mismatch even though both would be sent as the same value.
            if (!password.equals(retypePassword)) {
                messageToast.setText(getString(R.string.txt_error_retype_password));
                messageToast.show();
                retypePasswordEdit.requestFocus();
                return;
            }
        }

        // Checked only after every field passes, so input errors are still reported while offline.
        if (!AppController.getInstance().isNetworkAvailable()) {
            showNotificationDialog(getString(R.string.text_unavailable_network_finish), false);
            return;
        }

        // The new password is lowercased with a fixed English locale, so the result doesn't depend
        // on the device language; an empty password stays empty.
        submitProfile(fullName, phone, password.toLowerCase(Locale.ENGLISH));
    }

    @SuppressLint("NewApi")
    private void submitProfile(final String fullName, final String phone, final String password) {
        // The anonymous task builds and sends the request in runInBackground and handles the reply
        // in deliverResult, using the final parameters captured here.
        updateTask = new BaseProgressTask<Void, ApiResponse>(true, this) {

            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                String deviceSerialNumber;

                // getDeviceId can throw, for example a SecurityException when the phone-state
                // permission is missing. Any failure falls back to an empty serial, so the update
                // still goes out.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    deviceSerialNumber = telephonyManager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceSerialNumber = "";
                }

                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new NameValuePair("package_name", getPackageName()));
                // The numeric user id is sent as its decimal string.
                requestParams.add(new NameValuePair("id", "" + currentUser.getUserId()));
                requestParams.add(new NameValuePair("full_name", fullName));
                requestParams.add(new NameValuePair("phone", phone));

                // Same test as in validation: the link stops being visible only after the user
                // opens the password fields. Only then is the Base64-encoded new password added;
                // otherwise the request carries no password field.
                if (changePasswordText.getVisibility() != View.VISIBLE)
                    requestParams.add(new NameValuePair("password", StringCodec.base64Encode(password)));

                requestParams.add(new NameValuePair("device_serial_number", deviceSerialNumber));
                requestParams.add(new NameValuePair("device_manufacturer", Build.MANUFACTURER));

                String profileUrl = getString(R.string.url_edit_profile);

                HttpRequestClient client = new HttpRequestClient(UserEditProfileActivity.this);
                return client.sendRequest(profileUrl, "POST", requestParams);
            }

            @Override
            protected void deliverResult(ApiResponse response) {
                // Any status other than 100 is shown as a server connection failure, as is a null,
                // empty or "[]" body below. Only other bodies reach the JSON parser.
                if (response.getStatusCode() != 100) {
                    showNotificationDialog(getString(R.string.txt_not_connect_server), false);
                    return;
                }

                String body = response.getBody();

                if (body == null || body.equals("") || body.equals("[]")) {
                    showNotificationDialog(getString(R.string.txt_not_connect_server), false);
                    return;
                }

                handleProfileResponse(body, password, fullName, phone);
            }
        };

        // Passes AsyncTask's thread pool executor on Honeycomb and later, and uses plain execute
        // only on older versions where executeOnExecutor is not available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        updateTask.execute();
    }

    /**
     * Only error_code 1 counts as success; any other code shows the server's message and leaves
     * the profile untouched. A missing key or malformed JSON lands in the catch blocks, which log
     * it and show a generic error while the screen stays open.
     */
    private void handleProfileResponse(String body, String password, String fullName, String phone) {
        try {
            JSONObject jo = new JSONObject(body);
            int errorCode = jo.getInt("error_code");

            if (errorCode != 1) {
                String message = jo.getString("message");
                showNotificationDialog(message, false);
                return;
            }

            // The local copy is updated from the values that were sent, not from the response,
            // then handed back to AppController so other screens read the new values.
            currentUser.setFullName(fullName);
            currentUser.setPhone(phone);
            AppController.getInstance().setProfile(currentUser);

            // The saved login is rewritten, with the same email and the lowercased new password,
            // only when a new password was sent.
            if (changePasswordText.getVisibility() != View.VISIBLE) {
                AppUtils.saveLogin(this, currentUser.getEmail(), password);
            }

            // UserInfoActivity starts this screen with request 101 and reloads name and phone from
            // AppController on this RESULT_OK.
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            showNotificationDialog(getString(R.string.txt_msg_error_occurred), false);
        } catch (Exception e) {
            e.printStackTrace();
            showNotificationDialog(getString(R.string.txt_msg_error_occurred), false);
        }
    }

    /**
     * Calls the normal finish first, then asks a running update task, if there is one, to stop
     * with interruption; a failure while cancelling is only logged.
     */
    @Override
    public void finish() {
        super.finish();

        try {
            if (updateTask != null && !updateTask.isCancelled())
                updateTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Revealing the password fields is one-way. The link becomes INVISIBLE and nothing here makes
     * it visible again, so once it is opened every save on this screen runs the password checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_change_password:
                oldPasswordEdit.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                retypePasswordEdit.setVisibility(View.VISIBLE);
                changePasswordText.setVisibility(View.INVISIBLE);
                break;

            case R.id.button_register:
                validateAndSubmit();
                break;

            case R.id.button_cancel:
                // Cancel returns RESULT_CANCELED, so the caller keeps what it already shows.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
    }
}
