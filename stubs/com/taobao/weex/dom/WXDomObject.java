// Stand-in for Weex's com.taobao.weex.dom.WXDomObject: the node a component is made from (type and ref).
package com.taobao.weex.dom;

public class WXDomObject {
    private final String type;
    private final String ref;

    public WXDomObject(String type, String ref) {
        this.type = type;
        this.ref = ref;
    }

    public String getType() {
        return type;
    }

    public String getRef() {
        return ref;
    }
}
