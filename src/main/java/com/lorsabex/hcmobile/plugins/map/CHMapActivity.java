/*
 * A concrete map activity that passes bridge events into the Weex page and chooses the URL to load
 * after the permission request settles. onCreate subscribes to ConstObservable.jsBridge, keeps
 * only events whose host is this activity, and fires each payload as the global event
 * cordova_run_weex. It then asks for a fixed set of permissions. On success the URL comes from the
 * INTENT_DATA_URL extra or, if that is missing, from the intent data URI, in which case a title
 * bar is shown; on error only the extras are read. The bridge subscription is disposed in
 * onDestroy.
 */
package com.lorsabex.hcmobile.plugins.map;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.lorsabex.hcmobile.center.model.EventExcuteJSString;
import com.lorsabex.hcmobile.util.ConstObservable;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.hcmobile.widget.KeyBoardWatchLayout;
import com.lorsabex.inner_hcmobile.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class CHMapActivity extends CHAbsMapActivity {
    /**
     * Intent extra keys read after the permission request; callers put the page URL and an
     * optional hot-reload URL under them.
     */
    public static final String INTENT_DATA_URL = "INTENT_DATA_URL";
    public static final String INTENT_DATA_HOT_URL = "INTENT_DATA_HOT_URL";
    /**
     * Permissions requested together before the page is loaded, whatever the outcome.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("sqlTime: a :" + System.currentTimeMillis());
        mDisposable = ConstObservable.jsBridge.filter(new Predicate<EventExcuteJSString>() {
            @Override
            public boolean test(EventExcuteJSString eventExcuteJSString) throws Exception {
                // Reference comparison: the bridge stream is shared, so events addressed to any
                // other host are dropped.
                return eventExcuteJSString.host == CHMapActivity.this;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EventExcuteJSString>() {
            @Override
            public void accept(EventExcuteJSString eventExcuteJSString) throws Exception {
                HashMap<String, Object> map = new HashMap<>();
                // A JSON object payload is flattened one level, so {"a":1} becomes a map with a=1.
                // A payload that fails to parse is passed whole under the key cordovaCode.
                try {
                    JSONObject data = new JSONObject(eventExcuteJSString.jsString);
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, data.get(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("cordovaCode", eventExcuteJSString.jsString);
                }
                // observeOn delivers this on the main thread, where the Weex instance is used.
                mWXInstance.fireGlobalEventCallback("cordova_run_weex", map);
            }
        });
        // The rationale message is shown by Util.askPermission; both outcomes still lead to
        // loadUrl.
        Util.askPermission(this, CHMapActivity.permissions, "地图定位需要获取您的位置信息")
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Util.printCurrentMethod(" permissions invoke onSuccess  " + getIntent().getData());
                        {
                            String url = null;
                            String hotUrl = null;
                            try {
                                url = getIntent().getStringExtra(INTENT_DATA_URL);
                                hotUrl = getIntent().getStringExtra(INTENT_DATA_HOT_URL);
                                // Without a URL extra, the launching intent's data URI is used,
                                // and the title bar is set up with a tap-to-close control.
                                if (url == null) {
                                    try {
                                        url = getIntent().getData().toString();
                                        findViewById(R.id.hc_map_act_click).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                finish();
                                            }
                                        });
                                        TextView title = (TextView) findViewById(R.id.hc_map_act_title);
                                        title.setText(url);
                                        try {
                                            // A title query parameter replaces the raw URL as the
                                            // title; for example, ...?title=Map shows Map. A parse
                                            // failure keeps the URL as the title.
                                            String pageTitle = Uri.parse(url).getQueryParameter("title");
                                            if (!TextUtils.isEmpty(pageTitle)) {
                                                title.setText(pageTitle);
                                            }
                                        } catch (Exception e) {


                                        }
                                        ((View) title.getParent()).setPadding(0, KeyBoardWatchLayout.getStatusBarHeight(CHMapActivity.this), 0, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // With a URL extra, the title bar area is hidden.
                                    findViewById(R.id.hc_map_act_content).setVisibility(View.GONE);
                                }
                                // Runs even if the data lookup threw. In that case url is null,
                                // renderPageByURL skips it, and a hot URL may still start a
                                // manager.
                                loadUrl(url, hotUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Util.printCurrentMethod(" permissions invoke onError");

                        {
                            String url = null;
                            String hotUrl = null;
                            try {
                                // On error the data-URI fallback is not tried, so without the
                                // extra the url is null and no page renders.
                                url = getIntent().getStringExtra(INTENT_DATA_URL);
                                hotUrl = getIntent().getStringExtra(INTENT_DATA_HOT_URL);
                                loadUrl(url, hotUrl);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }

                    }
                });


        System.out.println(":::::::::::::::::::::::::::::::::::::::;  CHMapActivity  onCreate " + this);
    }

    @Override
    public boolean onInterceptImmersion() {
        // Uses ImmersionBar to set dark status bar text and returns true.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the jsBridge subscription so events stop reaching this finished activity.
        mDisposable.dispose();
        System.out.println(":::::::::::::::::::::::::::::::::::::::;  CHMapActivity  onCreate " + this);
    }
}
