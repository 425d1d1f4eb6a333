/*
 * Tests the accounts list in MainActivity's drawer. It registers a first account from
 * LoginActivity and adds a second through AddAccountActivity. Removing that second account after
 * the confirm dialog sends a REGISTER with Expires: 0. Unregistering everything finishes
 * MainActivity and opens LoginActivity with KEY_ON_BACK_PRESSED, stops the phone engine and clears
 * the registered flag. rows turns the list into sorted strings, so the adapter's order does not
 * affect the checks.
 */
package com.drarilio.mobileextension.android.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accounts drawer of MainActivity. */
public class AccountsDrawerTest extends SipTestBase {

    /** The drawer's rows: "login@domain status" per account, "+" for the add-account row. */
    private static List<String> rows(RecyclerView list) {
        // Forces a layout pass; an unlaid RecyclerView has no child views to read.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // A row without a tv_name view is the add-account row, recorded as "+".
            rows.add(name == null ? "+" : name.getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_status)).getText());
        }
        // Natural string order puts "+" before any lowercase login, which the expected lists
        // follow.
        rows.sort(null);
        return rows;
    }

    @Test
    public void addsAndUnregistersAccounts() throws Exception {
        startMain(registerFromLogin("alice"));
        RecyclerView list = main.findViewById(R.id.rv_list);
        String alice = "alice@" + peer.domain() + " Registered";
        assertEquals(Arrays.asList("+", alice), rows(list));

        // The "+" row starts AddAccountActivity; the test builds that activity itself from the
        // recorded intent.
        row(list, "+").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        submit(add, "bob", PASSWORD, peer.domain());
        waitFor(add::isFinishing);
        String bob = "bob@" + peer.domain() + " Registered";
        assertEquals(Arrays.asList(alice, bob), rows(list));

        row(list, "bob").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the list is back to two rows with the add row among them.
        waitFor(() -> rows(list).size() == 2 && rows(list).contains("+"));
        assertEquals(Arrays.asList("+", alice), rows(list));
        // Removing the account sends an unregistering REGISTER from it.
        assertTrue(peer.requests.stream().anyMatch(r -> r.contains("Expires: 0") && r.contains("From: <sip:bob@")));

        main.findViewById(R.id.tv_unregister).performClick();
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flag keeps LoginActivity from logging in automatically.
        assertTrue(next.getBooleanExtra(LoginActivity.KEY_ON_BACK_PRESSED, false));
        assertFalse(app.getAbtoPhone().isActive());
        assertFalse(PrefUtil.isRegistered());
    }
}
