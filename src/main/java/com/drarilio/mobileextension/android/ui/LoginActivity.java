/*
 * Lets the user enter or scan SIP credentials, saves them and starts registration, then reacts to
 * the resulting account status. Input flows from the text fields through register into PrefUtil,
 * SipManager and EventHandlerService. The outcome comes back through the observer on SipManager's
 * account data, which opens MainActivity on success or shows a toast on error. One checkbox turns
 * off registration, which then needs only a username. Another makes the screen log in by itself
 * when it is opened without a true KEY_ON_BACK_PRESSED extra.
 */
package com.drarilio.mobileextension.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.PermissionUtil;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.helpers.ui.KeyboardUtil;
import com.drarilio.mobileextension.android.helpers.ui.ServiceRunUtil;
import com.drarilio.mobileextension.android.service.EventHandlerService;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;
import com.drarilio.mobileextension.android.ui.helpers.dialogs.DialogLoadingHelper;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.drarilio.mobileextension.android.ui.settings.SettingsActivity;

import java.util.List;

public class LoginActivity extends AppCompatActivity {
    /**
     * Intent extra: when true, onCreate skips auto-login even if the preference is on.
     */
    public static final String KEY_ON_BACK_PRESSED = "KEY_ON_BACK_PRESSED";
    /**
     * Request code for QRActivity, matched again in onActivityResult.
     */
    private final int KEY_QR = 1;
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_domain)
    EditText etDomain;
    @BindView(R.id.cb_log_in_automatically)
    CheckBox cbRegisterAutomatically;
    @BindView(R.id.cb_disable_registration)
    CheckBox cbDisableRegistration;
    /**
     * All of these must be granted before register saves anything or starts the service.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.USE_SIP,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private DialogLoadingHelper dialogLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        dialogLoadingHelper = new DialogLoadingHelper(this);

        // Subscribed before any auto-login, so account status changes that follow register reach
        // updateAccounts.
        SipManager.getInstance().getAccountsData().observe(this, this::updateAccounts);

        // Runs after ButterKnife.bind, so setting the checkboxes here fires their change handlers
        // whenever a stored flag differs from the box's current state.
        initUserData();

        // Auto-login needs the stored preference to be on and the KEY_ON_BACK_PRESSED extra not to
        // be true. For example, preference on with the extra true gives false.
        boolean autoLogin = PrefUtil.isAutoLogin() && !getIntent().getBooleanExtra(KEY_ON_BACK_PRESSED, false);
        if(autoLogin) register();
    }

    /**
     * Acts on a status only when exactly one account exists. REGISTERED closes the loading dialog
     * and replaces this screen with MainActivity. ERROR shows a toast and closes the dialog. Other
     * codes, such as REGISTERING, leave the dialog showing. Zero or several accounts only close
     * the dialog.
     */
    private void updateAccounts(List<Account> accounts) {
        if (accounts.size() == 1) {
            switch (accounts.get(0).getStatus()) {
                case SipStatus.REGISTERED:
                    dialogLoadingHelper.hide();

                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Removes the login screen from the back stack, so pressing back in
                    // MainActivity does not land here.
                    finish();
                    break;

                case SipStatus.ERROR:
                    Toast.makeText(this, getString(R.string.failed_to_register), Toast.LENGTH_SHORT).show();
                    dialogLoadingHelper.hide();
                    break;
            }
        } else {
            dialogLoadingHelper.hide();
        }
    }

    /**
     * Copies the stored login, password, domain and both flags into the views, and moves each
     * cursor to the end of its text.
     */
    private void initUserData() {
        etUsername.setText(PrefUtil.getLogin());
        etUsername.setSelection(etUsername.length());
        etPassword.setText(PrefUtil.getPassword());
        etPassword.setSelection(etPassword.length());
        etDomain.setText(PrefUtil.getDomain());
        etDomain.setSelection(etDomain.length());

        // When the state changes, this fires onChangeLoginAutomatically, which writes the same
        // value back to PrefUtil.
        cbRegisterAutomatically.setChecked(PrefUtil.isAutoLogin());
        cbDisableRegistration.setChecked(PrefUtil.isDisableRegistration());
    }

    @OnCheckedChanged(R.id.cb_log_in_automatically)
    public void onChangeLoginAutomatically(boolean isChecked) {
        PrefUtil.setAutoLogin(isChecked);
    }

    @OnCheckedChanged(R.id.cb_disable_registration)
    public void onChangeDisableRegistration(boolean isChecked) {
        // Saved immediately, without waiting for register.
        PrefUtil.setDisableRegistration(isChecked);
        // Blocks focus on password and domain, which register does not require in this mode. The
        // 0.4 alpha below dims them to match.
        etPassword.setFocusable(!isChecked);
        etPassword.setFocusableInTouchMode(!isChecked);
        etDomain.setFocusable(!isChecked);
        etDomain.setFocusableInTouchMode(!isChecked);

        // If either field already had focus when it was blocked, the keyboard opened for it is
        // hidden.
        View focus = getCurrentFocus();
        if (focus != null && (focus.getId() == R.id.et_password || focus.getId() == R.id.et_domain)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        etPassword.setAlpha(isChecked ? 0.4f : 1.0f);
        etDomain.setAlpha(isChecked ? 0.4f : 1.0f);
    }

    /**
     * Also called from onCreate for auto-login and from onActivityResult after a scan. It reads
     * its input from the views, not from PrefUtil.
     */
    @OnClick(R.id.b_register)
    public void register() {
        KeyboardUtil.hideKeyboard(this);

        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        String domain = etDomain.getText().toString();
        boolean isDisableRegistration = cbDisableRegistration.isChecked();

        // With registration disabled, only the username is checked. For example, username "101"
        // with a blank password and domain passes.
        if (isDisableRegistration && username.isEmpty()) {
            Toast.makeText(this, R.string.please_input_username, Toast.LENGTH_LONG).show();
            return;
        }

        // Otherwise all three fields must be non-empty. Nothing is trimmed, so a single space
        // counts as content.
        if (!isDisableRegistration && (username.isEmpty() || password.isEmpty() || domain.isEmpty())) {
            Toast.makeText(this, R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
            return;
        }

        // If any permission is missing, a request is made with register itself as the callback,
        // and this call returns before saving anything.
        if (!PermissionUtil.checkPermission(this, permissions)) {
            PermissionUtil.request(this, this::register, permissions);
            return;
        }

        // Written before the account is created and the service started.
        PrefUtil.setLogin(username);
        PrefUtil.setPassword(password);
        PrefUtil.setDomain(domain);

        // The new account id is recorded with the accounts manager as UNREGISTERED.
        long accId = SipManager.getInstance().addAccount();
        SipManager.getInstance().getAccountsManager().addAccount(accId, SipStatus.UNREGISTERED);

        // The dialog stays up until updateAccounts sees REGISTERED, ERROR, or an account count
        // other than one.
        dialogLoadingHelper.show(R.string.registering);
        ServiceRunUtil.startService(this, EventHandlerService.class);
    }

    @OnClick(R.id.b_settings)
    public void onClickSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Asks for camera permission first, with openQrScan as the callback, because QRActivity opens
     * the back camera.
     */
    @OnClick(R.id.b_qr)
    public void openQrScan() {
        if(!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtil.request(this, this::openQrScan, Manifest.permission.CAMERA);
            return;
        }

        startActivityForResult(new Intent(this, QRActivity.class), KEY_QR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QRActivity has already written the scanned values to PrefUtil, so initUserData must run
        // first. register reads the views, and without this step it would save the old text over
        // the scanned values.
        if(requestCode == KEY_QR && resultCode == Activity.RESULT_OK) {
            initUserData();
            register();
        }
    }
}
