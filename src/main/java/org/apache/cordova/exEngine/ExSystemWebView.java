/*
 * Interface for a web view that exposes its Cordova web view, page title and URL, URL loading, and
 * a parent view group.
 */
package org.apache.cordova.exEngine;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

public interface ExSystemWebView
{
	public CordovaWebView getCordovaWebView();
	
	public String getTitle();
	
	public String getUrl();
	
	public void loadUrl(String url);
	
    public ViewGroup getParentGroup();

}
