/*
 * Exposes toast, log and alert calls to Weex JavaScript: toast shows a short Android toast on the
 * app's current activity, while log and alert both write the message to the error log.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import android.util.Log;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;
import com.taobao.weex.annotation.JSMethod;

public class WXModal extends CHModule {

    @JSMethod
    public void toast(String msg) {
        Toast.makeText(HcmobileApp.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 控制台输出信息
     */
    @JSMethod
    public void log(String msg) {
        Log.e("CHModule", msg);
    }


    @JSMethod
    public void alert(String msg) {
        Log.e("CHModule", msg);
    }
}
