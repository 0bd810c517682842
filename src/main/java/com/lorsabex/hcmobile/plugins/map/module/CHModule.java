/*
 * Empty Weex module that adds nothing to what WXModule provides.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import com.taobao.weex.common.WXModule;

public class CHModule extends WXModule {
}
