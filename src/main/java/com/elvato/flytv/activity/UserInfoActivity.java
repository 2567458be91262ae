/*
 * Shows the signed-in user's name, phone, email and account type in fields, and opens the edit
 * screen from its edit button. onCreate takes the profile from AppController and closes at once if
 * there is none. When the edit screen returns RESULT_OK for request 101, the name and phone are
 * re-read from AppController, which that screen updates before returning.
 */
package com.elvato.flytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.model.User;

import java.util.Locale;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText fullNameText;
    private EditText emailText;
    private EditText phoneText;
    private EditText accountTypeText;
    private EditText endVipDateText;
    private Button editButton;
    private Button promotionCodeButton;
    private BaseProgressTask<Void, ApiResponse> loadTask;

    private User currentUser;
    private Toast emptyPromoToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        currentUser = AppController.getInstance().getProfile();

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

        fullNameText = (EditText) findViewById(R.id.edit_fullName);
        phoneText = (EditText) findViewById(R.id.edit_phone);
        emailText = (EditText) findViewById(R.id.edit_email);
        accountTypeText = (EditText) findViewById(R.id.edit_account_type);
        endVipDateText = (EditText) findViewById(R.id.edit_end_vip_date);

        editButton = (Button) findViewById(R.id.button_edit);
        promotionCodeButton = (Button) findViewById(R.id.button_promotion_code);
        emptyPromoToast = Toast.makeText(this, getString(R.string.txt_empty_promotion_code),
                Toast.LENGTH_SHORT);
    }

    private void showProfile() {
        fullNameText.setText(currentUser.getFullName());
        phoneText.setText(currentUser.getPhone());
        emailText.setText(currentUser.getEmail());

        String accountTypeHtml;

        // VIP accounts get a red label and a visible end date. Free accounts get a green label,
        // and the end-date field is left as the layout sets it.
        if (currentUser.isVipUser()) {
            // The opening font tag goes into the format argument and the closing tag is appended
            // after formatting, so the colour runs from the argument to the end of the string.
            // With a format "Type: %s" and a label "X", the result is "Type: <font
            // color="red">X</font>".
            accountTypeHtml = String.format(Locale.ENGLISH, getString(R.string.txt_account_type),
                    "<font color=\"red\">" + getString(R.string.txt_vip));
            accountTypeHtml += "</font>";
            String endVipDateHtml = String.format(Locale.ENGLISH, getString(R.string.txt_end_vip_date),
                    "<font color=\"red\">" + currentUser.getEndVipDate());
            endVipDateHtml += "</font>";
            endVipDateText.setText(Html.fromHtml(endVipDateHtml));
            endVipDateText.setVisibility(View.VISIBLE);
        } else {
            accountTypeHtml = String.format(Locale.ENGLISH, getString(R.string.txt_account_type),
                    "<font color=\"green\">" + getString(R.string.txt_free));
            accountTypeHtml += "</font>";
        }

        // Html.fromHtml turns the font tags into coloured spans before display.
        accountTypeText.setText(Html.fromHtml(accountTypeHtml));
    }

    private void bindClickListeners() {
        editButton.setOnClickListener(this);
        promotionCodeButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return refreshes the fields, so a cancelled edit leaves them as they
        // are. Account type and end date are not re-read here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    User user = AppController.getInstance().getProfile();

                    if (user != null) {
                        fullNameText.setText(user.getFullName());
                        phoneText.setText(user.getPhone());
                    }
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
     * Calls the normal finish, then cancels loadTask when one is set and not already cancelled;
     * errors there are only logged.
     */
    @Override
    public void finish() {
        super.finish();

        try {
            if (loadTask != null && !loadTask.isCancelled())
                loadTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The edit button starts UserEditProfileActivity under request 101, the code that
     * onActivityResult checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_edit:
                launchActivityForResult(this, UserEditProfileActivity.class,
                        101);
                break;
        }
    }
}
