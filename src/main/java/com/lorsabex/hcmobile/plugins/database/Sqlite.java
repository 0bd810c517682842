/*
 * Bridges JavaScript calls to the singleton DBOperator, reading up to three positional string
 * arguments from the Cordova argument array. "execSQL" runs a statement and treats an empty
 * returned message as success. "rawQuery" hands back the query's string result, or the exception
 * message on failure. "loadFromJson" replaces a table's rows from JSON text on the handler
 * returned by HcmobileApp.getExtHandle(), so its callback arrives after execute has already
 * returned.
 */
package com.lorsabex.hcmobile.plugins.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.DBOperator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hcmobile平台sqlite插件<br>
 * 用以：提供sqlite的操作入口<br>
 */
public class Sqlite extends CordovaPlugin {

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // Missing entries become null and are passed on unchanged, e.g. data ["select 1"] gives
        // args1 "select 1" with args2 and args3 null.
        String args1 = (data != null && data.length() >= 1) ? data.get(0).toString() : null;
        String args2 = (data != null && data.length() >= 2) ? data.get(1).toString() : null;
        String args3 = (data != null && data.length() >= 3) ? data.get(2).toString() : null;
        switch (action) {
            case "execSQL":
                String result = DBOperator.getInstance().exec(args1);
                // exec signals failure by returning a message; null or empty means the statement
                // succeeded.
                if (TextUtils.isEmpty(result)) {
                    callbackContext.success("操作成功");
                } else {
                    callbackContext.error(result);
                }
                return true;
            case "rawQuery":
                try {
                    String retData = DBOperator.getInstance().query(args1);
                    callbackContext.success(retData);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                return true;
            case "loadFromJson":
                final String jsonText = args1;
                final String tableName = args2;
                final String rowsText = args3;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // If the header text is not valid JSON, header stays null and is still
                        // handed to initDataByJsonArray, which then decides the outcome.
                        JSONArray header = null;
                        try {
                            header = new JSONArray(jsonText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cleaning and import are one transaction: a failed import keeps the rows the table had.
                        SQLiteDatabase db = DBOperator.getInstance().getWritableDatabase();
                        db.beginTransaction();
                        DBOperator.getInstance().cleanTable(tableName);
                        JSONArray rows = null;
                        try {
                            rows = new JSONArray(rowsText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String resInfo = DBOperator.getInstance().initDataByJsonArray(tableName, rows, header);
                        // Only an empty result marks the transaction successful, so endTransaction
                        // commits; any message makes endTransaction roll back.
                        if (TextUtils.isEmpty(resInfo)) {
                            db.setTransactionSuccessful();
                        }
                        db.endTransaction();
                        if (TextUtils.isEmpty(resInfo)) {
                            callbackContext.success("数据导入成功");
                        } else {
                            callbackContext.error(resInfo);
                        }
                    }
                };
                // The import runs later on the handler's thread, so execute returns true before
                // the callback fires.
                HcmobileApp.getExtHandle().post(runnable);
                return true;
            default:
                // An unknown action is reported through the error callback, and execute still
                // returns true below.
                callbackContext.error("not support action : " + action);
        }
        return true;
    }

}
