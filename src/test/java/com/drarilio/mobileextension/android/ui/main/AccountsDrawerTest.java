package com.drarilio.mobileextension.android.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

/** J6: the accounts drawer of MainActivity. */
public class AccountsDrawerTest extends SipTestBase {

    /** The drawer's rows: "login@domain status" per account, "+" for the add-account row. */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            rows.add(name == null ? "+" : name.getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_status)).getText());
        }
        rows.sort(null);
        return rows;
    }

    private static View row(RecyclerView list, String prefix) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if ((name == null ? "+" : name.getText().toString()).startsWith(prefix)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + prefix);
    }

    @Test
    public void addsAndUnregistersAccounts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, registerFromLogin("alice")).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_list);
        String alice = "alice@" + peer.domain() + " Registered";
        assertEquals(Arrays.asList("+", alice), rows(list));

        row(list, "+").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_username)).setText("bob");
        ((EditText) add.findViewById(R.id.et_password)).setText(PASSWORD);
        ((EditText) add.findViewById(R.id.et_domain)).setText(peer.domain());
        add.findViewById(R.id.b_register).performClick();
        waitFor(add::isFinishing);
        String bob = "bob@" + peer.domain() + " Registered";
        assertEquals(Arrays.asList(alice, bob), rows(list));

        row(list, "bob").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).size() == 2 && rows(list).contains("+"));
        assertEquals(Arrays.asList("+", alice), rows(list));
        assertTrue(peer.requests.stream().anyMatch(r -> r.contains("Expires: 0") && r.contains("From: <sip:bob@")));

        main.findViewById(R.id.tv_unregister).performClick();
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.KEY_ON_BACK_PRESSED, false));
        assertFalse(app.getAbtoPhone().isActive());
        assertFalse(PrefUtil.isRegistered());
    }
}
