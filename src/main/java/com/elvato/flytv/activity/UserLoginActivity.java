/*
 * Signs a user in with email and password and, on success, records the profile and saved login
 * before returning RESULT_OK. attemptLogin validates the form and checks the network, performLogin
 * runs AppUtils.loginToServer through a progress task, and handleLoginResponse turns the JSON
 * reply into a User. The register link opens UserRegisterActivity. If that screen ends with
 * RESULT_OK, this screen also finishes with RESULT_OK, so its caller sees a successful sign-in
 * either way.
 */
package com.elvato.flytv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.elvato.flytv.model.User;
import com.elvato.flytv.util.AppUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button cancelButton;
    private TextView registerPageText;
    /**
     * Single toast reused for all input errors; its text is replaced before each show.
     */
    private Toast messageToast;
    /**
     * Kept so finish can cancel an in-flight login; it is null before the first attempt.
     */
    private BaseProgressTask<Void, ApiResponse> loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        initViews();
        bindClickListeners();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The login button carries the button_register id, which is the id onClick matches to
        // start a login.
        loginButton = (Button) findViewById(R.id.button_register);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        registerPageText = (TextView) findViewById(R.id.text_go_register_page);
        messageToast = Toast.makeText(this, getString(R.string.txt_error_input_email), Toast.LENGTH_SHORT);
    }

    private void bindClickListeners() {
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        registerPageText.setOnClickListener(this);
    }

    private void attemptLogin() {
        String email = emailEdit.getText().toString().trim();

        // Both fields only need five characters after trim. The email's format is not checked, so
        // any 5-character text passes.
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

        if (!AppController.getInstance().isNetworkAvailable()) {
            showNotificationDialog(getString(R.string.text_unavailable_network_finish), false);
            return;
        }

        // Both values are lowercased with a fixed English locale before they are sent and saved,
        // so typing "MyPass" or "mypass" sends the same password.
        performLogin(email.toLowerCase(Locale.ENGLISH), password.toLowerCase(Locale.ENGLISH));
    }

    @SuppressLint("NewApi")
    private void performLogin(final String email, final String password) {
        loginTask = new BaseProgressTask<Void, ApiResponse>(true, this) {

            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                // Returns the raw ApiResponse; all status and body checks happen in deliverResult.
                return AppUtils.loginToServer(UserLoginActivity.this, email, password);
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

                handleLoginResponse(body, email, password);
            }
        };

        // Uses the thread pool executor from Honeycomb on and plain execute before that, the same
        // version switch as the other account screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        loginTask.execute();
    }

    /**
     * error_code 1 is the only success path; any other code shows the server's message. On success
     * every key read below must be present, or the JSONException path shows a generic error and
     * the screen stays open.
     */
    private void handleLoginResponse(String body, String email, String password) {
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
            String phone = jo.getString("phone");
            String fullName = jo.getString("full_name");
            boolean isVipUser = jo.getBoolean("is_vip_user");
            String endVipDate = jo.getString("end_vip_date");

            // The User holds the lowercased email and password that were sent; the other fields
            // come from the reply.
            User user = new User(id, fullName, phone, email, password, deviceName,
                    isVipUser, endVipDate);

            // The profile goes to AppController first, and then the credentials are passed to
            // AppUtils.saveLogin.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 is the register screen, which stores the profile itself on success, so this
        // screen closes with RESULT_OK too. A cancelled or backed-out registration leaves the
        // login form open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
            }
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
     * Calls the normal finish, then cancels a login task that is still active; errors while
     * cancelling are only logged.
     */
    @Override
    public void finish() {
        super.finish();

        try {
            if (loginTask != null && !loginTask.isCancelled())
                loginTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_register:
                attemptLogin();
                break;

            case R.id.button_cancel:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;

            // Opens registration under request 101 so that a successful sign-up can be passed
            // straight back to this screen's caller.
            case R.id.text_go_register_page:
                launchActivityForResult(this, UserRegisterActivity.class, 101);
                break;
        }
    }
}
