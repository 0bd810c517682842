/*
 * Exposes SQL, key-value storage and message tips to Weex script by forwarding each call to a
 * Cordova plugin. The constructor builds Basis for storage and tips, and loads the Sqlite plugin
 * by class name, falling back to a stub when that class cannot be created. Each method packs its
 * string arguments into a JSONArray in order and wraps the Weex callback in a CordovaToWeexBridge,
 * so the plugin replies through it. It then calls execute with an action named like the method.
 * Exceptions thrown by execute are caught and reported to the same callback as an error.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import android.util.Log;

import com.lorsabex.hcmobile.plugins.map.proxy.CordovaToWeexBridge;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WXAMapStorage extends CHModule {

    /**
     * sqlLite serves the three SQL methods and mBasis serves all the others; both are set once in
     * the constructor and never replaced.
     */
    private CordovaPlugin sqlLite, mBasis;

    public WXAMapStorage() {
        mBasis = new Basis();
        try {
            // Looked up by name at run time, so no compile-time reference to the class is needed;
            // the first public constructor is invoked with no arguments, so a missing class, a
            // constructor needing arguments or a failing constructor all lead to the stub.
            String sqliteStr = "com.lorsabex.hcmobile.plugins.database.Sqlite";
            sqlLite = (CordovaPlugin) Class.forName(sqliteStr).getConstructors()[0].newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // The stub answers every action with an error through callbackContext and returns
            // false, so SQL calls still reply to script instead of throwing.
            sqlLite = new CordovaPlugin() {
                @Override
                public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                    callbackContext.error("此api依赖数据库插件 请安装数据库插件");
                    Log.e("powyin","此api依赖数据库插件 请安装数据库插件");
                    return false;
                }
            };
        }
    }

    /************************************ SQL数据库接口 *************************************/
    @JSMethod
    public void execSQL(String sql, JSCallback jsCallback) {
        // The SQL string is the only array element; results arrive through the bridge, and only
        // exceptions thrown synchronously from execute reach this catch.
        CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(sql);
        try {
            sqlLite.execute("execSQL", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }


    /**
     * The three strings are packed in the order remote, local, migrate, so the argument array
     * keeps that order.
     */
    @JSMethod
    public void loadFromJson(String remote_dbs_str, String local_dbs_str, String migrate, JSCallback jsCallback) {
        System.out.println("sqlTime: 0 :" + System.currentTimeMillis());
        CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(remote_dbs_str);
        jsonArray.put(local_dbs_str);
        jsonArray.put(migrate);
        try {
            sqlLite.execute("loadFromJson", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
        // The two printed times bracket only the execute call itself; any work the plugin finishes
        // later through the callback falls outside them.
        System.out.println("sqlTime: 5 :" + System.currentTimeMillis());
    }

    /**
     * Same shape as execSQL under the rawQuery action, so query results come back through the
     * bridge rather than a return value.
     */
    @JSMethod
    public void rawQuery(String sql, JSCallback jsCallback) {
        CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(sql);
        try {
            sqlLite.execute("rawQuery", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }


    /******************************** 本地存储接口 *****************************/

    @JSMethod
    public void getValues(String key, JSCallback jsCallback) {
        // Each storage method below sends exactly one string, a key or the kvs text as given, and
        // they differ only in action name.
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("getValues", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    @JSMethod
    public void getValue(String key, JSCallback jsCallback) {
        // The bridge is built before the try here, so the catch covers only building the array and
        // the execute call.
        CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("getValue", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    @JSMethod
    public void contains(String key, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("contains", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    @JSMethod
    public void putValues(String kvs, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(kvs);
            mBasis.execute("putValues", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    /**
     * Declares JSONException, yet every exception from this body is caught and reported through
     * jsCallback, so none leaves it.
     */
    @JSMethod
    public void remove(String key, JSCallback jsCallback) throws JSONException {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("remove", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    /**
     * Although the action clears many entries, the key argument is still forwarded unchanged as
     * the single element.
     */
    @JSMethod
    public void removeAll(String key, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("removeAll", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }


    /********************************** 消息提示 ***********************************/

    @JSMethod
    public void tip(String message, JSCallback jsCallback) {
        // The message text goes to Basis under the tip action; tipLong below differs only by its
        // action name.
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(message);
            mBasis.execute("tip", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }

    }

    @JSMethod
    public void tipLong(String message, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(message);
            mBasis.execute("tipLong", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    /******************************** hcmobile 存储接口 **********************************/

    @JSMethod
    public void getHcmobileValues(String key, JSCallback jsCallback) {
        // This group mirrors the local storage group above with hcmobile action names, so each
        // call reaches a separate action in Basis.
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("getHcmobileValues", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    @JSMethod
    public void getHcmobileValue(String key, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("getHcmobileValue", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    @JSMethod
    public void hcmobileContains(String key, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("hcmobileContains", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    /**
     * The kv string is forwarded unchanged as the only element, the same as putValues does with
     * its argument.
     */
    @JSMethod
    public void putHcmobileValues(String kv, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(kv);
            mBasis.execute("putHcmobileValues", jsonArray, callback);
            
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }
    }

    @JSMethod
    public void hcmobileRemove(String key, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("hcmobileRemove", jsonArray, callback);
            
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }

    }

    /**
     * Takes a key like removeAll and forwards it unchanged under the hcmobileRemoveAll action.
     */
    @JSMethod
    public void hcmobileRemoveAll(String key, JSCallback jsCallback) {
        try {
            CordovaToWeexBridge callback = new CordovaToWeexBridge(jsCallback);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(key);
            mBasis.execute("hcmobileRemoveAll", jsonArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(HCMapUtil.responseJsCallError(e.getMessage(), null));
        }

    }

}
