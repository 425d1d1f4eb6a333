/*
 * Tracks the SIP accounts known to the app and their registration status, keyed by SDK account id.
 * update is fed SipStatus events: an unknown id is added from the phone's configuration through
 * addAccount, UNREGISTERED removes the entry, and any other status is stored on it. An id of -1
 * applies the status to every tracked account at once. getAccounts hands out a new list, so
 * callers can iterate it while the map changes.
 */
package com.drarilio.mobileextension.android.sip.helpermanagers;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.welrivel.api.SipProfile;
import org.welrivel.sdk.AbtoPhoneCfg;

public class AccountsManager {

    /**
     * Keyed by SDK account id; addAccount keeps at most one entry per account that Account.compare
     * matches, replacing the older id.
     */
    private HashMap<Long, Account> accounts;

    public AccountsManager() {
        accounts = new HashMap<>();
    }

    public ArrayList<Account> getAccounts() {
        return new ArrayList<>(accounts.values());
    }

    public void update(SipStatus currentStatus) {
        long accId = currentStatus.getAccId();
        if (accId != -1) {
            // A new id is looked up in the phone config first; if the config has no profile
            // nothing is added, which the second containsKey check guards. An UNREGISTERED status
            // for an unknown id adds the account and then removes it at once.
            if (!accounts.containsKey(accId))
                addAccount(currentStatus.getAccId(), currentStatus.getStatus());
            if (accounts.containsKey(accId)) {
                Account account = accounts.get(accId);
                if (account == null) return;
                if (currentStatus.getStatus() == SipStatus.UNREGISTERED)
                    accounts.remove(accId);
                else
                    account.setStatus(currentStatus.getStatus());
            }
        } else {
            // With no account id, UNREGISTERED empties the whole map.
            if (currentStatus.getStatus() == SipStatus.UNREGISTERED)
                accounts.clear();
            else {
                for (Account acc : accounts.values()) {
                    acc.setStatus(currentStatus.getStatus());
                }
            }

        }
    }

    public boolean hasNotActiveAccounts() {
        for (Account account : accounts.values()) {
            // UNREGISTERED and ERROR both count as not active; any one such account makes this
            // true.
            if (account.getStatus() == SipStatus.UNREGISTERED
                    || account.getStatus() == SipStatus.ERROR) {
                return true;
            }
        }
        // Also reached when no accounts are tracked, so an empty map reports false.
        return false;
    }

    public void addAccount(long accountId, int status) {
        AbtoPhoneCfg config = App.getApp().getAbtoPhone().getConfig();
        SipProfile acc = config.getAccount(accountId);
        if (acc != null) {
            // The port suffix is only built when registration is disabled and is passed to the
            // Account constructor along with the profile.
            String usePort = "";
            if (PrefUtil.isDisableRegistration()) {
                usePort = ":" + config.getSipPort();
            }
            Account account = new Account(accountId, acc, usePort);
            account.setStatus(status);

            // Drop the first existing entry that compare() matches, so a re-added account under a
            // new id replaces the old one instead of duplicating it.
            long deleteId = -1;
            for (Account tempAcc : accounts.values()) {
                if (account.compare(tempAcc)) {
                    deleteId = tempAcc.getId();
                    break;
                }
            }
            if (deleteId != -1) {
                accounts.remove(deleteId);
            }
            accounts.put(accountId, account);
        }
    }
}
