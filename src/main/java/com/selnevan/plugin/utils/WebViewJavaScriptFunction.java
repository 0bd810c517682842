/*
 * Single-method callback that hands the implementer a string tag when invoked.
 */
package com.selnevan.plugin.utils;

public interface WebViewJavaScriptFunction {
	void onJsFunctionCalled(String tag);
}
