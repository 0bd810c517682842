/*
 * Consent screen shown before OCR capture. The next button stays disabled until the agreement
 * checkbox is ticked; pressing it starts an agreement upload, opens the activity that matches the
 * SDK's configured mode and closes this screen. Leaving through the top-left back button, the back
 * key or the home key, or stopping for another reason while the flag is unset, reports onFinish
 * with code "200100" to the SDK's ID card result listener when one is set. The finishedByUser flag
 * records that a departure was already handled, so onStop doesn't report it again.
 */
package com.webank.mbank.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.AuthUploadRequest;
import com.webank.mbank.ocr.ui.component.HomeKeyWatcher;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

public class OcrGuideActivity extends Activity {
    private final static String TAG = OcrGuideActivity.class.getSimpleName();
    private LinearLayout protocolLeftButton; // 协议界面返回键

    private TextView protocolDetails; // 协议详情入口
    private CheckBox protocolCheckBox; // 按钮选勾
    private TextView protocolButton; // 点击下一步提示文字
    private HomeKeyWatcher homeKeyWatcher;
    /**
     * Set before each exit this class handles itself and before opening the agreement details
     * page, so onStop reports a cancellation only when the activity stops for another reason. Once
     * set, it is never cleared.
     */
    private volatile boolean finishedByUser = false;//用户操作触发退出，非异常情况
    private WbCloudOcrSDK sdk;

