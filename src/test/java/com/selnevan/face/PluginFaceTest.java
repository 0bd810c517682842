/*
 * Tests the PluginFace actions reached through the JSBridge plug-in: face verification and ID-card
 * and bank-card OCR. The SDK classes answer a call with what answerNext set up, and with a user
 * cancel when nothing was set, so each test sets the next answer just before the call it is meant
 * for. Results reach the page as status 1 with JSON or the order number, or as status 9 with an
 * error text. photo is public because PluginFaceOcrTest reuses it for its card images.
 */
package com.selnevan.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lorsabex.hcmobile.AppRun;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkocr.WbCloudOcrSDK;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfBank;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginFaceTest {
    /**
     * Answer statuses as the bridge reports them: 1 for success, 9 for errors.
     */
    private static final int OK = 1, ERROR = 9;

    /**
     * Arguments every PluginFace action needs; faceVerify also wants faceId and license on top of
     * these.
     */
    static JSONObject credentials() throws Exception {
        return new JSONObject().put("appid", "IDA0001").put("userId", "u1").put("version", "1.0.0")
                .put("nonce", "n1").put("sign", "s1").put("orderNo", "order-1");
    }

    /** A small picture file, as the SDK leaves its photos. */
    public static String photo() throws Exception {
        // createTempFile picks a unique name, so repeated calls do not overwrite each other's
        // photos.
        File file = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 3 bitmap compressed as PNG gives a real image file for the plug-in to read
            // back.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void faceVerifyPassesTheSdkAnswerOn() throws Exception {
        AppRun app = new AppRun();
        AppRun.Answer left = app.call("JSBridge", "PluginFace.faceVerify", credentials().put("faceId", "f1").put("license", "l1"));
        assertEquals(ERROR, left.status);
        // With no answer set, the SDK reports a user cancel, and its code, desc and reason pass
        // through into the message.
        assertEquals("scode= 41000 ;desc=用户取消;reason=用户取消了刷脸", left.message);
        WbCloudFaceVerifySdk.answerNext(new WbFaceVerifyResult(true, null));
        AppRun.Answer passed = app.call("JSBridge", "PluginFace.faceVerify", credentials().put("faceId", "f1").put("license", "l1"));
        // A passing result answers with the order number taken from the credentials.
        assertEquals(OK + " sorder-1", passed.status + " " + passed.message);
    }

    @Test
    public void missingArgumentsAndUnknownActions() throws Exception {
        AppRun app = new AppRun();
        // JSONObject.put with null removes the key, so the front-card call finds orderNo missing;
        // faceVerify without license is refused the same way.
        assertEquals("s参数有误", app.call("JSBridge", "PluginFace.verifyCardIdFront", credentials().put("orderNo", null)).message);
        assertEquals("s参数有误", app.call("JSBridge", "PluginFace.faceVerify", credentials().put("faceId", "f1")).message);
        // An action name PluginFace does not have gets its own error text.
        assertEquals("s不存在的接口方法", app.call("JSBridge", "PluginFace.verifyPassport", credentials()).message);
    }

    @Test
    public void idCardFrontIsRecognisedOrItsWarningsReported() throws Exception {
        AppRun app = new AppRun();
        // The user leaves the capture: the call is answered, not left waiting.
        AppRun.Answer left = app.call("JSBridge", "PluginFace.verifyCardIdFront", credentials());
        // The status and the text, with the SDK's error code and message, are compared as one
        // string.
        assertEquals(ERROR + " s识别失败！errorCode= 200100 ;errorMsg=用户取消", left.status + " " + left.message);

        EXIDCardResult card = new EXIDCardResult();
        card.frontFullImageSrc = photo();
        card.orderNo = "order-1";
        card.cardNum = "110101199001011234";
        card.name = "张三";
        // With no warning flag set in frontWarning, the card is read and the page gets JSON with
        // idcard, name and the front image.
        card.frontWarning = "00000000";
        WbCloudOcrSDK.answerNext("0", "success", card);
        AppRun.Answer read = app.call("JSBridge", "PluginFace.verifyCardIdFront", credentials());
        assertEquals(OK, read.status);
        JSONObject json = new JSONObject(read.message);
        assertEquals("110101199001011234", json.getString("idcard"));
        assertEquals("张三", json.getString("name"));
        // The image comes back as non-empty text; its exact content is not checked.
        assertTrue(json.getString("frontFullImg").length() > 0);

        // Setting the first and last flags turns the read into an error listing two warnings,
        // joined by a newline.
        card.frontWarning = "10000001";
        WbCloudOcrSDK.answerNext("0", "success", card);
        AppRun.Answer warned = app.call("JSBridge", "PluginFace.verifyCardIdFront", credentials());
        assertEquals(ERROR + " s身份证边框不完整\n身份证反光", warned.status + " " + warned.message);
    }

    @Test
    public void idCardBackAndBankCard() throws Exception {
        AppRun app = new AppRun();
        EXIDCardResult card = new EXIDCardResult();
        card.backFullImageSrc = photo();
        card.office = "某市公安局";
        card.validDate = "2020.01.01-2040.01.01";
        card.backWarning = "00000000";
        WbCloudOcrSDK.answerNext("0", "success", card);
        JSONObject back = new JSONObject(app.call("JSBridge", "PluginFace.verifyCardIdBack", credentials()).message);
        // The SDK's office field reaches the page as authority, and validDate keeps its name.
        assertEquals("某市公安局", back.getString("authority"));
        assertEquals("2020.01.01-2040.01.01", back.getString("validDate"));

        ResultOfBank bank = new ResultOfBank();
        bank.bankcardFullPhotoSrc = photo();
        bank.bankcardNo = "6222020000000000000";
        bank.bankcardValidDate = "12/30";
        WbCloudOcrSDK.answerNext("0", "success", bank);
        JSONObject json = new JSONObject(app.call("JSBridge", "PluginFace.verifyBankCard", credentials()).message);
        // The bank card's number and photo come back under the keys bankcardNo and
        // bankcardFullImg.
        assertEquals("6222020000000000000", json.getString("bankcardNo"));
        assertTrue(json.getString("bankcardFullImg").length() > 0);
        // A photo file the SDK did not leave is an error, not a hang.
        bank.bankcardFullPhotoSrc = "/nonexistent/card.png";
        WbCloudOcrSDK.answerNext("0", "success", bank);
        assertEquals(ERROR, app.call("JSBridge", "PluginFace.verifyBankCard", credentials()).status);
    }
}
