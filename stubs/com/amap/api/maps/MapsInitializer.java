// Stand-in for AMap's MapsInitializer (com.amap.api.maps.MapsInitializer): keeps the key and cache dir.
package com.amap.api.maps;

public class MapsInitializer {
    public static String sdcardDir;
    private static String apiKey;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