    private void initViews() {
        // Every cancellation path reads this cached SDK instance, so initViews must run before
        // setListeners.
        sdk = WbCloudOcrSDK.getInstance();
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setHomeKeyListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                WLogger.e(TAG, "onHomePressed");
                // The flag is set first so the onStop that follows the home press doesn't report a
                // second cancellation.
                finishedByUser = true;
                if (sdk.getIDCardScanResultListener() != null) {
                    sdk.getIDCardScanResultListener().onFinish("200100", "手机home键：用户授权中取消");
                }
                finish();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });

        protocolLeftButton = (LinearLayout) findViewById(R.id.wbcf_ocr_protocol_left_button);
        protocolButton = (TextView) findViewById(R.id.wbcf_ocr_protocal_btn);

        protocolCheckBox = (CheckBox) findViewById(R.id.wbcf_ocr_protocal_cb);
        protocolDetails = (TextView) findViewById(R.id.wbcf_ocr_protocol_details);

        // The screen starts unchecked with the next button disabled and styled to match; the
        // checked-change listener keeps the two in sync afterwards.
        protocolCheckBox.setChecked(false);
        protocolButton.setBackgroundResource(R.drawable.wbcf_ocr_protocol_btn_unchecked);
        protocolButton.setEnabled(false);
    }

    private void setListeners() {
        protocolLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same cancellation report as the back key, under the same message text.
                finishedByUser = true;
                WLogger.d(TAG, "左上角返回键，无上一页，退出授权sdk");
                if (sdk.getIDCardScanResultListener() != null) {
                    WLogger.d(TAG, "回调，退出授权sdk");
                    sdk.getIDCardScanResultListener().onFinish("200100", "左上角返回键：用户授权中取消");
                }
                finish();
            }
        });


        protocolDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WLogger.d(TAG, "点击跳转协议详情页面");
                // Opening the details page stops this activity, and setting the flag keeps onStop
                // from treating that as a cancellation. The flag stays set after the user returns.
                finishedByUser = true;
                Intent intent = new Intent();
                intent.setClass(OcrGuideActivity.this, OcrProtocalActivity.class);
                OcrGuideActivity.this.startActivity(intent);
                OcrGuideActivity.this.overridePendingTransition(0, 0);
            }
        });

        protocolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WLogger.d(TAG, "user agreed protocal!");
                // Reachable only while enabled, which the checked-change listener allows only
                // while the box is checked.
                goToNextPage();
            }
        });

        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    protocolButton.setBackgroundResource(R.drawable.wbcf_ocr_protocol_btn_checked);
                    protocolButton.setEnabled(true);
                } else {
                    protocolButton.setBackgroundResource(R.drawable.wbcf_ocr_protocol_btn_unchecked);
                    protocolButton.setEnabled(false);
                }
            }
        });

        protocolCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click listener only logs; enabling the button is driven by the
                // checked-change listener above.
                WLogger.d(TAG, "protocalCb onclick");
            }
        });

    }


    private void goToNextPage() {
        WLogger.d(TAG, "uploadAuthInfo");
        // The upload's outcome only reaches the log callbacks; the next page is chosen and opened
        // regardless.
        uploadAuthInfo();
        Intent intent = null;
        // Normal mode opens IDCardEditActivity and vehicle-licence normal mode opens
        // VehicleLicenseActivity. All side-specific modes open CaptureActivity, with "ShouldFront"
        // set to true for front sides and false for back sides, and no extra for the bank card and
        // driver licence modes.
        WbCloudOcrSDK.WBOCRTYPEMODE showType = WbCloudOcrSDK.getInstance().getModeType();
        if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal.equals(showType)) {
            intent = new Intent(getApplicationContext(), IDCardEditActivity.class);
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide.equals(showType)) {
            intent = new Intent(getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", true);
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide.equals(showType)) {
            intent = new Intent(getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", false);
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide.equals(showType)) {
            intent = new Intent(getApplicationContext(), CaptureActivity.class);
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide.equals(showType)) {
            intent = new Intent(getApplicationContext(), CaptureActivity.class);
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal.equals(showType)) {
            intent = new Intent(getApplicationContext(), VehicleLicenseActivity.class);
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide.equals(showType)) {
            intent = new Intent(getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", true);
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide.equals(showType)) {
            intent = new Intent(getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", false);
        }
        // The flag is set before startActivity so the onStop caused by leaving isn't reported as a
        // cancellation.
        finishedByUser = true;
        startActivity(intent);

        // Passing 0 for both arguments turns off the transition animation.
        this.overridePendingTransition(0, 0);
        OcrGuideActivity.this.finish();
    }

    // 授权信息上传后台
    private void uploadAuthInfo() {
        // Relative path resolved by the SDK's HTTP client. Nothing but logging reacts to success
        // or failure.
        String url = "api/auth/upload?version=1.0.0";
        AuthUploadRequest.requestExec(WbCloudOcrSDK.getInstance().getWeOkHttp(), url, new WeReq.Callback<AuthUploadRequest.AuthUploadResponse>() {
            @Override
            public void onStart(WeReq baseReq) {
            }

            @Override
            public void onSuccess(WeReq baseReq, AuthUploadRequest.AuthUploadResponse response) {
                WLogger.d(TAG, "upload auth success!");
            }

            @Override
            public void onFailed(WeReq baseReq, WeReq.ErrType errorType, int errorCode, String errorMsg, IOException e) {
                WLogger.e(TAG, "upload auth failed!" + errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the listener is then told of the
        // cancellation, and the flag stops onStop from reporting it again.
        super.onBackPressed();
        WLogger.d(TAG, "左上角返回键，无上一页，退出授权sdk");
        finishedByUser = true;
        if (sdk.getIDCardScanResultListener() != null) {
            WLogger.d(TAG, "回调，退出授权sdk");
            sdk.getIDCardScanResultListener().onFinish("200100", "左上角返回键：用户授权中取消");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_cloud_ocr_guide_layout);
        // Views are looked up and given their initial state before listeners are attached, since
        // setListeners uses the fields that initViews fills.
        initViews();
        // 设置监听
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watcher started in onResume.
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Started on every resume; onPause doesn't stop it, so it keeps watching until onDestroy.
        if (homeKeyWatcher != null) {
            homeKeyWatcher.startWatch();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Covers stops this class didn't trigger itself, such as another app coming to the front:
        // it reports the cancellation and finishes the activity unless it is already finishing.
        if (!finishedByUser) {
            if (sdk.getIDCardScanResultListener() != null) {
                WLogger.d(TAG, "回调，退出授权sdk");
                sdk.getIDCardScanResultListener().onFinish("200100", "用户授权中取消");
            }
            if (!isFinishing()) {
                WLogger.w(TAG, "onStop");
                finish();
            }
        }
    }

}
