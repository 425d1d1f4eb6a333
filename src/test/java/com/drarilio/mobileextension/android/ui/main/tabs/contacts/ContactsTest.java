/*
 * Drives the contacts tab and ContactActivity against a fake contacts provider registered under
 * the ContactsContract authority. The Before method fills the static row list that the provider
 * returns for every query, so each test sees three phone rows for two contacts unless it replaces
 * them before startMain. The main test runs from searching the list, through opening a contact's
 * numbers for a result, to handing the chosen number back to MainActivity's keypad. The contact
 * activity is built apart from main, so its result is passed to main by hand with receiveResult.
 * The other tests check the name initials and the page for an unknown SIP address.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.drarilio.mobileextension.android.ui.UiTestBase;
import com.drarilio.mobileextension.android.ui.main.contact.ContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab over Android's contacts provider, with search and a contact's numbers. */
public class ContactsTest extends UiTestBase {

    /** The device's contacts: one row per phone number (contact id, name, photo, type, number). */
    public static class Contacts extends HostProvider {
        /**
         * Static so the provider instance Robolectric creates and the test code share one list.
         * Rows are Object arrays in the column order of the cursor built in query, and the Before
         * method clears the list so rows don't leak between tests.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection, arguments and order are all ignored, so every query
            // returns all rows in this order. The sorted lists, the one entry per contact and the
            // per-contact numbers the tests expect therefore depend on what the app does with
            // these rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_URI, Phone.TYPE, Phone.NUMBER});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
    }

    @Before
    public void addContacts() {
        Contacts.rows.clear();
        // Two rows share contact id 1, so three rows should give two names, sorted by name
        // although added out of order. The id 1 numbers carry spaces, brackets and dashes that
        // search has to see past.
        Contacts.rows.add(new Object[]{2, "Bob", null, Phone.TYPE_MOBILE, "300"});
        Contacts.rows.add(new Object[]{1, "Alice", null, Phone.TYPE_MOBILE, "+1 (555) 010"});
        Contacts.rows.add(new Object[]{1, "Alice", null, Phone.TYPE_WORK, "555-011"});
        // Attaches an instance of the fake to the real contacts authority, so the app's resolver
        // queries reach query above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    private static List<String> names(RecyclerView rv) {
        return texts(rv, R.id.tv_name);
    }

    /** The text of the view `id` in each row of the list. */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Reads each row through the layout manager, so this holds only while every row is
            // laid out at once; findViewByPosition gives null for a position that is off screen.
            texts.add(((TextView) rv.getLayoutManager().findViewByPosition(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // Lets work posted by the text change run before the list is read.
        idle(0);
    }

    @Test
    public void searchPickNumberToKeypadAndEdit() {
        startMain(null);
        assertTrue(openTab(R.id.nav_contacts) instanceof ContactsFragment);
        RecyclerView rv = main.findViewById(R.id.rv_contacts);
        assertEquals(List.of("Alice", "Bob"), names(rv));
        // The search field starts hidden; a click on the label reveals it, and idle(1000) gives
        // the reveal's delayed work time to finish.
        assertEquals(View.GONE, main.findViewById(R.id.lay_input).getVisibility());

        main.findViewById(R.id.lay_label).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_input).getVisibility());
        EditText search = main.findViewById(R.id.et_search);
        type(search, "BO");
        assertEquals(List.of("Bob"), names(rv));
        // "5550 11" can match "555-011" only when spaces and dashes are dropped on both sides,
        // giving 555011 against 555011; the mobile number's digits, 1555010, don't contain it.
        type(search, "5550 11");
        assertEquals("a number matches without its formatting", List.of("Alice"), names(rv));
        type(search, "zed");
        // No row matches "zed", so the empty-list view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
        main.findViewById(R.id.but_clear_search).performClick();
        idle(1000);
        assertEquals(List.of("Alice", "Bob"), names(rv));

        // Alice's numbers, the second one back to the keypad
        rv.getLayoutManager().findViewByPosition(0).performClick();
        // A tap on the first row starts ContactActivity for a result, with KEY_EDIT_NUMBER and
        // contact id 1; the activity is then built from that intent.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.KEY_EDIT_NUMBER, open.requestCode);
        assertEquals(1, open.intent.getLongExtra(ContactActivity.CONTACT_ID, -1));
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class, open.intent).setup();
        ContactActivity contact = controller.get();
        assertEquals("Alice", ((TextView) contact.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView numbers = contact.findViewById(R.id.recycle_view);
        // Only the two rows with id 1 are listed as numbers.
        assertEquals(2, numbers.getAdapter().getItemCount());

        // edit: the contacts app gets the contact; the screen reloads on return
        shadowOf(contact).clickMenuItem(R.id.edit);
        ShadowActivity.IntentForResult edit = shadowOf(contact).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1), edit.intent.getData());
        // Renames the row the contact reloads from, so the name check after the result proves the
        // screen queried again instead of keeping its old data.
        Contacts.rows.set(1, new Object[]{1, "Alicia", null, Phone.TYPE_MOBILE, "+1 (555) 010"});
        shadowOf(contact).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Alicia", ((TextView) contact.findViewById(R.id.tv_name)).getText().toString());

        // Position 1 is the work number. Its audio call button finishes the contact activity with
        // a result, which is fed to main by hand; idle(300) lets main put the number into the
        // keypad's dial field.
        numbers.getLayoutManager().findViewByPosition(1).findViewById(R.id.b_audio_call).performClick();
        assertTrue(contact.isFinishing());
        shadowOf(main).receiveResult(open.intent, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
        idle(300);
        assertEquals("555-011", ((TextView) main.findViewById(R.id.et_dial_number)).getText().toString());
    }

    @Test
    public void initialsOfNamesWithExtraSpaces() {
        Contacts.rows.clear();
        Contacts.rows.add(new Object[]{3, " Dan", null, Phone.TYPE_MOBILE, "301"});
        // A one-word name with a leading space must give its first two letters, and a two-word
        // name with a double space must give each word's first letter, with no empty word counted.
        Contacts.rows.add(new Object[]{4, "Eve  Ross", null, Phone.TYPE_MOBILE, "302"});
        startMain(null);
        openTab(R.id.nav_contacts);
        assertEquals(List.of("DA", "ER"), texts(main.findViewById(R.id.rv_contacts), R.id.tv_icon));
    }

    @Test
    public void unknownNumberOffersNewContact() {
        startMain(null);
        // A SIP address with no matching contact, flagged as recent. The name view is hidden, and
        // the edit button starts an insert into the contacts app that carries the address as the
        // phone number.
        Intent intent = new Intent(main, ContactActivity.class).putExtra(ContactActivity.NUMBER, "sip:999@127.0.0.1")
                .putExtra(ContactActivity.IS_RECENT, true);
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        assertEquals(View.GONE, contact.findViewById(R.id.tv_name).getVisibility());
        contact.findViewById(R.id.b_edit).performClick();
        Intent insert = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        assertEquals("sip:999@127.0.0.1", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
