/*
 * Acts as the entry point for the WeChat SDK and also as a launcher for shares. On creation, and
 * on each redelivered intent, the intent is passed to the SDK, which calls back onReq or onResp.
 * On creation an int extra "params" also picks a share method, which reads a SerializableMap extra
 * "map" and sends the message to WeChat. Share, login and token results go back to the JavaScript
 * side through the static WeChat.mCallbackContext. A successful login response starts an HTTP
 * exchange of the code for tokens, and the refresh token is stored in shared preferences. The
 * static api must be set in onCreate before any other method uses it.
 */
package com.selnevan.boxassistand.wxapi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lorsabex.hcmobile.plugins.wxapi.Constants;
import com.lorsabex.hcmobile.plugins.wxapi.OKHttp;
import com.lorsabex.hcmobile.plugins.wxapi.PubAction;
import com.lorsabex.hcmobile.plugins.wxapi.SerializableMap;
import com.lorsabex.hcmobile.plugins.wxapi.WeChat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 处理WECHAT打开APP请求
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Static and replaced on every onCreate. onNewIntent, the share methods and the version checks
	 * all read it, so they assume onCreate has run at least once.
	 */
	private static IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, Constants.APPID);

		// Without WeChat the activity toasts and closes before touching the intent, so neither the
		// SDK callbacks nor any share runs.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您手机尚未安装微信，请安装后再操作", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent it = getIntent();
		// Exceptions from handleIntent are only printed, so an intent that was not produced by
		// WeChat still reaches the share dispatch below.
		try {
			api.handleIntent(it, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//适用于通过其他应用启动该activity
		int params = it.getIntExtra("params", 0 );
		// A missing "params" extra reads as 0. PAY_UNIFIDEORDER and unmatched codes start nothing,
		// and each share case casts the "map" extra to SerializableMap.
		switch (params) {
		case Constants.SHARE_TEXT:
			shareText((SerializableMap) it.getSerializableExtra("map"));
			break;
		case Constants.SHARE_IMG:
			shareImage((SerializableMap) it.getSerializableExtra("map"));
			break;
		case Constants.SHARE_MUSIC:
			shareMusic((SerializableMap) it.getSerializableExtra("map"));
			break;
		case Constants.SHARE_VIDEO:
			shareVideo((SerializableMap) it.getSerializableExtra("map"));
			break;
		case Constants.SHARE_WEBPAGE:
			shareWebPage((SerializableMap) it.getSerializableExtra("map"));
			break;
		case Constants.PAY_UNIFIDEORDER:
			break;
		default:
			break;
		}
		// The activity closes after the dispatch whether or not a share was started. Any later
		// outcome arrives through onResp.
		finish();
	}

	/**
	 * 处理微信发出的向第三方应用请求app 在微信客户端中的操作步骤1 ：从微信发起授权请求。微信自动跳转到第三方app
	 *
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent rather than the one the activity was
		// created with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("----", "进入监听");
		// Every request type, including messages sent from WeChat, is logged and otherwise
		// ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		default:
			break;
		}

	}

	/**
	 * 第三方应 用发送到微 信的请求 处理后的 响应结果 ，会回 调到该方 法
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.e("----", "进入监听ppppp," + resp.getType() + "," + resp.errCode
				+ "," + resp.errStr + "," + resp.openId + "," + resp.transaction);
		// Login responses and share responses both answer the plugin callback and close the
		// activity. Any other response type falls to default, which neither answers nor finishes.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
		
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

				String code = ((SendAuth.Resp) resp).code;

				// On success no plugin result is sent here. The answer comes later from the
				// asynchronous token request, after this activity has already finished.
				getAccessToken(code);
				
			} else {
				WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,resp.errStr) );
			}
			finish();
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				WeChat.mCallbackContext.success("分享成功！");
			} else {
				WeChat.mCallbackContext.error("分享出错！errCode=" + resp.errCode);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取OpenId accessToken
	 *
	 * @param code
	 */
	public void getAccessToken(String code) {

		// The app id, secret and login code are put into the query string by plain concatenation.
		// The response is handled in the Callback, where the activity is used only to open shared
		// preferences.
		OKHttp.get(
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ Constants.APPID + "&secret=" + Constants.APPSECRET
						+ "&code=" + code + "&grant_type=authorization_code",
				new Callback() {

					@Override
					public void onFailure( Call call, IOException e) {

						// A network failure is reported as an error carrying the exception
						// message.
						WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,e.getMessage().toString()) );
					}

					@Override
					public void onResponse( Call call, Response response)
							throws IOException {

						byte[] data;
						// Only a non-empty body is parsed. An empty body falls through without
						// sending a plugin result.
						if ((data = response.body().bytes()) != null
								&& data.length > 0) {

							String json = new String(data);
							try {
								JSONObject jsonObject = new JSONObject(json);
								// A reply without "errcode" counts as success. Its refresh_token
								// is saved under "refresh_token" in the private "WeChat_Auth"
								// preferences, which are also kept in the static
								// PubAction.preferences, and is then passed to
								// PubAction.refreshToken. A reply that has "errcode" is returned
								// whole as the error payload.
								if (!jsonObject.has("errcode")) {
									// 更新后的数据
									PubAction.preferences = getSharedPreferences(
											"WeChat_Auth",
											Context.MODE_PRIVATE);
									PubAction.preferences
											.edit()
											.putString(
													"refresh_token",
													jsonObject
															.getString("refresh_token"))
											.apply();
									PubAction.refreshToken(jsonObject
											.getString("refresh_token"));
								} else {
									// 认证失败
									WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,jsonObject) );
									
								}
							} catch (JSONException e) {
								e.printStackTrace();

								// This also catches a success reply that lacks refresh_token,
								// because getString throws JSONException for a missing key.
								WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,e.getMessage().toString()) );

							}
						}

					}
				});
	}

	/**
	 * 分享文本
	 *
	 * @param map
	 */
	private void shareText(SerializableMap map) {
		// Every share method expects the map to hold an Integer under "scene". A timeline scene is
		// refused when WeChat is too old; that path returns without finishing here, but onCreate
		// still finishes afterwards.
		Map<String, Object> params = map.getMap();
		int mScene = (Integer) params.get("scene");
		if (mScene == SendMessageToWX.Req.WXSceneTimeline) {
			if (!isSupportedTimeLine()) {
				WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,"不支持分享到朋友圈") );
				return;
			}
		}
		String text = (String) params.get("text");


		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The same text serves as both the text object and the message description.
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = mScene;

		api.sendReq(req);
		finish();
	}

	/**
	 * 分享图片
	 *
	 * @param map
	 */
	private void shareImage(SerializableMap map) {
		Map<String, Object> params = map.getMap();
		int mScene = (Integer) params.get("scene");
		if (mScene == SendMessageToWX.Req.WXSceneTimeline) {
			if (!isSupportedTimeLine()) {
				WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,"不支持分享到朋友圈") );
				return;
			}
		}
		try {
			String shareImage = "";
			// The content-URI path is used only when WeChat passes the fixed version threshold and
			// Android is 7.0 or newer. Otherwise the raw path from "shareImage" is handed to
			// WeChat as it is.
			if (checkVersionValid() && checkAndroidNotBelowN()) {
				File file = new File((String) params.get("shareImage"));
				shareImage = getFileUri(file);
			} else {
				shareImage = (String) params.get("shareImage");
			}

			byte[] thumb = (byte[]) params.get("thumbImage");

			WXMediaMessage msg = new WXMediaMessage();
			WXImageObject imageObj = new WXImageObject();// 分享图片
			// getFileUri returns null when the file does not exist, and that case is reported here
			// as an empty image address.
			if (null != shareImage) {
				imageObj.setImagePath(shareImage);
				msg.mediaObject = imageObj;
				// The raw bytes under "thumbImage" pass through PubAction.getThumbData before they
				// become the thumbnail.
				msg.thumbData = PubAction.getThumbData(thumb);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = mScene;

				api.sendReq(req);
				finish();
			} else {
				WeChat.mCallbackContext.error("图片地址不可为空");
			}
		} catch (Exception e) {
			WeChat.mCallbackContext.error("分享出错！" + e);
		}

	}

	/**
	 * 分享音乐
	 *
	 * @param map
	 */
	private void shareMusic(SerializableMap map) {
		Map<String, Object> params = map.getMap();
		int mScene = (Integer) params.get("scene");
		if (mScene == SendMessageToWX.Req.WXSceneTimeline) {
			if (!isSupportedTimeLine()) {
				WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,"不支持分享到朋友圈") );
				return;
			}
		}
		// Any key the map lacks leaves the matching field null.
		String musicUrl = (String) params.get("musicUrl");
		String musicDataUrl = (String) params.get("musicDataUrl");
		String musicLowBandDataUrl = (String) params.get("musicLowBandDataUrl");
		String musicLowBandUrl = (String) params.get("musicLowBandUrl");
		String title = (String) params.get("title");
		String description = (String) params.get("description");
		byte[] thumb = (byte[]) params.get("thumbImage");

		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;
		music.musicDataUrl = musicDataUrl;
		music.musicLowBandDataUrl = musicLowBandDataUrl;
		music.musicLowBandUrl = musicLowBandUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = description;
		msg.thumbData = PubAction.getThumbData(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		req.scene = mScene;

		api.sendReq(req);
		finish();
	}

	/**
	 * 分享视频
	 *
	 * @param map
	 */
	private void shareVideo(SerializableMap map) {
		Map<String, Object> params = map.getMap();
		int mScene = (Integer) params.get("scene");
		if (mScene == SendMessageToWX.Req.WXSceneTimeline) {
			if (!isSupportedTimeLine()) {
				WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,"不支持分享到朋友圈") );
				return;
			}
		}
		String shareVideo = (String) params.get("videoUrl");
		// The low-band video address is read from the key spelled "videLowBandUrl", so callers
		// must use that exact spelling.
		String shareVideoTime = (String) params.get("videLowBandUrl");
		String title = (String) params.get("title");
		String description = (String) params.get("description");

		byte[] thumb = (byte[]) params.get("thumbImage");

		WXVideoObject video = new WXVideoObject();
		video.videoUrl = shareVideo;
		video.videoLowBandUrl = shareVideoTime;

		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = title;
		msg.description = description;
		msg.thumbData = PubAction.getThumbData(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = mScene;

		api.sendReq(req);
		finish();
	}

	/**
	 * 分享网页
	 *
	 * @param map
	 */
	private void shareWebPage(SerializableMap map) {
		Map<String, Object> params = map.getMap();
		int mScene = (Integer) params.get("scene");
		if (mScene == SendMessageToWX.Req.WXSceneTimeline) {
			if (!isSupportedTimeLine()) {
				WeChat.mCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR,"不支持分享到朋友圈") );
				return;
			}
		}
		// The page is sent as a link card built from the URL, title, description and thumbnail.
		String url = (String) params.get("webpageUrl");
		String title = (String) params.get("title");
		String description = (String) params.get("description");
		byte[] thumb = (byte[]) params.get("thumbImage");

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = PubAction.getThumbData(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = mScene;

		api.sendReq(req);
		finish();
	}

	/**
	 * The tag is the type plus the current time in milliseconds. For example, type "img" at time
	 * 42 gives "img42", and a null type gives "42". Two calls with the same type in the same
	 * millisecond produce equal tags.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private boolean isSupportedTimeLine() {
		// Compares the API level reported by the installed WeChat with the SDK's minimum level for
		// timeline sharing.
		int wxSdkVersion = api.getWXAppSupportAPI();
		return wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT;
	}

	public boolean checkVersionValid() {
		// 判断当前版本是否支持
		int wxSdkVersion = api.getWXAppSupportAPI();
		// True only when WeChat reports an API level at or above this fixed threshold. shareImage
		// uses the result together with checkAndroidNotBelowN.
		if (wxSdkVersion >= 654314752) {
			return true;
		} else {
			return false;
		}
	}

	public boolean checkAndroidNotBelowN() {
		// True on Android 7.0 (API 24) and newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return true;
		}
		return false;
	}

	public String getFileUri(File file) {
		String shareImage;
		if (null != file && file.exists()) {
			int pid = android.os.Process.myPid();
			String processName = "";
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Finds the name of the current process by matching its pid. If no entry matches, the
			// name stays "" and the authority becomes ".provider".
			for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
				if (process.pid == pid) {
					processName = process.processName;
				}
			}
			// In the default process the name equals the package name, so the authority is
			// "<package>.provider". It must match a FileProvider declared in the manifest, or
			// getUriForFile throws.
			Uri fileUri = FileProvider.getUriForFile(this, processName + ".provider", file);
			//将文件的读取权限授予微信
			grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareImage = fileUri.toString();
		} else {
			shareImage = null;
		}
		return shareImage;
	}
}
