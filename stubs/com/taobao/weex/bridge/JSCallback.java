// Stand-in for Weex's com.taobao.weex.bridge.JSCallback: the page function a module answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
