package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stands in for the Umeng push SDK's message (not served here): the message as the server sent it.
 */
public class UMessage {
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
