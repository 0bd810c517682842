package com.lorsabex.hcmobile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.exEngine.ExSystemWebView;

/**
 * The Cordova screen of the app. Its content is the LinearLayout hc_mobile_main_view_group_content,
 * holding the RelativeLayout that holds the web view; it opens the stored "launchUrl", else the
 * page config.xml names.
 */
public class MainActivity extends CordovaActivity {
    /**
     * The private preferences file that holds "launchUrl".
     */
    public static final String SHARE_NAME_FOR_PLATFORM = "lorsabex_hcmobile_android_for_platform";

    public ExSystemWebView mSystemWebView;
    private String failingUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(); // the views exist from onCreate on, also where a subclass loads no page here
        // Only on a fresh start. An activity recreated from saved state does not open the launch
        // tasks again.
        if (savedInstanceState == null) {
            HcmobileApp.runLaunchTasks(this);
        }
        loadUrl(getStartUrl());
    }

    /**
     * The page this screen opens.
     */
    protected String getStartUrl() {
        String url = getSharedPreferences(SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE).getString("launchUrl", null);
        // A stored url that is missing or empty falls back to launchUrl, Cordova's page from
        // config.xml.
        return TextUtils.isEmpty(url) ? launchUrl : url;
    }

    @Override
    protected void createViews() {
        setContentView(R.layout.activity_main);
        final RelativeLayout parent = findViewById(R.id.hc_mobile_main_web_parent);
        // Below the status bar unless the screen draws its own immersion.
        parent.setFitsSystemWindows(!onInterceptImmersion() || !isImmersionShow());
        // appView exists by now, since init() made it before calling createViews.
        View webView = appView.getView();
        parent.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lets the web view take focus even in touch mode.
        webView.requestFocusFromTouch();
        // Each call reads appView at that moment, so this follows the page shown now.
        mSystemWebView = new ExSystemWebView() {
            @Override
            public CordovaWebView getCordovaWebView() {
                return appView;
            }

            @Override
            public String getTitle() {
                return ((android.webkit.WebView) appView.getView()).getTitle();
            }

            @Override
            public String getUrl() {
                return appView.getUrl();
            }

            @Override
            public void loadUrl(String url) {
                // Goes through Cordova's loading, the same as the first page.
                MainActivity.this.loadUrl(url);
            }

            @Override
            public ViewGroup getParentGroup() {
                return parent;
            }
        };
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Kept until the next failing load replaces it; a successful load leaves it as it is.
        this.failingUrl = failingUrl;
        super.onReceivedError(errorCode, description, failingUrl);
    }

    /**
     * The last page that failed to load, null when none did.
     */
    public String getFailingUrl() {
        return failingUrl;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cordova's plug-ins get the answers first, then Util.
        Util.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True when the screen handles the status bar itself.
     */
    public boolean onInterceptImmersion() {
        return false;
    }

    /**
     * True when the page is drawn under the status bar.
     */
    public boolean isImmersionShow() {
        return false;
    }
}
