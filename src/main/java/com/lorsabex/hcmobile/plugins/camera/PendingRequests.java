package com.lorsabex.hcmobile.plugins.camera;

import android.os.Bundle;
import android.util.SparseArray;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The captures waiting for their camera activity, by request code; kept in the saved state so a
 * result still finds its page call after the activity was recreated.
 */
public class PendingRequests {
    private static final String CURRENT_ID_KEY = "currentReqId";
    private static final String REQUEST_KEY_PREFIX = "request_";

    /**
     * The last code given out. Codes start at 1, so 0 is never a request.
     */
    private int currentReqId = 0;
    private SparseArray<Request> requests = new SparseArray<Request>();

    /**
     * Synchronized because the Request constructor raises currentReqId; two calls never get the
     * same code.
     */
    public synchronized Request createRequest(int action, JSONObject options, CallbackContext callbackContext) throws JSONException {
        Request request = new Request(action, options, callbackContext);
        requests.put(request.requestCode, request);
        return request;
    }

    public synchronized Request get(int requestCode) {
        return requests.get(requestCode);
    }

    /**
     * Answers the page with the files captured and forgets the request.
     */
    public synchronized void resolveWithSuccess(Request req) throws JSONException {
        req.callbackContext.success(req.results);
        // Forgotten once answered, so a later get of this code returns null.
        requests.remove(req.requestCode);
    }

    /**
     * Answers the page with the error object and forgets the request.
     */
    public synchronized void resolveWithFailure(Request req, JSONObject error) {
        req.callbackContext.error(error);
        requests.remove(req.requestCode);
    }

    public synchronized Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Saved so that codes given out after a restore do not repeat the restored ones.
        bundle.putInt(CURRENT_ID_KEY, currentReqId);
        for (int i = 0; i < requests.size(); i++) {
            // One entry per request, under a key such as "request_3".
            bundle.putBundle(REQUEST_KEY_PREFIX + requests.keyAt(i), requests.valueAt(i).toBundle());
        }
        return bundle;
    }

    /**
     * Takes back the saved requests, answering through the page call that restored them.
     */
    public synchronized void setLastSavedState(Bundle bundle, CallbackContext callbackContext) {
        // A bundle without the key gives 0.
        currentReqId = bundle.getInt(CURRENT_ID_KEY);
        // Only the prefixed keys are requests; the counter's key is skipped.
        for (String key : bundle.keySet()) {
            if (key.startsWith(REQUEST_KEY_PREFIX)) {
                // A CallbackContext cannot go into a Bundle, so every restored request answers
                // through the one given here.
                Request request = new Request(bundle.getBundle(key), callbackContext);
                requests.put(request.requestCode, request);
            }
        }
    }

    /**
     * An inner class, so that its constructor can raise the enclosing currentReqId.
     */
    public class Request {
        public int requestCode;
        public int action;
        /** How many files to capture before answering. */
        public long limit = 1;
        /** Longest video in seconds, 0 for no limit. */
        public int duration = 0;
        /** Video quality: 0 low, 1 high. */
        public int quality = 1;
        public JSONArray results = new JSONArray();
        private CallbackContext callbackContext;

        private Request(int action, JSONObject options, CallbackContext callbackContext) throws JSONException {
            this.callbackContext = callbackContext;
            this.action = action;
            if (options != null) {
                // Missing or non-numeric options keep the defaults.
                this.limit = options.optLong("limit", 1);
                this.duration = options.optInt("duration", 0);
                this.quality = options.optInt("quality", 1);
            }
            // Pre-increment, so the first request gets code 1.
            this.requestCode = ++currentReqId;
        }

        private Request(Bundle bundle, CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
            this.requestCode = bundle.getInt("requestCode");
            this.action = bundle.getInt("action");
            // Missing keys read 0 here, not the defaults of a new request.
            this.limit = bundle.getLong("limit");
            this.duration = bundle.getInt("duration");
            this.quality = bundle.getInt("quality");
            try {
                // Unreadable results keep the empty array.
                this.results = new JSONArray(bundle.getString("results"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", requestCode);
            bundle.putInt("action", action);
            bundle.putLong("limit", limit);
            bundle.putInt("duration", duration);
            bundle.putInt("quality", quality);
            // Stored as JSON text, since a Bundle cannot hold a JSONArray.
            bundle.putString("results", results.toString());
            return bundle;
        }
    }
}
