/*
 * An in-memory content provider for the media authority: insert stores each uri and its values in
 * two parallel lists, and query returns a cursor of the rows inserted under exactly the same uri,
 * in insertion order. A column a row never set is returned as null. Updates and deletes change
 * nothing.
 */
package com.lorsabex.hcmobile.plugins.documentPick;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The "media" provider of a test: keeps the rows inserted for each MediaStore uri and answers queries with them. */
public class MediaRows extends ContentProvider {
    /**
     * Matched by index: uris.get(i) is the uri under which rows.get(i) was inserted.
     */
    private final List<Uri> uris = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uris.add(uri);
        rows.add(values);
        // The returned uri ends with the row count after the insert, so the first row is numbered
        // 1.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            // Only an exact uri match counts, so rows inserted under the Images uri never appear
            // in a Files or Audio query.
            if (uris.get(i).equals(uri)) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
