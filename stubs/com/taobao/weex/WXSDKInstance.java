// Stand-in for Weex's com.taobao.weex.WXSDKInstance: no JavaScript runs here. An instance keeps its
// context, its root component and the events fired; render/renderByUrl make an empty root and, as the
// engine does, report to the render listener later on the main looper: the root view and success, or
// the exception of an empty template. Weex's bridge part (calling a module method by its registered
// name, making a registered component with its props) is done by callModule and createComponent.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    /** An event fired by a component (ref set) or a global event (ref null). */
    public static class FiredEvent {
        public final String ref;
        public final String type;
        public final Map<String, Object> params;

        FiredEvent(String ref, String type, Map<String, Object> params) {
            this.ref = ref;
            this.type = type;
            this.params = params;
        }

        @Override
        public String toString() {
            return (ref == null ? "global " : "ref " + ref + " ") + type + " " + params;
        }
    }

    private final Context mContext;
    private IWXRenderListener mRenderListener;
    private WXVContainer mRoot;
    private String mBundleUrl;
    private String mTemplate;
    private int mNextRef = 1;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<FiredEvent> mFiredEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * pageName, jsonInitData and the render strategy are ignored here; Weex hands the data to the
     * page and renders by the strategy.
     */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        mTemplate = template;
        mBundleUrl = options == null ? null : (String) options.get("bundleUrl");
        if (template == null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mRenderListener != null) {
                    mRenderListener.onException(this, "-1", "empty template");
                }
            });
            return;
        }
        createRoot();
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        mBundleUrl = url;
        // The URL is never fetched here; the root is made at once, where Weex first downloads the
        // bundle.
        createRoot();
    }

    private void createRoot() {
        mRoot = new WXVContainer<FrameLayout>(this, new WXDomObject("div", "_root"), null) {
            @Override
            protected FrameLayout initComponentHostView(Context context) {
                return new FrameLayout(context);
            }
        };
        mRoot.createView();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mRenderListener != null) {
                mRenderListener.onViewCreated(this, mRoot.getHostView());
                // Width and height are always reported as 0 here, where Weex reports the rendered
                // page's size.
                mRenderListener.onRenderSuccess(this, 0, 0);
            }
        });
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public WXComponent getRootComponent() {
        return mRoot;
    }

    public void fireEvent(String ref, String type) {
        fireEvent(ref, type, null);
    }

    public void fireEvent(String ref, String type, Map<String, Object> data) {
        // Only recorded in the list here; Weex would dispatch the event to the page's handlers.
        mFiredEvents.add(new FiredEvent(ref, type, data));
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mFiredEvents.add(new FiredEvent(null, eventName, params));
    }

    public List<FiredEvent> getFiredEvents() {
        return mFiredEvents;
    }

    /** The module registered under name, made once for this instance as Weex does. */
    public WXModule getModule(String name) throws Exception {
        WXModule module = mModules.get(name);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("no module " + name);
            }
            module = moduleClass.newInstance();
            module.setWXSDKInstance(this);
            mModules.put(name, module);
        }
        return module;
    }

    /**
     * Calls a @JSMethod of a registered module as the page's `module.method(args...)` does: each
     * JSCallback parameter gets callback, the others take the next argument in turn.
     */
    public void callModule(String name, String method, JSONArray args, JSCallback callback) throws Exception {
        WXModule module = getModule(name);
        for (Method m : module.getClass().getMethods()) {
            if (!m.getName().equals(method) || m.getAnnotation(JSMethod.class) == null) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = callback;
                } else {
                    values[i] = WXComponent.convert(args != null && next < args.length() ? args.opt(next) : null, types[i]);
                    next++;
                }
            }
            m.invoke(module, values);
            return;
        }
        throw new NoSuchMethodException(name + "." + method);
    }

    /** Makes a registered component as a child of parent (the root when null) and sets its props. */
    public WXComponent createComponent(String type, WXVContainer parent, Map<String, Object> props) throws Exception {
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component " + type);
        }
        if (parent == null) {
            parent = mRoot;
        }
        WXComponent component = componentClass.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                .newInstance(this, new WXDomObject(type, String.valueOf(mNextRef++)), parent);
        component.createView();
        if (parent != null) {
            parent.addChild(component);
        }
        if (props != null) {
            component.updateProperties(props);
        }
        component.finishLayout();
        return component;
    }

    public void destroy() {
        if (mRoot != null) {
            mRoot.destroy();
        }
        mModules.clear();
    }

    public void onActivityCreate() {
        for (WXModule module : mModules.values()) {
            module.onActivityCreate();
        }
        if (mRoot != null) {
            mRoot.onActivityCreate();
        }
    }

    public void onActivityStart() {
        for (WXModule module : mModules.values()) {
            module.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXModule module : mModules.values()) {
            module.onActivityResume();
        }
        if (mRoot != null) {
            mRoot.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : mModules.values()) {
            module.onActivityPause();
        }
        if (mRoot != null) {
            mRoot.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule module : mModules.values()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
        if (mRoot != null) {
            mRoot.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : mModules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (mRoot != null) {
            mRoot.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
