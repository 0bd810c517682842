package org.apache.cordova;

import java.util.Arrays;
import java.util.List;

/**
 * The app's constants beside Cordova.
 */
public class Const {
    /** The SDK key of this app, hidden; empty here, so the key check refuses. */
    public static String keySdk = "";

    /** The pages a web view shows in place of a page that failed to load: history skips them. */
    public static final List<String> errorUrls = Arrays.asList("about:blank", "data:text/html,chromewebdata");
}
