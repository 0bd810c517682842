/*
 * Tests the PluginFaceOcr actions, which use the webank face and OCR SDK classes. Face
 * verification takes its result straight from the SDK answer that was set up. Card OCR goes
 * through the SDK's agreement screen and then its capture screen, which the test starts by hand
 * from the intents the app launched. A call is answered once, with a cancel, a failure or the
 * recognised data.
 */
package com.selnevan.ocr.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.lorsabex.hcmobile.AppRun;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.OcrGuideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginFaceOcrTest {
    private static final int OK = 1, ERROR = 9;

    /**
     * Wraps one argument object in the JSON array exec expects.
     */
    private static String args(JSONObject first) {
        return "[" + first + "]";
    }

    private static JSONObject credentials() throws Exception {
        return new JSONObject().put("appid", "IDA0001").put("userId", "u1").put("version", "1.0.0")
                .put("nonce", "n1").put("sign", "s1").put("orderNo", "order-1");
    }

    /**
     * Credentials plus name, idNo and lincense, the set faceVerifyCardId accepts; below,
     * credentials with only name added are refused.
     */
    private static JSONObject person() throws Exception {
        return credentials().put("lincense", "l1").put("name", "张三").put("idNo", "110101199001011234");
    }

    @Test
    public void faceVerifyCardIdPassesTheSdkAnswerOn() throws Exception {
        AppRun app = new AppRun();
        // No answer set up: the SDK reports a user cancel.
        assertEquals(ERROR + " scode= 41000 ;desc=用户取消;reason=用户取消了刷脸", text(app.call("JSBridge", "PluginFaceOcr.faceVerifyCardId", person())));
        // A compare-server failure reports its own message (the page gets one answer).
        WbCloudFaceVerifySdk.answerNext(new WbFaceVerifyResult(false, null, null, "99", "40", new WbFaceError("WBFaceErrorDomainCompareServer", "66660004", "比对失败", "相似度低")));
        // The message carries the result's liveRate and similarity, not the error's own texts.
        assertEquals(ERROR + " s对比失败，liveRate=99; similarity=40", text(app.call("JSBridge", "PluginFaceOcr.faceVerifyCardId", person())));
        // A success with a user image set; the page gets it as userImg in the JSON.
        WbCloudFaceVerifySdk.answerNext(new WbFaceVerifyResult(true, "order-1", "aW1n", "99", "90", null));
        AppRun.Answer passed = app.call("JSBridge", "PluginFaceOcr.faceVerifyCardId", person());
        assertEquals(OK, passed.status);
        assertEquals("aW1n", new JSONObject(passed.message).getString("userImg"));
        // The face image goes to the page only, not to the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("aW1n"));
        }

        // Missing fields, and an empty object for verifyBankCard, both give the parameter error.
        assertEquals("s参数有误", app.call("JSBridge", "PluginFaceOcr.faceVerifyCardId", credentials().put("name", "张三")).message);
        assertEquals("s参数有误", app.call("JSBridge", "PluginFaceOcr.verifyBankCard", new JSONObject()).message);
        assertEquals(ERROR + " s不存在的接口方法", text(app.call("JSBridge", "PluginFaceOcr.verifyPassport", credentials())));
    }

    @Test
    public void cardOcrGoesThroughTheAgreementScreen() throws Exception {
        AppRun app = new AppRun();
        // The user leaves at the agreement screen.
        String left = app.exec("JSBridge", "PluginFaceOcr.verifyCardIdFront", args(credentials()));
        guide(app).onBackPressed();
        // Backing out of the agreement screen answers with the cancel code and the back-key text.
        assertEquals(ERROR + " s识别失败！errorCode= 200100 ;errorMsg=左上角返回键：用户授权中取消", text(app.await(left, 1, 2000).get(0)));

        // The user agrees; the capture screen reads the card.
        EXIDCardResult card = new EXIDCardResult();
        card.frontFullImageSrc = com.selnevan.face.PluginFaceTest.photo();
        card.orderNo = "order-1";
        card.name = "张三";
        card.cardNum = "110101199001011234";
        // Set before exec, so the capture screen finds it when it runs.
        WbCloudOcrSDK.answerNext("0", "识别成功", card, null);
        String read = app.exec("JSBridge", "PluginFaceOcr.verifyCardIdFront", args(credentials()));
        OcrGuideActivity guide = guide(app);
        ((CheckBox) guide.findViewById(R.id.wbcf_ocr_protocal_cb)).setChecked(true);
        guide.findViewById(R.id.wbcf_ocr_protocal_btn).performClick();
        Intent capture = shadowOf(guide).getNextStartedActivity();
        // The capture intent carries ShouldFront true for a front-side read.
        assertTrue(capture.getBooleanExtra("ShouldFront", false));
        // Running the capture screen delivers the answer set up above, and the page's call is
        // answered.
        Robolectric.buildActivity(CaptureActivity.class, capture).setup();
        List<AppRun.Answer> answers = app.await(read, 1, 2000);
        assertEquals(OK, answers.get(0).status);
        JSONObject json = new JSONObject(answers.get(0).message);
        assertEquals("110101199001011234", json.getString("idcard"));
        assertTrue(json.getString("frontFullImg").length() > 0);
    }

    /** The agreement screen the SDK opened, started as Android starts it. */
    private static OcrGuideActivity guide(AppRun app) {
        // Runs the pending main-looper work so the SDK has started the agreement screen before its
        // intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        return Robolectric.buildActivity(OcrGuideActivity.class, intent).setup().get();
    }

    private static String text(AppRun.Answer answer) {
        return answer.status + " " + answer.message;
    }
}
