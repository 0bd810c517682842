package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the Umeng push agent (the push service is a server, not to be had here), the calls
 * the app makes only. The device token is made on the device once and kept; tags and aliases are
 * kept by the agent; a message reaches the handler only through deliver(), the server's part,
 * which a run or a test calls.
 */
public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TagManager tagManager = new TagManager();
    /** alias type -> aliases */
    private final Map<String, Set<String>> aliases = new LinkedHashMap<>();
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("deviceToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceToken", token).apply();
        }
        callback.onSuccess(token);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (isEmpty(alias) || isEmpty(type)) {
            callBack.onMessage(false, "alias and type must not be empty");
            return;
        }
        if (!aliases.containsKey(type)) {
            aliases.put(type, new LinkedHashSet<String>());
        }
        aliases.get(type).add(alias);
        callBack.onMessage(true, alias);
    }

    /** The alias becomes the only one of its type. */
    public synchronized void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (!isEmpty(type)) {
            aliases.remove(type);
        }
        addAlias(alias, type, callBack);
    }

    public synchronized void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        Set<String> set = aliases.get(type);
        if (set == null || !set.remove(alias)) {
            callBack.onMessage(false, "no alias " + alias + " of type " + type);
            return;
        }
        callBack.onMessage(true, alias);
    }

    /** The aliases of the type the agent holds. */
    public synchronized List<String> getAliases(String type) {
        return aliases.containsKey(type) ? new ArrayList<>(aliases.get(type)) : new ArrayList<String>();
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /** A message from the push server: handed to the message handler on the main thread. */
    public void deliver(final UMessage message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.handleMessage(context, message);
                }
            }
        });
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
