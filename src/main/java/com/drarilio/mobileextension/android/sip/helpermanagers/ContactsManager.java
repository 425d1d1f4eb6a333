/*
 * Loads the device's phone-number contacts into three collections: a name-sorted list for search,
 * a map by contact id and a map by minified number. Until initialize runs, every collection is
 * empty and lookups find nothing. Each later call builds fresh collections and swaps them in at
 * the end, so lookups keep using the previous ones while the query runs. Photos are decoded one at
 * a time on a single background thread, either sized for list rows or at full size, and handed
 * back on the main thread.
 */
package com.drarilio.mobileextension.android.sip.helpermanagers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.sip.models.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's contacts that have a phone number, read by initialize(), with lookups by id and by
 * minified number. Photos load off the main thread and reach the callback on it.
 */
public class ContactsManager {
    /**
     * List rows get a photo decoded down to about this many pixels a side.
     */
    private static final int LIST_IMAGE_SIZE = 128;

    /**
     * All three are replaced together by initialize and hold the same Contact objects, so a change
     * made to a contact through one of them shows in the others.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private HashMap<Long, Contact> contactsById = new HashMap<>();
    private HashMap<String, Contact> contactsByNumber = new HashMap<>();
    /**
     * One thread, so photo decodes run in the order they were requested and never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results are posted through this handler to the main thread, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads every phone number with its contact's id, name and photo, one Contact per id, sorted
     * by name. A contact without a name is named by its first number.
     */
    public void initialize() {
        ArrayList<Contact> list = new ArrayList<>();
        HashMap<Long, Contact> byId = new HashMap<>();
        HashMap<String, Contact> byNumber = new HashMap<>();
        String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_URI, Phone.TYPE, Phone.NUMBER};
        // Every row is one phone number, so a contact with three numbers gives three rows that
        // share its CONTACT_ID.
        Cursor cursor = App.getApp().getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    // Rows without a usable number are dropped, so every Contact built here has at
                    // least one number.
                    if (number == null || number.trim().isEmpty()) continue;
                    long id = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                    int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                    Contact contact = byId.get(id);
                    if (contact == null) {
                        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                        // The number was already checked for blank, so the fallback name is never
                        // blank either.
                        if (name == null || name.trim().isEmpty()) name = number;
                        // Name and photo come from the first row read for the contact; later rows
                        // only add their type and number.
                        contact = new Contact(id, name, cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI)), type, number);
                        byId.put(id, contact);
                        list.add(contact);
                    } else {
                        contact.addNumber(type, number);
                    }
                    // The first contact read keeps a number that two contacts share.
                    String key = StringUtils.minifyNumber(number);
                    if (!byNumber.containsKey(key)) byNumber.put(key, contact);
                }
            } finally {
                cursor.close();
            }
        }
        // Sorting ignores case, so "alice" and "Bob" come out as alice, Bob; the adapter's letter
        // groups depend on this order.
        Collections.sort(list, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        // The fields change only here, after the new collections are complete.
        contacts = list;
        contactsById = byId;
        contactsByNumber = byNumber;
        App.log("ContactsManager: initialize: " + list.size());
    }

    /**
     * Matches on the minified number, so "sip:+1 (555) 010@host" finds a contact saved as
     * "1555010".
     */
    public Contact findContact(String number) {
        return contactsByNumber.get(StringUtils.minifyNumber(number));
    }

    public Contact findContact(long id) {
        return contactsById.get(id);
    }

    /**
     * Contacts whose name contains the text, ignoring case, or one of whose numbers contains it
     * once both are minified. Empty text gives every contact. The list is a new one each call.
     */
    public ArrayList<Contact> search(String text) {
        // A blank text leaves query empty, which every name contains, so all contacts come back in
        // sorted order.
        String query = text.trim().toLowerCase();
        String digits = StringUtils.minifyNumber(query);
        ArrayList<Contact> result = new ArrayList<>();
        for (Contact contact : contacts) {
            boolean found = contact.getName().toLowerCase().contains(query);
            // Numbers are compared only when the minified query is non-empty, and the loop stops
            // at the first hit, so a contact is added at most once.
            for (int i = 0; !found && !digits.isEmpty() && i < contact.getNumbers().size(); i++) {
                found = StringUtils.minifyNumber(contact.getNumbers().get(i).getNumber()).contains(digits);
            }
            if (found) result.add(contact);
        }
        return result;
    }

    /**
     * A small copy of the photo, for list rows.
     */
    public void loadImage(OnImageLoaded callback, String image) {
        load(callback, image, LIST_IMAGE_SIZE);
    }

    public void loadImageContactInfo(OnImageLoaded callback, String image) {
        // A size of 0 means no downsampling, for screens that show the photo large.
        load(callback, image, 0);
    }

    public void loadCallImage(OnImageLoaded callback, String image) {
        // Same full-size decode as the contact screen.
        load(callback, image, 0);
    }

    /**
     * A photo that cannot be read is only logged and the callback is not called.
     */
    private void load(OnImageLoaded callback, String image, int size) {
        // Each call queues one task; a request made while another decode runs waits its turn.
        executor.execute(() -> {
            Bitmap bitmap = decode(Uri.parse(image), size);
            if (bitmap != null) {
                mainHandler.post(() -> callback.onLoaded(bitmap));
            }
        });
    }

    /**
     * A size of 0 decodes the whole photo; otherwise it is sampled down by powers of two while
     * both sides stay at least size.
     */
    private Bitmap decode(Uri uri, int size) {
        ContentResolver resolver = App.getApp().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            if (size > 0) {
                // The first pass reads only the dimensions into outWidth and outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                try (InputStream in = resolver.openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                // Example: a 1000x800 photo with size 128 reaches 500x400 at sample 2 and 250x200
                // at sample 4; 125x100 is too small, so sample stays 4 and the decode is about
                // 250x200.
                while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                    sample *= 2;
                }
                // Fresh options clear inJustDecodeBounds, so the second pass decodes pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            // The stream is opened again because the bounds pass consumed the first one.
            try (InputStream in = resolver.openInputStream(uri)) {
                // decodeStream returns null for data it cannot decode, and load handles that like
                // a read error.
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            App.log("ContactsManager: image not loaded: " + uri + ", " + e);
            return null;
        }
    }

    public interface OnImageLoaded {
        void onLoaded(Bitmap bitmap);
    }
}
