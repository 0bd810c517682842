// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco): the served Fresco
// cannot load here (its POMs ask for jars that are AARs, and it needs its native libraries through
// SoLoader). The app only initialises it; images are loaded by the map's FImageAdapter.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private static boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static boolean hasBeenInitialized() {
        return sInitialized;
    }
}
