/*
 * Shared values for the WeChat integration. The OAuth and user-info endpoints end in "?" so
 * callers can append query parameters directly. It also holds the shared-preferences file name,
 * the token keys, the integer request codes, and the app credentials.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

public class Constants {
    public static final int PAY_START = 31;
    public static final String ACCESS_TOKEN = "access_token";
    public static final String CODE = "code";
    public static final String OPNEID = "openid";
    public static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    public static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
    public static final String AUTH_URL = "https://api.weixin.qq.com/sns/auth?";
    public static final String USERINFO_URL = "https://api.weixin.qq.com/sns/userinfo?";
    public static final String SharedPreferencesName = "WeChat_Auth";
    public static final String UNIFIDEORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    public static final int WechatSession  = 200;
    /**
     * Both are derived from WechatSession: TimeLine is 201 and Favorite is 202.
     */
    public static final int WechatTimeLine = WechatSession + 1;
    public static final int WechatFavorite = WechatSession + 2;
    /**
     * APPID and APPSECRET are not final, so they can be set at runtime. WXLoginActivity reads
     * APPID when it creates the API object.
     */
    public static String APPID = "YOUR_WECHAT_APP_ID";
    public static String APPSECRET = "";
    /**
     * getCode sends only SCOPE[0] as the scope.
     */
    public static String[] SCOPE = {"snsapi_userinfo", "snsapi_base", "/sns/auth", "/sns/oauth2/refresh_token"};
    public static final int GET_AUTH = 10;
    public static final int SHARE_TEXT = 20;
    public static final int SHARE_IMG = 21;
    public static final int SHARE_MUSIC = 22;
    public static final int SHARE_VIDEO = 23;
    public static final int SHARE_WEBPAGE = 24;
    public static final int THUMB_SIZE = 50;
    public static final int PAY_UNIFIDEORDER = 30;
}
