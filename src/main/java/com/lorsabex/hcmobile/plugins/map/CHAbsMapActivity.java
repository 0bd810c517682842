/*
 * Hosts a Weex page inside an activity and manages how it is rendered and reloaded. onCreate
 * inflates a layout with a content container and a reload overlay, then posts the creation of a
 * WXSDKInstance; later renders are posted to the same decor-view queue, so a render posted
 * afterwards runs on the new instance. Render callbacks put the rendered view into the container
 * and switch the overlay between loading, hidden and reload-button states. A local broadcast
 * receiver and an optional HotReloadManager both rebuild the instance and re-render the stored
 * mUrl. Lifecycle, permission and activity-result callbacks are passed to whichever instance is
 * current.
 */
package com.lorsabex.hcmobile.plugins.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorsabex.hcmobile.permissions.BasePermissionsAppCompatActivityActivity;
import com.lorsabex.hcmobile.plugins.map.component.CHComponent;
import com.lorsabex.hcmobile.plugins.map.util.HotReloadManager;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CHAbsMapActivity extends BasePermissionsAppCompatActivityActivity {
    private static final String TAG = "CHAbsMapActivity";
    /**
     * Page name passed to every render call; it has the same value as TAG.
     */
    private static final String mPageName = "CHAbsMapActivity";
    /**
     * Holds the Weex root view; when it is null, onViewCreated makes that view the whole activity
     * content instead.
     */
    protected ViewGroup mContainer;
    private View hc_map_click_reload_icon;
    private View hc_map_click_reload_text;
    private View hc_map_tip_reload;
    private View hc_map_click_reload_progress;

    /**
     * Tapping the reload icon or text re-renders mUrl on the existing instance without recreating
     * it; renderPageByURL ignores a null mUrl.
     */
    private final View.OnClickListener reloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            renderPageByURL(mUrl);
        }
    };
    /**
     * Replaced inside a posted runnable by reCreateWeexInstance, so right after that call returns
     * it may still be null or the old instance.
     */
    protected WXSDKInstance mWXInstance;
    private final IWXRenderListener iwxRenderListener = new IWXRenderListener() {
        @Override
        public void onViewCreated(WXSDKInstance instance, View view) {
            // Clearing first keeps a re-render after a reload from stacking a second root view on
            // top of the old one.
            if (mContainer != null) {
                mContainer.removeAllViews();
                mContainer.addView(view);
            } else {
                setContentView(view);
            }
        }

        @Override
        public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
            Log.e("CHAbsMapActivity", " onRenderSuccess " + width + "  :  " + height);
            // On success the progress and reload controls are hidden and the overlay tint is
            // cleared to fully transparent.
            hc_map_click_reload_progress.setVisibility(View.GONE);
            hc_map_click_reload_icon.setVisibility(View.GONE);
            hc_map_click_reload_text.setVisibility(View.GONE);
            hc_map_tip_reload.setBackgroundColor(0);

        }

        @Override
        public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        }

        @Override
        public void onException(WXSDKInstance instance, String errCode, String msg) {
            Log.e("CHAbsMapActivity", " onException " + errCode + "  :  " + msg);
            // On failure the progress is hidden and the reload icon and text become tappable over
            // a tint; 0x33000000 is black at alpha 0x33, which is 51 of 255 or about 20 percent.
            hc_map_click_reload_progress.setVisibility(View.GONE);
            hc_map_click_reload_icon.setVisibility(View.VISIBLE);
            hc_map_click_reload_text.setVisibility(View.VISIBLE);
            hc_map_tip_reload.setBackgroundColor(0x33000000);
        }
    };

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions do the same thing: drop the instance and render mUrl on a new one. The
            // two posts run in order, so the render uses the new instance.
            if ("DEBUG_INSTANCE_REFRESH".equals(intent.getAction())) {
                reCreateWeexInstance();
                renderPageByURL(mUrl);
            } else if ("js_framework_reload".equals(intent.getAction())) {
                reCreateWeexInstance();
                renderPageByURL(mUrl);
            }
        }
    };
    /**
     * Created by loadUrl only when a hot-reload URL is given, and destroyed before a replacement
     * or in onDestroy.
     */
    private HotReloadManager mHotReloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hc_map_activity_main);
        mContainer = (ViewGroup) findViewById(R.id.hc_map_content);
        hc_map_click_reload_icon = findViewById(R.id.hc_map_click_reload_icon);
        hc_map_click_reload_text = findViewById(R.id.hc_map_click_reload_text);
        hc_map_click_reload_progress = findViewById(R.id.hc_map_click_reload_progress);
        hc_map_tip_reload = findViewById(R.id.hc_map_tip_reload);
        hc_map_click_reload_icon.setOnClickListener(reloadClick);
        hc_map_click_reload_text.setOnClickListener(reloadClick);

        // Start in the loading state, with progress shown and the reload controls hidden until
        // onException reveals them.
        hc_map_click_reload_icon.setVisibility(View.GONE);
        hc_map_click_reload_text.setVisibility(View.GONE);
        hc_map_click_reload_progress.setVisibility(View.VISIBLE);
        // Posted before any render, so the instance exists by the time a later-posted render runs.
        reCreateWeexInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEBUG_INSTANCE_REFRESH");
        intentFilter.addAction("js_framework_reload");
        // Registered on the application context; onDestroy unregisters it from the same context.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * create weex instance
     */
    private void reCreateWeexInstance() {
        // Posting to the decor view defers the work to the main thread queue behind anything
        // already posted, which is what lets a render posted right after this call see the new
        // instance.
        Log.e(TAG, " onEvent:  reCreateWeexInstance ");
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (mWXInstance != null) {
                    // The listener is detached before destroy so the old instance can no longer
                    // swap views or change the overlay.
                    mWXInstance.registerRenderListener(null);
                    mWXInstance.destroy();
                    mWXInstance = null;
                }
                mWXInstance = new WXSDKInstance(CHAbsMapActivity.this);
                mWXInstance.registerRenderListener(iwxRenderListener);
                mWXInstance.onActivityCreate();
            }
        });
    }

    protected void renderPageByURL(final String url) {
        // A null URL is dropped, for example when loadUrl was given null.
        if (url == null) {
            return;
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (url.startsWith("file:///android_asset/")) {
                    String path = url.substring("file:///android_asset/".length());
                    String template = FileUtil.readAssetFileAsString(CHAbsMapActivity.this,
                            path);
                    Map<String, Object> options = new HashMap<>();
                    options.put("bundleUrl", url);
                    mWXInstance.render(mPageName, template, options, null, WXRenderStrategy.APPEND_ASYNC);
                } else if (url.startsWith("file")) {
                    String template = FileUtil.readLocalFileAsString(url);
                    Map<String, Object> options = new HashMap<>();
                    options.put("bundleUrl", url);
                    mWXInstance.render(mPageName, template, options, null, WXRenderStrategy.APPEND_ASYNC);

                } else {
                    // Non-file URLs are not read here; Weex loads them itself through renderByUrl.
                    Map<String, Object> options = new HashMap<>();
                    options.put("bundleUrl", url);
                    mWXInstance.renderByUrl(mPageName, url, options, null, WXRenderStrategy.APPEND_ASYNC);
                }
                // Puts the overlay into its loading state with the tint; onRenderSuccess or
                // onException replaces that state when the render finishes.
                hc_map_click_reload_icon.setVisibility(View.GONE);
                hc_map_click_reload_text.setVisibility(View.GONE);
                hc_map_click_reload_progress.setVisibility(View.VISIBLE);
                hc_map_tip_reload.setBackgroundColor(0x33000000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle forward is guarded because instance creation is posted and may not have
        // run yet.
        if (mWXInstance != null) {
            mWXInstance.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWXInstance != null) {
            mWXInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWXInstance != null) {
            mWXInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWXInstance != null) {
            mWXInstance.onActivityStop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The instance sees the result first and the superclass second. A local broadcast named
        // requestPermission then carries the code, permissions and grant results to any receiver
        // registered for it.
        if (mWXInstance != null) {
            mWXInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent = new Intent("requestPermission");// 发送一个给activity的自定义广播
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWXInstance != null) {
            mWXInstance.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Destroys Weex, stops any hot-reload manager and unregisters the receiver, so no refresh
        // broadcast reaches a finished activity.
        super.onDestroy();
        if (mWXInstance != null) {
            mWXInstance.onActivityDestroy();
        }
        if (mHotReloadManager != null) {
            mHotReloadManager.destroy();
            mHotReloadManager = null;
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back is offered to each CHComponent in tree order, and the first one that returns true
        // consumes it. If none does, or the list is null because there are none, the default back
        // handling runs.
        List<CHComponent> componentList = searchWXAbsComponent(mWXInstance.getRootComponent());
        for (int i = 0; (componentList != null && i < componentList.size()); i++) {
            if (componentList.get(i).onBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    private List<CHComponent> searchWXAbsComponent(WXComponent component) {
        // Collects CHComponent nodes in pre-order: the node itself, then matches from each child
        // in order. It returns null instead of an empty list when nothing matches, and null for a
        // null component, since instanceof is false for null.
        List<CHComponent> components = null;
        if (component instanceof CHComponent) {
            components = new ArrayList<>();
            components.add((CHComponent) component);
        }
        if (component instanceof WXVContainer) {
            WXVContainer vContainer = (WXVContainer) component;
            for (int i = 0; i < vContainer.getChildCount(); i++) {
                List<CHComponent> childComponents = searchWXAbsComponent(vContainer.getChild(i));
                if ((childComponents != null && childComponents.size() > 0)) {
                    if (components == null) {
                        components = new ArrayList<>();
                    }
                    components.addAll(childComponents);
                }
            }
        }
        return components;
    }

    /**
     * Last URL passed to loadUrl; every reload path renders it again.
     */
    private String mUrl;

    public void loadUrl(String url, String hotUrl) {
        // Renders url, then replaces any earlier hot-reload manager. A null hotUrl leaves hot
        // reload off, and a null url is stored but renders nothing.
        Util.printCurrentMethod(url);
        mUrl = url;
        renderPageByURL(mUrl);

        if (mHotReloadManager != null) {
            mHotReloadManager.destroy();
            mHotReloadManager = null;
        }
        if (hotUrl != null) {
            // 热更新代码在此处拦截
            mHotReloadManager = new HotReloadManager(hotUrl, actionListener);
        }
    }

    /**
     * Both events rebuild the instance and re-render from mUrl; render does not use its jsBundle
     * argument, so it behaves exactly like reload.
     */
    private final HotReloadManager.ActionListener actionListener = new HotReloadManager.ActionListener() {
        @Override
        public void reload() {
            reCreateWeexInstance();
            renderPageByURL(mUrl);
        }

        @Override
        public void render(String jsBundle) {
            reCreateWeexInstance();
            renderPageByURL(mUrl);

        }
    };
}
