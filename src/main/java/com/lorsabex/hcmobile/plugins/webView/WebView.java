/*
 * A Cordova plugin that lets page script control the web view hosting it. execute maps each action
 * name to a method that clears caches, cookies or storage, loads a page, steps back through
 * history, reloads, turns caching off for a period, or closes the page. Work that touches the web
 * view is posted to the UI thread with runOnUiThread. load and the delayed cache restore run on
 * the handler returned by HcmobileApp.getHandle(). An unknown action name does nothing and still
 * returns true, so Cordova treats it as handled.
 */
package com.lorsabex.hcmobile.plugins.webView;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Const;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebView extends CordovaPlugin {
	/**
	 * 共享数据的名称
	 */
	public static String SHARE_NAME_FOR_PLATFORM = "lorsabex_hcmobile_android_for_platform";
	
	@Override
	public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
		if(action.equals("clearCache")){
			clearCache(args);
			if(callbackContext != null){
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
			}
		}else if(action.equals("load")){
			// load goes through the app handler rather than running inline, so its optional wait
			// blocks that handler's thread and not the thread that called execute.
			HcmobileApp.getHandle().post(new Runnable() {
				@Override
				public void run() {
					try {
						// A missing first argument throws JSONException here; it is caught below
						// and only printed, so the page never hears about it.
						load(args.getString(0), args.optJSONObject(1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else if(action.equals("clearHistory")){
			clearHistory();
		}else if(action.equals("back")){
			back();
		}else if(action.equals("reload")){
			reload();
		}else if ("closeCache".equals(action)){
			closeCache(args, callbackContext);
		}else if (action.equals("close")){
			close();
		}
		
		// Callers only get a result from clearCache and closeCache.
		return true;
	}

	/**
	 * 清除缓存
	 * @param args
	 */
	public void clearCache(final JSONArray args) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no argument only the cache is cleared, as if flag 1 were passed.
				if( args == null || args.length() == 0 ){
					webView.clearCache();
					return;
				}
				try {
					// flag is a bit mask: 1 clears the cache, 2 clears cookies, 8 deletes
					// WebStorage data. For example, 10 = 8 + 2 clears cookies and storage but
					// keeps the cache.
					int flag = args.getInt(0);
					if((flag & 1) == 1){
						webView.clearCache();
					}
					if((flag & 2) == 2){
						ICordovaCookieManager cookieManager = webView.getCookieManager();
						if(cookieManager != null){
							cookieManager.clearCookies();
						}
					}
					if((flag & 8) == 8){
						WebStorage.getInstance().deleteAllData();
					}
				} catch (Exception e) {
					// A first argument that is not an int lands here, and the code falls back to a
					// plain cache clear.
					e.printStackTrace();
					webView.clearCache();
				}
			}
		});
	}
	
	/**
	 * 加载
	 * @param url
	 * @param options
	 * @throws JSONException 
	 */
	public void load(String url, JSONObject options) throws JSONException {
		boolean openExternal = false;
		boolean clearHistory = false;
		
		// Option keys other than the three known ones are handed to showWebPage as extra params.
		// Only values whose class is exactly String, Boolean or Integer are kept, so doubles,
		// arrays, nested objects and JSONObject.NULL are dropped.
		HashMap<String, Object> params = new HashMap<String, Object>();
		int wait = 0;
		if(options != null){
			JSONArray names = options.names();
			
			// names() is null for an empty options object
			for(int i=0; names != null && i<names.length(); i++){
				String key  = names.getString(i);
				// "wait" matches case-sensitively, while the other two keys ignore case. getInt
				// and getBoolean throw on a wrong type, which ends load before anything is shown.
				if(key.equals("wait")){
					wait = options.getInt(key);
				}else if(key.equalsIgnoreCase("openexternal")){
					openExternal = options.getBoolean(key);
				}else if(key.equalsIgnoreCase("clearhistory")){
					clearHistory = options.getBoolean(key);
				}else{
					Object obj = options.get(key);
					if(obj.getClass().equals(String.class)){
						params.put(key, (String)obj);
					}else if(obj.getClass().equals(Boolean.class)){
						params.put(key, (Boolean)obj);
					}else if(obj.getClass().equals(Integer.class)){
						params.put(key, (Integer)obj);
					}
				}
			}
		}
		
		// wait is in milliseconds. Object.wait holds this plugin's monitor and blocks the current
		// thread for up to that long before the URL is checked.
		if(wait > 0){
			try {
				synchronized (this) {
					this.wait(wait);
				} 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The empty-URL check comes after the wait, so a bad URL still costs the full delay before
		// the toast appears.
		if(TextUtils.isEmpty(url)){
			Toast.makeText(cordova.getActivity(), "地址无效", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(url.startsWith("http") || url.startsWith("file:///")){
		}else{
			SharedPreferences sharedPreferences = cordova.getActivity().getSharedPreferences(SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE);
			String www = sharedPreferences.getString("lorsabex_hcmobile_www_path", "");
			if(TextUtils.isEmpty(www)){
				if(url.startsWith("/")){
					url =  "file:///android_asset/www" + url;
				}else{
					url =  "file:///android_asset/www/" + url;
				}
			}else{
				if(url.startsWith("/")){
					url =  www + url;
				}else{
					url =  www + "/" + url;
				}
			}
		}
		

		webView.showWebPage(url, openExternal, clearHistory, params);
	}

	/**
	 * 清楚历史记录
	 */
	public void clearHistory() {
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				webView.clearHistory();
			}
		});
	}
	
	/**
	 * 返回
	 */
	public void back() {
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (webView.canGoBack()) {
					// The failing URL is only known when the hosting activity is MainActivity;
					// otherwise only Const.errorUrls filters the history entries.
					String faliUrl = cordova.getActivity() instanceof MainActivity ? ((MainActivity) cordova.getActivity()).getFailingUrl() : null;
					// 获取历史记录列表
					WebBackForwardList history = ((android.webkit.WebView) webView.getView()).copyBackForwardList();
					// 判断当前页之前的history，其index是否在无效集合中
					for (int i=history.getCurrentIndex()-1; i>=0; i--) {
						// The scan starts at the entry just before the current one and moves
						// toward the oldest, so the nearest usable page wins. Entries with a null
						// URL are skipped.
						String url = history.getItemAtIndex(i).getUrl();
						if(url == null)
							continue;
						
						if(url.equals(faliUrl) || Const.errorUrls.contains(url)){
							continue;
						}
						// Negative offset from the current entry; for example with the current index
						// 4 and i = 2 this gives -2.
						int idx = i-history.getCurrentIndex();
						((android.webkit.WebView) webView.getView()).goBackOrForward(idx);
						// Returning here keeps close() from running once a usable entry has been
						// found.
						return;
					}
				}
                // Reached when the view cannot go back, or when every earlier entry is null, the
                // failing URL or an error URL.
                close();
			}
		});
	}

    /**
     * 关闭该界面
     */
    private void close(){
        // Posts an "exit" message with no data through the plugin manager, for whichever listener
        // handles it.
        webView.getPluginManager().postMessage("exit", null);
    }
	
	/**
	 * 重新加载
	 */
	public void reload() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A failure here, such as getView() not being an android.webkit.WebView, is
                    // only logged.
                    String originUrl = webView.getUrl();//原始地址
                    ((android.webkit.WebView) webView.getView()).reload();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
	}
	
	
	/**
	 * args[0] turns caching off (true) or on (false), and args[1] gives the period in hours as a
	 * double. For example, 0.5 becomes 1,800,000 ms. When forbid is false the default mode is set
	 * right away and no timer is started.
	 */
	public void closeCache(JSONArray args, CallbackContext callbackContext){
		try {
			final boolean forbid = args.getBoolean(0);
			// args[1] is read even when forbid is false, so a missing second argument throws
			// before the cache mode is changed at all.
			final long time = (long)(args.getDouble(1) * 60 * 60 * 1000);
			// The web view skips its cache while forbidden, and uses it again once the time is over.
			final WebSettings settings = ((android.webkit.WebView) webView.getView()).getSettings();
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					settings.setCacheMode(forbid ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
				}
			});
			if (forbid) {
				// The restore runs on the app handler once the time is up. Earlier timers are not
				// cancelled, so a timer from a previous call can restore the default before a
				// later period has ended.
				HcmobileApp.getHandle().postDelayed(new Runnable() {
					public void run() {
						settings.setCacheMode(WebSettings.LOAD_DEFAULT);
					}
				}, time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// OK is sent even when reading the arguments failed and nothing was changed.
		if(callbackContext != null){
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
		}
		
	}
	
}
