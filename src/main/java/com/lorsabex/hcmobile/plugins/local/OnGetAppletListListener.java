/*
 * Callback for getMiniProgramList: receives the raw response string or the error.
 */
package com.lorsabex.hcmobile.plugins.local;

public interface OnGetAppletListListener {
    void onGetList(String response);

    void onError(Throwable e);
}
