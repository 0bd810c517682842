/*
 * Tests the OCR agreement screen as the SDK launches it. start opens a plain host activity and has
 * WbCloudOcrSDK start OCR from it, with a listener that appends each onFinish call to finished. It
 * then builds OcrGuideActivity from the intent the host fired. One test ties the next button to
 * the agreement box and to the capture screen it opens; the other checks which ways of leaving
 * report a cancel.
 */
package com.webank.mbank.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OcrGuideActivityTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in each one.
     * Entries read "code message" in the order the onFinish calls ran.
     */
    private final List<String> finished = new ArrayList<>();

    /** The agreement screen, started as the WeBank OCR SDK starts it. */
    private ActivityController<OcrGuideActivity> start(WbCloudOcrSDK.WBOCRTYPEMODE mode) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, new WbCloudOcrSDK.IDCardScanResultListener() {
            @Override
            public void onFinish(String resultCode, String resultMsg) {
                finished.add(resultCode + " " + resultMsg);
            }
        }, mode);
        // getNextStartedActivity takes the intent the SDK fired from the host, so the screen is
        // built with the SDK's extras. setup() then runs it through create, start and resume.
        return Robolectric.buildActivity(OcrGuideActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void nextOpensTheCaptureOnlyOnceTheBoxIsTicked() {
        OcrGuideActivity guide = start(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide).get();
        CheckBox agree = guide.findViewById(R.id.wbcf_ocr_protocal_cb);
        assertFalse(guide.findViewById(R.id.wbcf_ocr_protocal_btn).isEnabled());
        agree.setChecked(true);
        assertTrue(guide.findViewById(R.id.wbcf_ocr_protocal_btn).isEnabled());
        // Unticking disables the button again, so it follows the box in both directions and not
        // just on the first tick.
        agree.setChecked(false);
        assertFalse(guide.findViewById(R.id.wbcf_ocr_protocal_btn).isEnabled());
        agree.setChecked(true);
        guide.findViewById(R.id.wbcf_ocr_protocal_btn).performClick();
        Intent capture = shadowOf(guide).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The default of true makes this assert fail if the extra is missing, so the extra must be
        // present and false for the back-side mode.
        assertFalse(capture.getBooleanExtra("ShouldFront", true));
        assertTrue(guide.isFinishing());
        // Moving on to the capture screen does not call onFinish.
        assertEquals(0, finished.size());
    }

    @Test
    public void leavingEndsTheOcrWithTheCancelCode() {
        OcrGuideActivity home = start(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide).get();
        // The home key reaches apps as this system broadcast with reason homekey. Idling the main
        // looper delivers it before the next screen is opened.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        start(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide).get().findViewById(R.id.wbcf_ocr_protocol_left_button).performClick();
        // Another screen comes to the front.
        ActivityController<OcrGuideActivity> stopped = start(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide).pause().stop();
        assertTrue(home.isFinishing() && stopped.get().isFinishing());
        // All three entries share code 200100. Their messages follow the order of the actions:
        // home key, top-left back button, then the screen being stopped.
        assertEquals("[200100 手机home键：用户授权中取消, 200100 左上角返回键：用户授权中取消, 200100 用户授权中取消]", finished.toString());

        // The details page is no cancel.
        OcrGuideActivity details = start(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide).get();
        details.findViewById(R.id.wbcf_ocr_protocol_details).performClick();
        assertEquals(OcrProtocalActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The fourth screen is left running, and opening the details page added no entry.
        assertEquals(3, finished.size());
    }
}
