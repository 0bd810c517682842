package com.lorsabex.hcmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android does and hands it page calls the way cordova.exec ends in them:
 * PluginManager.exec on MainActivity's web view. What the bridge sends back to the page is kept,
 * one Answer a callback.
 */
public class AppRun {
    public final MainActivity activity;
    public final List<Answer> answers = new ArrayList<>();
    private int nextId = 1;

    public static class Answer {
        public final String callbackId;
        public final int status;
        public final boolean keep;
        public final String message;

        Answer(String callbackId, int status, boolean keep, String message) {
            this.callbackId = callbackId;
            this.status = status;
            this.keep = keep;
            this.message = message;
        }

        @Override
        public String toString() {
            return callbackId + " status=" + status + (keep ? " keep" : "") + " " + message;
        }
    }

    public AppRun() throws Exception {
        // setup runs the activity through create, start and resume.
        this(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    public AppRun(MainActivity activity) throws Exception {
        this.activity = activity;
        // FileProvider keeps the folders of the first test it served; each test has others
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        CordovaWebView webView = activity.mSystemWebView.getCordovaWebView();
        Field field = webView.getClass().getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field.get(webView);
        // This mode decodes each message as soon as it is queued, rather than waiting for the page
        // to poll.
        queue.addBridgeMode(new NativeToJsMessageQueue.BridgeMode() {
            @Override
            public void onNativeToJsMessageAvailable(NativeToJsMessageQueue queue) {
                // Drains everything queued into one packed string.
                read(queue.popAndEncode(false));
            }
        });
        Field modes = NativeToJsMessageQueue.class.getDeclaredField("bridgeModes");
        modes.setAccessible(true);
        // Selects the mode just added, which addBridgeMode appended at the end of bridgeModes.
        queue.setBridgeMode(((List<?>) modes.get(queue)).size() - 1);
    }

    /** Decodes the bridge's packed messages: "<length> <message>" each. */
    private synchronized void read(String packed) {
        while (packed != null && !packed.isEmpty()) {
            int space = packed.indexOf(' ');
            int length = Integer.parseInt(packed.substring(0, space));
            String message = packed.substring(space + 1, space + 1 + length);
            packed = packed.substring(space + 1 + length);
            if (message.charAt(0) != 'S' && message.charAt(0) != 'F') {
                continue; // JavaScript for the page, not a callback
            }
            // 'S' or 'F', keepCallback '0'/'1', the status, then the callback id and the payload.
            String[] parts = message.substring(2).split(" ", 3);
            answers.add(new Answer(parts[1], Integer.parseInt(parts[0]), message.charAt(1) == '1', parts.length > 2 ? parts[2] : ""));
        }
    }

    /** One page call; returns its callback id. */
    public String exec(String service, String action, String rawArgs) {
        // The service name plus a counter makes the id unique within this AppRun.
        String callbackId = service + (nextId++);
        // Null arguments are sent as an empty array.
        activity.mSystemWebView.getCordovaWebView().getPluginManager().exec(service, action, callbackId, rawArgs == null ? "[]" : rawArgs);
        return callbackId;
    }

    /** Runs the main looper and waits for background work until the call has `count` answers or time is up. */
    public List<Answer> await(String callbackId, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Answer> mine;
        do {
            // Runs work posted to the main thread, then sleeps so background threads can post
            // more.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            mine = answersOf(callbackId);
            // Returns as soon as `count` answers arrive. On timeout, it returns what came,
            // possibly fewer.
            if (mine.size() >= count) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return mine;
    }

    public synchronized List<Answer> answersOf(String callbackId) {
        List<Answer> mine = new ArrayList<>();
        for (Answer answer : answers) {
            if (answer.callbackId.equals(callbackId)) {
                mine.add(answer);
            }
        }
        return mine;
    }

    /**
     * Opens, as Android would, the activities the app has asked to start (from the application or
     * any live activity); returns them in the order opened.
     */
    public static List<android.app.Activity> launchStarted() throws Exception {
        List<android.app.Activity> opened = new ArrayList<>();
        List<android.content.Intent> intents = new ArrayList<>();
        android.content.Intent next;
        // Drains the application's pending starts first, then each live activity's.
        while ((next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(next);
        }
        for (android.app.Activity from : HcmobileApp.getActivityList()) {
            while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                intents.add(next);
            }
        }
        for (android.content.Intent intent : intents) {
            // Implicit intents, such as settings screens, have no component and are skipped.
            if (intent.getComponent() != null) {
                // A started class that is not an Activity throws a ClassCastException here.
                Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
                opened.add(Robolectric.buildActivity(type, intent).setup().get());
            }
        }
        // Runs what the new activities posted while starting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** A call and its first answer, null when none came within the time. */
    public Answer call(String service, String action, Object... args) throws InterruptedException {
        // The arguments are wrapped into a JSON array, and the wait for the first answer is 5 s.
        List<Answer> got = await(exec(service, action, new JSONArray(java.util.Arrays.asList(args)).toString()), 1, 5000);
        return got.isEmpty() ? null : got.get(0);
    }

    /**
     * The newest dialog shown, passing over Cordova's load-timeout error: a page of an earlier
     * test never finishes loading here, and its screen reports that 20 s later, in a later test.
     */
    public static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // Dialogs that are not AlertDialogs are always returned. Only an AlertDialog titled
            // "Application Error" is passed over.
            if (!(dialog instanceof AlertDialog) || !"Application Error".equals(String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getTitle()))) {
                return dialog;
            }
        }
        return null;
    }
}
