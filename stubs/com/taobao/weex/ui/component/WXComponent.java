// Stand-in for Weex's com.taobao.weex.ui.component.WXComponent: holds its instance, node, parent and
// host view; props go to setProperty, else to the @WXComponentProp setter of that name.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObj;
    private final WXVContainer mParent;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
        mDomObj = dom;
        mParent = parent;
    }

    protected abstract T initComponentHostView(Context context);

    /** Makes the host view, as Weex does before adding the component to its parent. */
    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mDomObj == null ? null : mDomObj.getRef();
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    /** Sets each prop: setProperty first, the annotated setter when it did not take it. */
    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            if (setProperty(entry.getKey(), entry.getValue())) {
                continue;
            }
            for (Method method : getClass().getMethods()) {
                WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(entry.getKey()) && method.getParameterTypes().length == 1) {
                    try {
                        method.invoke(this, convert(entry.getValue(), method.getParameterTypes()[0]));
                    } catch (Exception e) {
                        throw new RuntimeException("prop " + entry.getKey(), e);
                    }
                    break;
                }
            }
        }
    }

    /** A page value as the parameter type wants it (Weex hands props and args over as JSON values). */
    public static Object convert(Object value, Class<?> type) {
        if (value == org.json.JSONObject.NULL) {
            value = null;
        }
        if (type == String.class) {
            return value == null ? null : value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return value == null ? (type == int.class ? 0 : null) : (value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString()));
        }
        if (type == float.class || type == Float.class) {
            return value == null ? (type == float.class ? 0f : null) : (value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString()));
        }
        if (type == double.class || type == Double.class) {
            return value == null ? (type == double.class ? 0d : null) : (value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString()));
        }
        if (type == boolean.class || type == Boolean.class) {
            return value == null ? (type == boolean.class ? false : null) : (value instanceof Boolean ? value : Boolean.parseBoolean(value.toString()));
        }
        return value;
    }

    protected boolean setProperty(String key, Object param) {
        return false;
    }

    protected void onFinishLayout() {
    }

    /** Called by the instance once the component is laid out. */
    public void finishLayout() {
        onFinishLayout();
    }

    /**
     * Empty here, whereas Weex's destroy also tears down the component's host view.
     */
    public void destroy() {
    }

    public void removeVirtualComponent() {
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
