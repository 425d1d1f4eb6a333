/*
 * Hosts the main screen: a navigation drawer whose header lists the SIP accounts and whose menu
 * switches tabs through TabsManager. When the user is not registered, onCreate stops right after
 * binding views, so the drawer, tabs, loading helper and accounts observer are not set up;
 * onResume then checks the SIP service and may move to login. Account updates hide the loading
 * dialog and either refresh the header list or, when the list is empty and the user is not
 * registered, open login. A number returned under KEY_EDIT_NUMBER is put on the keypad tab.
 */
package com.drarilio.mobileextension.android.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.navigation.NavigationView;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.BatteryHelper;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.ui.LoginActivity;
import com.drarilio.mobileextension.android.ui.helpers.dialogs.DialogLoadingHelper;
import com.drarilio.mobileextension.android.ui.main.helpers.AccAdapter;
import com.drarilio.mobileextension.android.ui.main.helpers.TabsManager;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * KEY_NUMBER names the string extra read from the result; KEY_EDIT_NUMBER is the request code
     * it is expected under.
     */
    public static final String KEY_NUMBER = "KEY_NUMBER";
    public static final int KEY_EDIT_NUMBER = 10;

    @BindView(R.id.toolbar_root)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;

    private TabsManager tabsManager;

    private DialogLoadingHelper dialogLoadingHelper;

    private AccAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing system bar backgrounds is required for setStatusBarColor to take effect; the
        // status bar is then colored transparent.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        if (!PrefUtil.isRegistered()) {
            return;
        }

        SipManager.getInstance().getContactsManager().initialize();
        SipManager.getInstance().getMessagesManager().updateChats();

        // initDrawer must come before the observer below, since it creates the adapter that
        // onAccountsData fills.
        initDrawer();
        initTabs();

        // The loading helper also must exist before the observer, because onAccountsData hides it
        // on every update.
        dialogLoadingHelper = new DialogLoadingHelper(this);

        SipManager.getInstance().getAccountsData().observe(this, this::onAccountsData);

        checkBatterySave();
    }

    private void initTabs() {
        tabsManager = new TabsManager(this);
        // setDefault returns the menu item id of the tab it selected, which is then checked in the
        // drawer.
        int selectedMenuItem = tabsManager.setDefault();
        navigationView.getMenu().findItem(selectedMenuItem).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SipManager.getInstance().getCallManager().checkActiveCall(this);

        // This runs on every resume; when the SIP service check fails the user goes to login with
        // onAppStart false.
        if (!SipManager.getInstance().checkSipService(this)) {
            showLoginScreen(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == KEY_EDIT_NUMBER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String number = data.getStringExtra(KEY_NUMBER);
                    // Only a non-empty number from an OK result switches to the keypad; anything
                    // else leaves the tabs as they are.
                    if (number != null && !number.isEmpty()) {
                        tabsManager.selectKeypadTab(number);
                        int selectedMenuItem = tabsManager.setDefault();
                        navigationView.getMenu().findItem(selectedMenuItem).setChecked(true);
                    }
                }
            }
        }
    }

    private void showLoginScreen(boolean onAppStart) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_ON_BACK_PRESSED, onAppStart);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing this activity keeps Back on the login screen from returning here.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tabsManager.checkTelNumber(intent);
    }

    private void checkBatterySave() {
        // The prompt is shown at most once: the flag is set only when optimization is detected, so
        // while it stays off the check runs again on each creation.
        if (!PrefUtil.isCheckBatterySave()) {
            BatteryHelper bh = new BatteryHelper();
            if (bh.isOptimizingBattery()) {
                PrefUtil.setCheckBatterySave(true);
                bh.showDialog(this);
            }
        }
    }

    @OnClick(R.id.tv_unregister)
    public void onClickUnregister() {
        unregister();
    }

    protected void unregister() {
        SipManager.getInstance().unregister();
        // The dialog is hidden by the next accounts update in onAccountsData.
        dialogLoadingHelper.show(R.string.unregistering);
    }

    private void onAccountsData(List<Account> accountList) {
        dialogLoadingHelper.hide();
        // Example: an empty list while isRegistered is still true does not open login; it just
        // empties the header list.
        if (accountList.isEmpty() && !PrefUtil.isRegistered()) {
            showLoginScreen(true);
        } else {
            initAccountsList(accountList);
        }
    }

    private void initDrawer() {
        setSupportActionBar(toolbar);

        try {
            // getSupportActionBar can return null; the resulting NullPointerException is caught
            // and only printed.
            getSupportActionBar().setElevation(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // A null tint list keeps menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(item -> {
            tabsManager.setActiveFragment(item.getItemId());
            // The drawer closes 200 ms after the tab switch instead of at once.
            new Handler().postDelayed(() -> drawer.closeDrawer(GravityCompat.START), 200);

            return true;
        });
        navigationView.addHeaderView(initDrawerHeader());
    }

    private View initDrawerHeader() {
        View containerDrawerHeader = getLayoutInflater().inflate(R.layout.drawer_header_accounts, null);
        RecyclerView rv = containerDrawerHeader.findViewById(R.id.rv_list);

        adapter = new AccAdapter();
        adapter.setOnAddAccClick(() -> addAccount());

        // Tapping an account asks for confirmation; Yes unregisters only that account id and shows
        // the loading dialog until the next accounts update.
        adapter.setOnItemClick((account ->
                new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.unregister_question), account.getFullLogin()))
                        .setPositiveButton(R.string.yes, (di, i) -> {
                            SipManager.getInstance().unregister(account.getId());
                            dialogLoadingHelper.show(R.string.unregistering);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show()
        ));

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        
        // The header is filled from the current accounts at once, before the observer delivers its
        // first update.
        initAccountsList(SipManager.getInstance().getAccountsManager().getAccounts());

        return containerDrawerHeader;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            finish();
        }
    }

    private void addAccount() {
        startActivity(new Intent(this, AddAccountActivity.class));
    }

    private void initAccountsList(List<Account> accounts) {
        // adapter is created in initDrawerHeader, so this must not run before the drawer is set
        // up.
        adapter.setList(accounts);
    }
}
