/*
 * Creates a new account from full name, email, phone and password. When the server accepts it, the
 * screen stores the resulting profile and login before returning RESULT_OK. attemptRegister
 * validates the form and checks the network, submitRegistration posts the fields with device
 * details through a progress task, and handleRegisterResponse builds a User from the reply plus
 * the values the user typed. The login link and the cancel button both just close the screen, and
 * finish cancels any running request.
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

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText fullNameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText retypePasswordEdit;
    private Button registerButton;
    private Button cancelButton;
    private TextView loginPageText;
    private Toast messageToast;
    /**
     * Kept so finish can cancel an in-flight registration; it is null until the first submit.
     */
    private BaseProgressTask<Void, ApiResponse> registerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_register);

        initViews();
        bindClickListeners();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        registerButton = (Button) findViewById(R.id.button_register);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        fullNameEdit = (EditText) findViewById(R.id.edit_fullName);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        retypePasswordEdit = (EditText) findViewById(R.id.edit_retype_password);
        loginPageText = (TextView) findViewById(R.id.text_go_login_page);

        messageToast = Toast.makeText(this, getString(R.string.txt_error_input_email), Toast.LENGTH_SHORT);
    }

    private void bindClickListeners() {
        registerButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loginPageText.setOnClickListener(this);
    }

    /**
     * Validates in screen order and stops at the first bad field with a toast and focus. The phone
     * is never validated and is read only after all checks and the network test pass, so an empty
     * phone is sent as an empty string.
     */
    private void attemptRegister() {
        String fullName = fullNameEdit.getText().toString().trim();

        if (fullName.length() < 5) {
            messageToast.setText(getString(R.string.txt_error_input_fullname));
            messageToast.show();
            fullNameEdit.requestFocus();
            return;
        }

        String email = emailEdit.getText().toString().trim();

        // Only the length is checked, at least five characters after trim, with no format test.
        if (email.length() < 5) {
            messageToast.setText(getString(R.string.txt_error_input_email));
            messageToast.show();
            emailEdit.requestFocus();
            return;
        }

        String password = passwordEdit.getText().toString().trim();

        if (password.length() < 5) {
            messageToast.setText(getString(R.string.txt_error_input_password));
            messageToast.show();
            passwordEdit.requestFocus();
            return;
        }

        String retypePassword = retypePasswordEdit.getText().toString().trim();

        // The comparison happens before lowercasing, so "Abcde" against "abcde" is rejected even
        // though both would be sent as "abcde".
        if (!password.equals(retypePassword)) {
            messageToast.setText(getString(R.string.txt_error_retype_password));
            messageToast.show();
            retypePasswordEdit.requestFocus();
            return;
        }

        if (!AppController.getInstance().isNetworkAvailable()) {
            showNotificationDialog(getString(R.string.text_unavailable_network_finish), false);
            return;
        }

        // Lowercasing with a fixed English locale happens only after validation, so a typed
        // "AbCdE" is used as "abcde" both in the request and in the saved login.
        email = email.toLowerCase(Locale.ENGLISH);
        password = password.toLowerCase(Locale.ENGLISH);
        String phone = phoneEdit.getText().toString().trim();

        submitRegistration(fullName, email, phone, password);
    }

    @SuppressLint("NewApi")
    private void submitRegistration(final String fullName, final String email, final String phone,
            final String password) {
        registerTask = new BaseProgressTask<Void, ApiResponse>(true, this) {

            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                String deviceSerialNumber;

                // getDeviceId can throw, for example a SecurityException without the phone-state
                // permission. Any failure falls back to an empty serial so the registration still
                // goes out.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    deviceSerialNumber = telephonyManager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceSerialNumber = "";
                }

                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new NameValuePair("package_name", getPackageName()));
                requestParams.add(new NameValuePair("full_name", fullName));
                requestParams.add(new NameValuePair("email", email));
                requestParams.add(new NameValuePair("phone", phone));
                // Registration always sends the password, Base64-encoded by StringCodec from its
                // lowercased form.
                requestParams.add(new NameValuePair("password", StringCodec.base64Encode(password)));
                requestParams.add(new NameValuePair("device_serial_number", deviceSerialNumber));
                requestParams.add(new NameValuePair("device_manufacturer", Build.MANUFACTURER));

                // The endpoint comes from a string resource, so the server URL can change without
                // code changes.
                String registerUrl = getString(R.string.url_register);

                HttpRequestClient client = new HttpRequestClient(UserRegisterActivity.this);
                return client.sendRequest(registerUrl, "POST", requestParams);
            }

            @Override
            protected void deliverResult(ApiResponse response) {
                // Any status other than 100, or a null, empty or "[]" body, is shown as a server
                // connection failure. Only other bodies are parsed.
                if (response.getStatusCode() != 100) {
                    showNotificationDialog(getString(R.string.txt_not_connect_server), false);
                    return;
                }

                String body = response.getBody();

                if (body == null || body.equals("") || body.equals("[]")) {
                    showNotificationDialog(getString(R.string.txt_not_connect_server), false);
                    return;
                }

                // The values captured at submit time go to the handler, because the reply supplies
                // only the id, device name and VIP fields.
                handleRegisterResponse(body, email, password, fullName, phone);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        registerTask.execute();
    }

    /**
     * error_code 1 is the only success path; any other code shows the server's message and the
     * form stays filled. A missing key or malformed JSON is caught, logged and reported with a
     * generic error.
     */
    private void handleRegisterResponse(String body, String email, String password, String fullName,
            String phone) {
        try {
            JSONObject jo = new JSONObject(body);
            int errorCode = jo.getInt("error_code");

            if (errorCode != 1) {
                String message = jo.getString("message");
                showNotificationDialog(message, false);
                return;
            }

            int id = jo.getInt("id");
            String deviceName = jo.getString("device_name");
            boolean isVipUser = jo.getBoolean("is_vip_user");
            String endVipDate = jo.getString("end_vip_date");

            // Name, phone, email and password come from the form; the response provides only id,
            // device_name, is_vip_user and end_vip_date.
            User user = new User(id, fullName, phone, email, password, deviceName,
                    isVipUser, endVipDate);

            // Registering also signs the user in: the profile is set and the login saved, and
            // UserLoginActivity treats the RESULT_OK below as a completed sign-in.
            AppController.getInstance().setProfile(user);
            AppUtils.saveLogin(this, email, password);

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
     * Calls the normal finish, then cancels a registration task that is still active; errors while
     * cancelling are only logged.
     */
    @Override
    public void finish() {
        super.finish();

        try {
            if (registerTask != null && !registerTask.isCancelled())
                registerTask.cancel(true);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_register:
                attemptRegister();
                break;

            case R.id.button_cancel:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;

            // The login link closes without calling setResult, so the caller gets the default
            // RESULT_CANCELED. When this screen was opened from UserLoginActivity, that returns
            // the user to its form.
            case R.id.text_go_login_page:
                finish();
                break;
        }
    }
}
