/*
 * Runs SQL through the Sqlite plugin. rawQuery answers rows as JSON objects, and loadFromJson
 * replaces a table's rows or creates the table. SQL errors and bad load input answer status 9,
 * Cordova's ERROR, and leave the existing rows alone.
 */
package com.lorsabex.hcmobile.plugins.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsabex.hcmobile.AppRun;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    /**
     * Sends header, table name and rows as three JSON strings in the argument array, then waits up
     * to five seconds for the one answer.
     */
    private AppRun.Answer load(AppRun app, String header, String table, String rows) throws Exception {
        List<AppRun.Answer> got = app.await(app.exec("Sqlite", "loadFromJson", new JSONArray().put(header).put(table).put(rows).toString()), 1, 5000);
        return got.get(0);
    }

    @Test
    public void writesRowsAndReadsThemBackAsJson() throws Exception {
        AppRun app = new AppRun();
        assertEquals(1, app.call("Sqlite", "execSQL", "CREATE TABLE line (id INTEGER, name TEXT)").status);
        assertEquals(1, app.call("Sqlite", "execSQL", "INSERT INTO line VALUES (1, 'a')").status);
        // Each row becomes an object keyed by column, and numbers stay numbers: the inserted 1
        // comes back as 1, not as a string.
        assertEquals("s[{\"id\":1,\"name\":\"a\"}]", app.call("Sqlite", "rawQuery", "SELECT * FROM line").message);

        // loadFromJson empties the table first; rows as arrays in header order or as objects.
        AppRun.Answer loaded = load(app, "[\"id\",\"name\"]", "line", "[[2,\"b\"],{\"id\":3,\"name\":\"c\"}]");
        // Both row shapes were written, and the earlier row with id 1 is gone.
        assertEquals(1, loaded.status);
        assertEquals("s[{\"id\":2,\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]", app.call("Sqlite", "rawQuery", "SELECT * FROM line ORDER BY id").message);
        // A new table is made with the header's columns; a quote in a name stays a name.
        assertEquals(1, load(app, "[\"k\"]", "new\"table", "[[\"x\"]]").status);
        // In SQL the table name new"table is written in double quotes with its quote doubled;
        // finding the table this way shows the plugin quoted the name as an identifier.
        assertEquals("s[{\"k\":\"x\"}]", app.call("Sqlite", "rawQuery", "SELECT k FROM \"new\"\"table\"").message);
    }

    @Test
    public void answersTheErrors() throws Exception {
        AppRun app = new AppRun();
        AppRun.Answer bad = app.call("Sqlite", "execSQL", "CREATE TABLEX t (a)");
        assertEquals(9, bad.status);
        assertTrue(bad.message, bad.message.contains("syntax error"));
        AppRun.Answer missing = app.call("Sqlite", "rawQuery", "SELECT * FROM nothing_here");
        assertEquals(9, missing.status);
        assertTrue(missing.message, missing.message.contains("no such table"));
        // A row of the wrong shape, or rows or a header that are no JSON, write nothing: the table
        // keeps its rows.
        app.call("Sqlite", "execSQL", "CREATE TABLE t (a)");
        app.call("Sqlite", "execSQL", "INSERT INTO t VALUES (7)");
        // The second row is the bare number 5, neither an array nor an object, so the load fails
        // and the table is not emptied either: row 7 remains.
        AppRun.Answer wrongRow = load(app, "[\"a\"]", "t", "[[1],5]");
        assertEquals(9, wrongRow.status);
        assertEquals("s[{\"a\":7}]", app.call("Sqlite", "rawQuery", "SELECT * FROM t").message);
        assertEquals(9, load(app, "[\"a\"]", "t", "not json").status);
        // A header missing its closing bracket is not valid JSON.
        assertEquals(9, load(app, "[\"a\"", "t", "[[1]]").status);
        assertEquals("s[{\"a\":7}]", app.call("Sqlite", "rawQuery", "SELECT * FROM t").message);
        // An unknown action is answered with an error text that names the action.
        assertEquals("snot support action : drop", app.call("Sqlite", "drop").message);
    }
}
