/*
 * Lets the user add one more SIP account and waits for its outcome. Register validates the fields
 * and rejects a login, or login and domain, that an existing account already has. It then adds the
 * account through SipManager, starts registration and shows a blocking loading dialog. The
 * activity observes the shared accounts data; each update is scanned for the id saved in accId,
 * and only REGISTERED or ERROR for that account hides the dialog.
 */
package com.drarilio.mobileextension.android.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.helpers.ui.KeyboardUtil;
import com.drarilio.mobileextension.android.helpers.ui.ToolbarUtil;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;
import com.drarilio.mobileextension.android.ui.helpers.dialogs.DialogLoadingHelper;

import java.util.List;

/**
 * Screen for adding another account. It finishes once that account reports REGISTERED.
 */
public class AddAccountActivity extends AppCompatActivity {

    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_domain)
    EditText etDomain;

    private DialogLoadingHelper dialogLoadingHelper;
    /**
     * Holds the id returned for the account being added; it starts at 0, is set back to 0 after an
     * error, and onAccounts compares every account's id against it.
     */
    private long accId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        ButterKnife.bind(this);
        ToolbarUtil.init(this);

        dialogLoadingHelper = new DialogLoadingHelper(this);

        // With registration disabled only the username is used, so password and domain are made
        // unfocusable and dimmed to 40% opacity.
        if (PrefUtil.isDisableRegistration()) {
            etPassword.setFocusable(false);
            etPassword.setFocusableInTouchMode(false);
            etDomain.setFocusable(false);
            etDomain.setFocusableInTouchMode(false);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                // If one of the fields just locked already has focus, the soft keyboard is hidden.
                if (currentFocus.getId() == R.id.et_password
                        || currentFocus.getId() == R.id.et_domain) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            }
            etPassword.setAlpha(0.4f);
            etDomain.setAlpha(0.4f);
        }

        // Updates arrive only while this activity is at least started and stop when it is
        // destroyed.
        SipManager.getInstance().getAccountsData().observe(this, this::onAccounts);
    }

    @OnClick(R.id.b_register)
    public void register() {
        KeyboardUtil.hideKeyboard(this);
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        String domain = etDomain.getText().toString();
        boolean disableRegistration = PrefUtil.isDisableRegistration();
        
        // Example: with registration disabled and username "" the first toast shows; with it
        // enabled, any one empty field of the three shows the second.
        if (disableRegistration && username.isEmpty()) {
            Toast.makeText(App.getApp(), R.string.please_input_username, Toast.LENGTH_LONG).show();
            return;
        } else if (!disableRegistration && (username.isEmpty() || password.isEmpty() || domain.isEmpty())) {
            Toast.makeText(App.getApp(), R.string.please_fill_in_all_fields, Toast.LENGTH_LONG).show();
            return;
        }

        // In disabled mode a matching login alone counts as a duplicate; otherwise login and
        // domain must both match. Both comparisons are exact and case-sensitive.
        for (Account account : SipManager.getInstance().getAccountsManager().getAccounts()) {
            boolean isLoginTheSame = account.getLogin().equals(username);
            if (disableRegistration) {                
                if (isLoginTheSame) {
                    Toast.makeText(App.getApp(), R.string.account_already_exist, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                if (isLoginTheSame && account.getDomain().equals(domain)) {
                    Toast.makeText(App.getApp(), R.string.account_credentials_already_exist, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // accId is saved before register() so that any status update for the new account can be
        // matched in onAccounts.
        accId =  SipManager.getInstance().addAccount(username, password, domain, false);
        SipManager.getInstance().getAccountsManager().addAccount(accId, SipStatus.UNREGISTERED);
        SipManager.getInstance().register();

        // The dialog cannot be cancelled, so it stays until onRegisterStatus sees REGISTERED or
        // ERROR.
        dialogLoadingHelper.show(R.string.registering);
    }

    private void onAccounts(List<Account> accounts) {
        for (Account account : accounts) {
            if (account.getId() == accId) {
                onRegisterStatus(account.getStatus());
            }
        }
    }

    public void onRegisterStatus(int status) {
        // Any other status, such as UNREGISTERED, leaves the dialog up and keeps waiting.
        switch (status) {
            case SipStatus.REGISTERED:
                dialogLoadingHelper.hide();
                finish();
                break;

            case SipStatus.ERROR:
                dialogLoadingHelper.hide();
                Toast.makeText(this, getString(R.string.failed_to_register), Toast.LENGTH_SHORT).show();
                accId = 0;
                break;
        }
    }
}
