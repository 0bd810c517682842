package com.lorsabex.hcmobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.lorsabex.hcmobile.HcmobileApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The app's own SQLite database, which the page fills and reads through the Sqlite plugin.
 */
public class DBOperator extends SQLiteOpenHelper {
    private static final String DB_NAME = "hcmobile.db";
    private static DBOperator sInstance;

    private DBOperator(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * There is one helper for the whole process, built on the application context, so no activity
     * is held.
     */
    public static synchronized DBOperator getInstance() {
        if (sInstance == null) {
            sInstance = new DBOperator(HcmobileApp.getApplication());
        }
        return sInstance;
    }

    /**
     * Nothing is made here. Tables come from the page's statements and from initDataByJsonArray.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * This is called only when the version passed to super rises above the stored one, and it
     * stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs one statement; empty when done, else the error's text.
     */
    public String exec(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
            return "";
        } catch (Exception e) {
            // getMessage may be null. valueOf turns that into "null", so a failure never reads as
            // the empty success text.
            return String.valueOf(e.getMessage());
        }
    }

    /**
     * The rows of the query as a JSON array of objects keyed by column; throws on a bad statement.
     */
    public String query(String sql) throws JSONException {
        JSONArray rows = new JSONArray();
        // try-with-resources closes the cursor even when building a row throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.put(CursorToJsonObj(cursor));
            }
        }
        return rows.toString();
    }

    /**
     * Deletes every row of the table, when it exists.
     */
    public void cleanTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // The name is bound as an argument. The check is needed because DELETE on an unknown table
        // would throw.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            if (!cursor.moveToFirst()) {
                return;
            }
        }
        db.execSQL("DELETE FROM " + quote(table));
    }

    /**
     * Writes the rows into the table (made with the header's columns when missing), in one
     * transaction. A row is an array of values in header order or an object keyed by column.
     * Empty when done, else the error's text (and nothing is written).
     */
    public String initDataByJsonArray(String table, JSONArray rows, JSONArray header) {
        if (table == null || table.isEmpty()) {
            return "table name missing";
        }
        if (header == null || header.length() == 0) {
            return "header missing";
        }
        if (rows == null) {
            return "rows missing";
        }
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        // The names and placeholders are built once and shared by the create and the insert. A
        // header [a, b] gives "a", "b" and ?, ?.
        for (int i = 0; i < header.length(); i++) {
            columns.append(i == 0 ? "" : ", ").append(quote(header.optString(i)));
            marks.append(i == 0 ? "?" : ", ?");
        }
        // All rows go in one transaction. After a failing row, endTransaction rolls back the new
        // table and every row before it.
        db.beginTransaction();
        try {
            // The columns carry no type. An existing table is kept as it is and must already have
            // the header's columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (" + columns + ")");
            String insert = "INSERT INTO " + quote(table) + " (" + columns + ") VALUES (" + marks + ")";
            for (int r = 0; r < rows.length(); r++) {
                Object row = rows.get(r);
                Object[] values = new Object[header.length()];
                for (int i = 0; i < header.length(); i++) {
                    Object value;
                    if (row instanceof JSONArray) {
                        // A short array leaves the later columns null, and values past the
                        // header's length are ignored.
                        value = ((JSONArray) row).opt(i);
                    } else if (row instanceof JSONObject) {
                        // A missing key gives a null column.
                        value = ((JSONObject) row).opt(header.optString(i));
                    } else {
                        throw new JSONException("row " + r + " is no array or object");
                    }
                    // SQLite binds only numbers, text, blobs and null. So booleans become 1 or 0,
                    // and nested arrays and objects become their JSON text.
                    values[i] = value == null || value == JSONObject.NULL ? null
                            : value instanceof Number || value instanceof String ? value
                            : value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value.toString();
                }
                db.execSQL(insert, values);
            }
            // This is set only after every row went in; otherwise endTransaction rolls everything
            // back.
            db.setTransactionSuccessful();
            return "";
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cursor's current row as an object keyed by column, null when it cannot be read.
     */
    public static JSONObject CursorToJsonObj(Cursor cursor) {
        try {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                // Each value keeps SQLite's storage class. Integers become long, reals become
                // double, and blobs become Base64 text without line breaks.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(name, JSONObject.NULL);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(name, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(name, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.put(name, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                        break;
                    default:
                        row.put(name, cursor.getString(i));
                }
            }
            return row;
        } catch (Exception e) {
            // The caller then gets null in place of this row.
            return null;
        }
    }

    /**
     * Double quotes let any text be a table or column name. Inner quotes are doubled: my"t becomes
     * "my""t".
     */
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
