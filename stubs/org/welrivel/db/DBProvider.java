// Stands in for the SIP SDK (org.welrivel): the SQLite store of the call log and the text messages.
package org.welrivel.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

/**
 * Built by the application, not by the system, so it keeps its own context. The first path
 * segment names the table ("calllogs" or "messages"), an optional second one a row id. Rows come
 * newest first unless a sort order is given.
 */
public class DBProvider extends ContentProvider {
    private final Context context;
    private SQLiteOpenHelper helper;

    public DBProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(context, "welrivel.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " date INTEGER, duration INTEGER, incoming INTEGER, local_hangup INTEGER)");
                db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT,"
                        + " full_sender TEXT, receiver TEXT, full_receiver TEXT, contact TEXT, body TEXT,"
                        + " mime_type TEXT, date INTEGER, read INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("calllogs") && !table.equals("messages")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /** A row id in the URI narrows the selection to that row; it goes last in the arguments. */
    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) return selectionArgs;
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getPathSegments().get(1);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder == null ? "date DESC, _id DESC" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
