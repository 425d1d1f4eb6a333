/*
 * Fills the SDK's call log through the app's content provider, then checks the recents tab end to
 * end. It covers the missed-call notification cleared on opening, one row per number and day under
 * a sticky day header, the number's history in ContactActivity, the number passed back to the
 * keypad, and deleting the whole log. Call times are set relative to the current day, so today and
 * yesterday are always the two groups, whatever day the test runs.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.recents;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.NotifManager;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.drarilio.mobileextension.android.ui.UiTestBase;
import com.drarilio.mobileextension.android.ui.main.contact.ContactActivity;
import com.drarilio.mobileextension.android.ui.main.tabs.KeypadFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recents tab over the SDK's call log. */
public class RecentsTest extends UiTestBase {

    /** A row as the SDK logs a call: the peer's SIP address, duration in seconds. */
    private void logCall(String number, int daysAgo, int hour, int seconds, boolean incoming) {
        // Goes back the given number of days, sets the hour and leaves the minutes as they are.
        // Calls at hours 10 and 11 on the same day therefore always keep that order, whatever the
        // current minute.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -daysAgo);
        date.set(Calendar.HOUR_OF_DAY, hour);
        ContentValues values = new ContentValues();
        // The number is stored as a full SIP address; the tab is expected to show only the user
        // part, such as "200".
        values.put("number", "sip:" + number + "@127.0.0.1");
        values.put("date", date.getTimeInMillis());
        values.put("duration", seconds);
        values.put("incoming", incoming ? 1 : 0);
        values.put("local_hangup", 0);
        // Inserts through the app's own provider at the URI the SDK stub exposes, so the tab reads
        // exactly these rows.
        app.getContentProvider().insert(org.welrivel.api.SipManager.CALLLOG_URI, values);
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void callsByDayHistoryToKeypadAndDeleteAll() {
        // Today has two calls with 200, the newer one outgoing. Yesterday has an incoming 0-second
        // call from 300, listed as missed, and an outgoing call to 200. Because rows group per
        // number and day, that makes 3 rows, with 200 listed twice.
        logCall("200", 0, 11, 30, false);
        logCall("200", 0, 10, 12, true);
        logCall("300", 1, 11, 0, true);
        logCall("200", 1, 10, 0, false);
        // A missed call id and its notification are set up before the activity starts, so opening
        // recents can be seen clearing both.
        SipManager.getInstance().getMissedCallsManager().addMissedCallId(3);
        NotifManager.getManager().notifyMissedCall();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        startMain(null);
        assertEquals(1, shadowOf(notifications).size());

        RecentFragment recents = (RecentFragment) openTab(R.id.nav_recent);
        assertEquals("opening recents clears the missed calls", 0, shadowOf(notifications).size());
        assertEquals(0, SipManager.getInstance().getMissedCallsManager().getMissedCallsCount());

        // one row per number and day, newest first; one header per day
        RecyclerView rv = recents.rvRecent;
        RecentsAdapter adapter = (RecentsAdapter) rv.getAdapter();
        assertEquals(3, adapter.getItemCount());
        String[] names = {"200", "300", "200"};
        String[] kinds = {"Outgoing", "Missed", "Outgoing"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(rv, i, R.id.tv_name));
            assertTrue(text(rv, i, R.id.tv_date).startsWith(kinds[i]));
        }
        // The header id is 0 for today and 1 for yesterday. A row gets a top offset only where its
        // id differs from the row above, as StickyHeaderDecoration.hasHeader decides, so rows 0
        // and 1 have one and row 2 does not.
        assertEquals(0, adapter.getHeaderId(0));
        assertEquals(1, adapter.getHeaderId(1));
        assertEquals(1, adapter.getHeaderId(2));
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        assertTrue(lm.getTopDecorationHeight(lm.findViewByPosition(0)) > 0);
        assertTrue(lm.getTopDecorationHeight(lm.findViewByPosition(1)) > 0);
        assertEquals(0, lm.getTopDecorationHeight(lm.findViewByPosition(2)));
        // Creates and binds a header by hand, as the decoration does, to read the title of
        // position 0.
        RecentsAdapter.RecentHeaderViewHolder header = adapter.onCreateHeaderViewHolder(rv);
        adapter.onBindHeaderViewHolder(header, 0);
        assertEquals(main.getString(R.string.today), header.tvTitle.getText().toString());

        // the number's history, and its number back to the keypad
        lm.findViewByPosition(0).performClick();
        ShadowActivity.IntentForResult history = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.KEY_EDIT_NUMBER, history.requestCode);
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, history.intent).setup().get();
        assertEquals("200", ((TextView) contact.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(3, ((RecyclerView) contact.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        // The audio call item finishes with RESULT_OK and the number, which main turns into the
        // keypad tab holding 200.
        shadowOf(contact).clickMenuItem(R.id.audio_call);
        assertTrue(contact.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contact).getResultCode());
        shadowOf(main).receiveResult(history.intent, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
        idle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_root) instanceof KeypadFragment);
        assertEquals("200", ((TextView) main.findViewById(R.id.et_dial_number)).getText().toString());

        // delete all
        recents = (RecentFragment) openTab(R.id.nav_recent);
        Toolbar toolbar = main.findViewById(R.id.toolbar_root);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_delete).isVisible());
        // Confirms with the dialog's positive button. Afterwards the list is empty, the empty view
        // shows, the delete item is hidden and the provider itself has no rows left.
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, recents.rvRecent.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recents.lEmptyList.getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_delete).isVisible());
        try (Cursor rows = app.getContentProvider().query(org.welrivel.api.SipManager.CALLLOG_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
