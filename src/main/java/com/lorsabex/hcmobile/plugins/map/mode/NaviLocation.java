/*
 * Serializable place holding a title plus latitude and longitude as doubles; toString prints all
 * three fields.
 */
package com.lorsabex.hcmobile.plugins.map.mode;

import java.io.Serializable;

public class NaviLocation implements Serializable {

    public String title;

    public double latitude;

    public double longitude;

    @Override
    public String toString() {
        return "NaviLocation{" +
                "title='" + title + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
