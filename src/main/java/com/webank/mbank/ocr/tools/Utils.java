/*
 * Static helpers used by the OCR screens: dp-to-pixel conversion, point distance, a device
 * identifier, a coarse network-type label, bitmap rotation and clockwise rotation of a YUV 4:2:0
 * camera frame. getDeviceId picks between the two private identifier readers by API level and
 * permission state. The other methods stand alone and keep no state.
 */
package com.webank.mbank.ocr.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.webank.normal.tools.WLogger;

public class Utils {
    /**
     * Returns the telephony device ID, or "" when it is empty or reading it throws, so this method
     * never returns null.
     */
    private static String getImei(Context context) {
        WLogger.d("Utils", "getIMEI");
        String imei = "";
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }

        } catch (Exception e) {
            WLogger.e("Utils", "getDeviceId() exception:" + e.getMessage());
            return "";
        }

        return imei;
    }


    /**
     * Returns the secure-settings Android ID prefixed with "AID-", or "" when it is empty or the
     * read throws, so an empty ID never gets a bare prefix.
     */
    private static String getAndroidId(Context context) {
        WLogger.d("Utils", "getAndroidId");
        String aid;
        try {
            aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(aid)) {
                aid = "";
            } else {
                aid = "AID-" + aid;
            }

        } catch (Exception e) {
            WLogger.e("Utils", "get AndroidId exception:" + e.getMessage());
            return "";
        }

        return aid;
    }

    /**
     * Euclidean distance with the squared terms computed in int arithmetic; for example, (0,0) and
     * (3,4) give sqrt(9 + 16) = 5.0.
     */
    public static double distanceOf2Points(Point p1, Point p2) {
        return Math.sqrt(
                (p1.x - p2.x) * (p1.x - p2.x)
                        + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * render dp to px
     */
    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating, so it rounds to the nearest pixel: 3 dp at density 2.75
        // gives 8 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            boolean deviceIdHasRead = false;
            // Up to API 28 the telephony ID is tried first; above it the flag stays false and only
            // the Android ID is read.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23–28 the permission must be granted at run time; when it is, the
                    // telephony result is returned directly, even if empty, with no Android ID
                    // fallback.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        return getImei(context);
                    }
                } else {
                    deviceId = getImei(context);
                    // Below API 23 no runtime check is made; an empty result leaves the flag
                    // false, so the Android ID is used instead.
                    deviceIdHasRead = !deviceId.isEmpty();
                }
            }
            // Reached on API 23–28 without the permission, below API 23 with an empty telephony
            // ID, and on every level above API 28.
            if (!deviceIdHasRead) {
                deviceId = getAndroidId(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }


    /**
     * Returns NETWORK_NONE, NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_5G or
     * NETWORK_MOBILE. The checks run in order: whether any usable network exists, then Wi-Fi, then
     * mobile, so Wi-Fi wins when both are up.
     */
    public static String getNetWorkState(Context context) {
        ConnectivityManager connectiviyManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectiviyManager == null) {
            return "NETWORK_NONE";
        }
        NetworkInfo ani = connectiviyManager.getActiveNetworkInfo();
        // With no active network, or one that is not available, nothing else is checked.
        if (ani == null || !ani.isAvailable()) {
            return "NETWORK_NONE";
        }
        // A connecting state counts the same as connected, for both Wi-Fi and mobile.
        NetworkInfo wifi = connectiviyManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state;
        if (wifi != null) {
            state = wifi.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return "NETWORK_WIFI";
                }
            }
        }
        NetworkInfo gsm = connectiviyManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (gsm != null) {
            state = gsm.getState();
            String strSubTypeName = gsm.getSubtypeName();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    // The generation comes from the active network's subtype, while the connection
                    // state and the subtype name used below come from the mobile network info.
                    switch (ani.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "NETWORK_2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "NETWORK_3G";
                        case TelephonyManager.NETWORK_TYPE_LTE://3GPP
                            return "NETWORK_4G";
                        // 19 is matched as a literal for a subtype that has no public named
                        // constant.
                        case 19:
                            return "NETWORK_4G";
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return "NETWORK_5G";
                        default:
                            // Subtypes not listed fall back to the mobile network's subtype name:
                            // the three named standards map to 3G and anything else to the generic
                            // mobile label.
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                return "NETWORK_3G";
                            } else {
                                return "NETWORK_MOBILE";
                            }

                    }
                }
            }
        }

        // Reached when some network is active and available but neither Wi-Fi nor mobile is
        // connected or connecting.
        return "NETWORK_NONE";
    }

    /**
     * Null in gives null out. Otherwise the input is recycled whenever a new bitmap was made, so
     * callers must use only the returned bitmap afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // createBitmap may hand back the source itself when the transform changes nothing, for
        // instance at 0 degrees; recycling it then would destroy the result.
        if (newBM.equals(bitmap)) {
            return newBM;
        }

        bitmap.recycle();
        return newBM;
    }

    /**
     * YUV420 数据顺时针旋转90度
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int width, int height) {
        // Expects a full-size luma plane followed by an interleaved chroma plane of half height,
        // width × height × 3/2 bytes in all; any other length is logged and gives null. The output
        // is height wide and width tall.
        if (data.length != width * height * 3 / 2) {
            WLogger.e("Utils", "input data length error!");
            return null;
        }
        byte[] yuv = new byte[width * height * 3 / 2];
        // 旋转Y分量
        int i = 0;
        // Walking each source column and reading its rows from bottom to top writes the rotated
        // luma row by row; for a 2×2 plane [a b / c d] the output is [c a / d b], the clockwise
        // rotation.
        for (int col = 0; col < width; col++) {
            for (int row = height - 1; row >= 0; row--) {
                yuv[i] = data[row * width + col]; // 将第row行第col列的数据放在第i位
                i++;
            }
        }

        // UV分量从末尾倒序写入
        int t = width * height * 3 / 2 - 1;
        // Chroma is taken as byte pairs from the rightmost pair leftward, each down its
        // half-height rows, and written backward from the end of the buffer. Writing col before
        // col − 1 keeps each pair's byte order. The step of 2 requires an even width.
        for (int col = width - 1; col > 0; col -= 2) {
            for (int row = 0; row < height / 2; row++) {
                yuv[t] = data[(width * height) + (row * width) + col];
                t--;
                yuv[t] = data[(width * height) + (row * width) + (col - 1)];
                t--;
            }
        }
        return yuv;
    }
}
