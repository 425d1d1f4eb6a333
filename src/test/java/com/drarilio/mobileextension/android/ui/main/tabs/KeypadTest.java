/*
 * Tests the keypad tab of the MainActivity from UiTestBase. tel: links fill the number, both at
 * launch and through newIntent, with "%2B" decoded to "+". Keys insert at the cursor, and a long
 * press on 0 gives "+". Backspace deletes at the cursor or removes a selection, and a long press
 * clears everything. The field holds at most 16 characters. Add contact needs a number. The
 * keyboard button toggles focus and soft input and changes its tint.
 */
package com.drarilio.mobileextension.android.ui.main.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.ui.UiTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keypad tab of MainActivity. */
public class KeypadTest extends UiTestBase {
    /**
     * The number field, looked up after each start.
     */
    private EditText number;

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Running the main looper lets the tap's posted work finish before the text is read.
        idle(0);
    }

    private String text() {
        return number.getText().toString();
    }

    @Test
    public void telLinkDigitsPlusBackspaceAndClear() {
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5551234")));
        number = main.findViewById(R.id.et_dial_number);
        assertTrue(number.isShown());
        assertEquals("5551234", text());
        // newIntent gives the running activity a new link, which replaces the number.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:777")));
        idle(0);
        assertEquals("777", text());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:%2B4477")));
        idle(0);
        assertEquals("+4477", text());

        // A long press on backspace clears the whole number.
        main.findViewById(R.id.iv_backspace).performLongClick();
        assertEquals("", text());
        for (int id : new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_asterisk, R.id.tv_number_sign}) tap(id);
        // A long press on 0 enters "+".
        main.findViewById(R.id.tv_0).performLongClick();
        assertEquals("123*#+", text());
        tap(R.id.iv_backspace);
        assertEquals("123*#", text());

        // digits and backspace act at the cursor; backspace removes a selection
        number.setSelection(1);
        // With the cursor after "1", the 9 goes in at the cursor. Two backspaces then remove "9"
        // and "1", giving "23*#". Selecting positions 1 to 3 covers "3*", so one backspace leaves
        // "2#" with the cursor at 1.
        tap(R.id.tv_9);
        assertEquals("1923*#", text());
        tap(R.id.iv_backspace);
        tap(R.id.iv_backspace);
        assertEquals("23*#", text());
        number.setSelection(1, 3);
        tap(R.id.iv_backspace);
        assertEquals("2#", text());
        assertEquals(1, number.getSelectionStart());

        // Sixteen characters fill the field, so a further digit is ignored.
        number.setText("1234567890123456");
        tap(R.id.tv_5);
        assertEquals("1234567890123456", text());
    }

    @Test
    public void keyboardToggleAndAddContact() {
        startMain(null);
        number = main.findViewById(R.id.et_dial_number);
        tap(R.id.rl_add_contact);
        assertNull("an empty number adds no contact", shadowOf(main).getNextStartedActivity());

        tap(R.id.tv_4);
        tap(R.id.tv_2);
        tap(R.id.rl_add_contact);
        // With "42" typed, add contact starts an insert into contacts carrying the number as the
        // phone extra.
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        assertEquals("42", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        ImageView keyboard = main.findViewById(R.id.iv_keyboard);
        // The first tap focuses the field and tints the icon one colour. The second tap hides the
        // soft input and sets the other tint.
        tap(R.id.iv_keyboard);
        assertTrue(number.hasFocus());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#77B42D"), PorterDuff.Mode.SRC_ATOP), keyboard.getColorFilter());
        tap(R.id.iv_keyboard);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP), keyboard.getColorFilter());
    }
}
