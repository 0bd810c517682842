package com.lorsabex.hcmobile.plugins.wxapi;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a share's fields to WXEntryActivity as the intent extra "map".
 */
public class SerializableMap implements Serializable {
    /**
     * The map and each of its values must be Serializable, or writing the intent extra throws.
     */
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
