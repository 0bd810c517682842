/*
 * Starts the X5 web engine when the app is created, but only once the user has agreed to the
 * privacy agreement. openX5 can also be called on its own, and its callback stores the result in
 * HcmobileApp.mTbsCode: 1 when the view is ready, 2 otherwise.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.content.Context;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.appplugin.ApplicationObserver;
import com.lorsabex.hcmobile.util.MyPreferences;
import com.tencent.smtt.sdk.QbSdk;

public class DocumentObserver extends ApplicationObserver {
    @Override
    public void onCreate() {
        super.onCreate();
        boolean agreed = MyPreferences.getInstance(getApplicationContext()).hasAgreePrivacyAgreement();
        Log.e("是否同意隐私政策", "------初始化umeng---------" + agreed);
        if (!agreed) {
            return;
        }
        openX5(getApplicationContext());
    }

    /**
     * Can run more than once; FileManager calls it on every plugin action.
     */
    static public void openX5(Context context){
        Log.e("开始初始化", "------初始化x5---------");
        //非wifi条件下允许下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        // Setup is asynchronous, so mTbsCode is not updated here but only later, when
        // onViewInitFinished runs.
        QbSdk.initX5Environment(context,  new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("powyin", "tbs : onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean ready) {
                Log.d("powyin", "tbs : onViewInitFinished " + ready);
                if (ready) {
                    HcmobileApp.mTbsCode = 1;
                } else {
                    HcmobileApp.mTbsCode = 2;
                }
            }
        });
    }



}
