/*
 * Stores a user's other-token string in a per-user SharedPreferences file, whose name is
 * SHARE_NAME followed by the user id. Values are written with the editor call that matches their
 * runtime type.
 */
package com.lorsabex.hcmobile.plugins.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorsabex.hcmobile.HcmobileApp;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Storaget相关方法
 */

public class StorageUtil {

    /**
     * Prefix of the preferences file name; setItem appends the user id to it.
     */
    public static String SHARE_NAME = "lorsabex_hcmobile_android";

    public static SharedPreferences sharedPreferences;

    /**
     * 保存字符串数据到本地
     *
     * @param userId
     */
    public static void setItem(String otherTokenJson, String userId) {
        Gson gson = new Gson();
        // This static field is overwritten on every call, so after setItem it points at the file
        // of the last user written.
        sharedPreferences = HcmobileApp.getApplication().getSharedPreferences(SHARE_NAME + userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        try {
            // 构建JSONObject对象保存otherTokenJson
            JSONObject jsonObject = new JSONObject();
            // String.valueOf turns a null argument into the string "null", which is then stored.
            jsonObject.put("otherToken", String.valueOf(otherTokenJson));
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                Object o = jsonObject.get(key);
                // With the single String entry built above, the putString branch is the one taken.
                if (o.getClass().equals(String.class)) {
                    editor.putString(key, (String) o);
                } else if (o.getClass().equals(Boolean.class)) {
                    editor.putBoolean(key, (boolean) o);
                } else if (o.getClass().equals(Integer.class)) {
                    editor.putInt(key, (int) o);
                } else if (o.getClass().equals(Float.class)) {
                    editor.putFloat(key, (float) o);
                } else if (o.getClass().equals(Double.class)) {
                    // A Double is narrowed to float by way of its string form, because
                    // SharedPreferences has no double type.
                    editor.putFloat(key, Float.valueOf(String.valueOf(o)));
                } else {
                    editor.putString(key, gson.toJson(o));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commit() writes synchronously, so the data is on disk before setItem returns.
        editor.commit();
    }
}
