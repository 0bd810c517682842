/*
 * Serializable holder pairing an int type with a String of JSON text.
 */
package com.lorsabex.hcmobile.plugins.map.mode;

import java.io.Serializable;

public class MapEvent implements Serializable {

    public int type;

    public String jsonInfo;
}
