/*
 * Keeps one push agent for the app's life and exposes its token, tag and alias calls to the plugin
 * as RxJava Singles. Each Single starts its push call only when subscribed and ends when the push
 * library calls back, either with success or with an Exception holding the library's message.
 * Incoming messages and the active broadcast share the isActive flag and the message queue.
 * onMessage decides delivery from the flag, and the receiver drains the queue while the flag is
 * true.
 */
package com.lorsabex.hcmobile.plugins.umeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lorsabex.hcmobile.appplugin.ApplicationObserver;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.json.JSONArray;

/**
 * Starts the push agent with the app and bridges it to the Umeng plugin: a message goes to the page
 * as an INTENTFILTER_PLUGIN broadcast (extra "UMessage", its JSON) while a page listens, and rings
 * once; with no page listening it waits in a queue, ringing and vibrating until a page listens
 * (INTENTFILTER_APPLICATION with "isActive") or comes back.
 */
public class UmengObserver extends ApplicationObserver {
    public static String INTENTFILTER_PLUGIN = "com.lorsabex.hcmobile.plugins.umeng.MESSAGE";
    public static String INTENTFILTER_APPLICATION = "com.lorsabex.hcmobile.plugins.umeng.ACTIVE";

    /**
     * Created lazily by getInstance.
     */
    private static UmengObserver instance;

    private PushAgent pushAgent;
    private boolean isActive = false;
    /**
     * Raw message JSON strings held while isActive is false.
     */
    private final QueueLinked messages = new QueueLinked();

    public static synchronized UmengObserver getInstance() {
        if (instance == null) {
            instance = new UmengObserver();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // Resetting pushAgent lets a new app start register the handler and receiver again, since
        // init returns at once whenever an agent already exists.
        pushAgent = null;
        isActive = false;
        init();
    }

    /**
     * Starts the push agent once per app start.
     */
    public synchronized void init() {
        if (pushAgent != null) {
            return;
        }
        Context context = getApplicationContext();
        pushAgent = PushAgent.getInstance(context);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, UMessage message) {
                // The raw JSON is turned into a string so it can travel as an Intent extra.
                onMessage(context, message.getRaw().toString());
            }
        });
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as false. The latest value also decides how
                // later messages are handled, so false keeps queuing them.
                isActive = intent.getBooleanExtra("isActive", false);
                Object message;
                // Drains until dequeue returns null, meaning the queue is empty.
                while (isActive && (message = messages.dequeue()) != null) {
                    send(context, (String) message);
                }
            }
        };
        // The registerReceiver form that takes flags exists from API 33; RECEIVER_NOT_EXPORTED
        // keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(INTENTFILTER_APPLICATION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(INTENTFILTER_APPLICATION));
        }
    }

    private void onMessage(Context context, String message) {
        if (isActive) {
            send(context, message);
            MediaUtil.playRingOnce(context);
            MediaUtil.playBeerOnce(context);
        } else {
            // Queued messages are sent only once a page reports itself active.
            messages.enqueue(message);
            MediaUtil.playRing(context);
            MediaUtil.playBeer(context);
        }
    }

    private void send(Context context, String message) {
        Intent intent = new Intent(INTENTFILTER_PLUGIN);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("UMessage", message);
        context.sendBroadcast(intent);
    }

    public Single<String> askToken() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) {
                // The Single emits the device token when registration succeeds.
                pushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        emitter.onSuccess(deviceToken);
                    }
                });
            }
        });
    }

    public Single<String> addTags(final JSONArray args) {
        return tagCall(true, args);
    }

    public Single<String> deleteTags(final JSONArray args) {
        return tagCall(false, args);
    }

    /**
     * add picks addTags or deleteTags; both share the callback that turns the library's result
     * into success or an Exception carrying its message.
     */
    private Single<String> tagCall(final boolean add, final JSONArray args) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) {
                TagManager.TCallBack callBack = new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        if (isSuccess) {
                            emitter.onSuccess(message);
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                };
                String[] tags = strings(args);
                if (add) {
                    pushAgent.getTagManager().addTags(callBack, tags);
                } else {
                    pushAgent.getTagManager().deleteTags(callBack, tags);
                }
            }
        });
    }

    public Single<JSONArray> getTags() {
        return Single.create(new SingleOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(final SingleEmitter<JSONArray> emitter) {
                pushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, List<String> tags) {
                        // The tag list is wrapped as a JSONArray for the page.
                        emitter.onSuccess(new JSONArray(tags));
                    }
                });
            }
        });
    }

    /** args: [alias, type] */
    public Single<String> addAlias(JSONArray args) {
        return aliasCall(0, args);
    }

    public Single<String> setAlias(JSONArray args) {
        return aliasCall(1, args);
    }

    public Single<String> deleteAlias(JSONArray args) {
        return aliasCall(2, args);
    }

    /**
     * what picks the call: 0 for addAlias, 1 for setAlias, and any other value for deleteAlias.
     */
    private Single<String> aliasCall(final int what, final JSONArray args) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) {
                UTrack.ICallBack callBack = new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        if (isSuccess) {
                            emitter.onSuccess(message);
                        } else {
                            emitter.onError(new Exception(message));
                        }
                    }
                };
                // optString gives an empty string for a missing index, so a short args array sends
                // an empty alias or type.
                String alias = args.optString(0);
                String type = args.optString(1);
                if (what == 0) {
                    pushAgent.addAlias(alias, type, callBack);
                } else if (what == 1) {
                    pushAgent.setAlias(alias, type, callBack);
                } else {
                    pushAgent.deleteAlias(alias, type, callBack);
                }
            }
        });
    }

    /** The page's tags, given one an argument or as one array. */
    private static String[] strings(JSONArray args) {
        // Example: ["a", ["b", "c"]] gives {a, b, c}. Only one level of nesting is flattened; an
        // array inside an inner array is read by optString as its JSON text.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < args.length(); i++) {
            JSONArray inner = args.optJSONArray(i);
            if (inner == null) {
                list.add(args.optString(i));
            } else {
                for (int j = 0; j < inner.length(); j++) {
                    list.add(inner.optString(j));
                }
            }
        }
        return list.toArray(new String[0]);
    }
}
