// Stand-in for AMap search's com.amap.api.services.geocoder.GeocodeResult (never answered here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
