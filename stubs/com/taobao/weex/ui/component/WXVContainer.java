// Stand-in for Weex's com.taobao.weex.ui.component.WXVContainer: a component with children whose
// host views go into its own; activity hooks are handed down to the children.
package com.taobao.weex.ui.component;

import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    private final List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }

    /** Adds a made child and its host view, as Weex does when the page nests one. */
    public void addChild(WXComponent child) {
        mChildren.add(child);
        if (child.getHostView() != null) {
            addSubView(child.getHostView(), mChildren.size() - 1);
        }
    }

    public void addSubView(View child, int index) {
        if (getHostView() == null || child == null) {
            return;
        }
        getHostView().addView(child, Math.min(index, getHostView().getChildCount()));
    }

    @Override
    public void destroy() {
        for (WXComponent child : mChildren) {
            child.destroy();
        }
        super.destroy();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        for (WXComponent child : mChildren) {
            child.onActivityCreate();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        for (WXComponent child : mChildren) {
            child.onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        for (WXComponent child : mChildren) {
            child.onActivityPause();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        for (WXComponent child : mChildren) {
            child.onActivityDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (WXComponent child : mChildren) {
            child.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
