/*
 * Cordova plugin that bridges push features to JavaScript. Each execute call dispatches on the
 * action name to UmengObserver for the token, tags and aliases, to BadgeUtils, or to MediaUtil,
 * and answers through the given callback. Push messages arrive as broadcasts on
 * INTENTFILTER_PLUGIN, are parsed to JSON by the inner receiver and are streamed to the callback
 * saved by addPushListener. The plugin tells the application side whether the page is active by
 * broadcasting an isActive flag on INTENTFILTER_APPLICATION: true on addPushListener and false on
 * onDestroy.
 */
package com.lorsabex.hcmobile.plugins.umeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Umeng extends CordovaPlugin {

    //接收消息 的广播
    private MyBroadcastReceiver receiver = null;

    private CallbackContext mCallbackContext; //用于接收消息的回调函数 在收到推送消息之后的回调
    /**
     * Guards the one-time UmengObserver init, so it runs on this instance's first execute call
     * whatever the action.
     */
    private boolean isInitialized = false;
    @Override
    public boolean execute( String action, JSONArray args, CallbackContext callbackContext ) throws JSONException {
        //第一次的时候触发
        if (isInitialized == false){
            UmengObserver.getInstance().init(); //初始化
            isInitialized = true;
        }



        //添加消息监听器
        if( action.equals( "addPushListener" ) ){

            // Each call replaces the stored callback, so only the most recent listener receives
            // messages, while the receiver itself is registered only once.
            mCallbackContext = callbackContext;

            if( receiver == null ){
                receiver = new MyBroadcastReceiver();
                // From API 33 the not-exported flag is passed, so broadcasts from other apps are
                // not delivered to this receiver.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ){
                    cordova.getActivity().registerReceiver( receiver, new IntentFilter( UmengObserver.INTENTFILTER_PLUGIN  ), Context.RECEIVER_NOT_EXPORTED );
                } else {
                    cordova.getActivity().registerReceiver( receiver, new IntentFilter( UmengObserver.INTENTFILTER_PLUGIN  ) );
                }
            }

            //发送广播
            Intent intent = new Intent( UmengObserver.INTENTFILTER_APPLICATION  );
            // Marks the page as active for the application-side receiver; onDestroy later sends
            // the matching false.
            intent.putExtra( "isActive",true );
            cordova.getActivity().sendBroadcast( intent );
            // No result is sent here, because the stored callback is answered later by
            // MyBroadcastReceiver with kept results.
            return true;
        }
        //获取设备 Token
        else if( action.equals( "getDeviceToken" ) ){
            // The token arrives asynchronously: execute returns true at once, and the observer
            // later answers with the token or with an ERROR that carries the exception message.
            UmengObserver.getInstance().askToken().subscribe( new SingleObserver<String>() {
                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( String s ) {
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK, s );
                    callbackContext.sendPluginResult( pluginResult );
                }

                @Override
                public void onError( Throwable e ) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.ERROR, "无法获取 Token " + e.getMessage() );
                    callbackContext.sendPluginResult( pluginResult );
                }
            } );
            return true;
        }
        //增加标签
        else if( action.equals( "addTags" ) ){
            // Tag and alias actions pass the raw args array to UmengObserver and map success to OK
            // and failure to ERROR with the exception message; addTags and deleteTags send OK
            // without the returned string.
            UmengObserver.getInstance().addTags( args ).subscribe( new SingleObserver<String>() {
                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( String s ) {
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK );
                    callbackContext.sendPluginResult( pluginResult );
                }

                @Override
                public void onError( Throwable e ) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.ERROR, e.getMessage().toString() );
                    callbackContext.sendPluginResult( pluginResult );
                }
            } );
            return true;
        }
        //删除标签
        else if( action.equals( "deleteTags" ) ){
            UmengObserver.getInstance().deleteTags( args ).subscribe( new SingleObserver<String>() {
                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( String s ) {
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK );
                    callbackContext.sendPluginResult( pluginResult );
                }

                @Override
                public void onError( Throwable e ) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.ERROR, e.getMessage().toString() );
                    callbackContext.sendPluginResult( pluginResult );
                }
            } );
            return true;
        }
        //获取标签
        else if( action.equals( "getTags" ) ){
            UmengObserver.getInstance().getTags().subscribe( new SingleObserver<JSONArray>() {

                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( JSONArray jsonArray ) {
                    // The tag list is returned as the JSONArray payload of the OK result.
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK, jsonArray );
                    callbackContext.sendPluginResult( pluginResult );
                }

                @Override
                public void onError( Throwable e ) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.ERROR, e.getMessage().toString() );
                    callbackContext.sendPluginResult( pluginResult );
                }
            } );

            return true;
        }
        //增加别名
        else if( action.equals( "addAlias" ) ){
            UmengObserver.getInstance().addAlias( args ).subscribe( new SingleObserver<String>() {
                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( String s ) {
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK, s );
                    callbackContext.sendPluginResult( pluginResult );
                }

                @Override
                public void onError( Throwable e ) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.ERROR, e.getMessage().toString() );
                    callbackContext.sendPluginResult( pluginResult );
                }
            } );

            return true;
        }
        //设置别名
        else if( action.equals( "setAlias" ) ){
            UmengObserver.getInstance().setAlias( args ).subscribe( new SingleObserver<String>() {
                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( String s ) {
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK, s );
                    callbackContext.sendPluginResult( pluginResult );
                }

                @Override
                public void onError( Throwable e ) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.ERROR, e.getMessage().toString() );
                    callbackContext.sendPluginResult( pluginResult );
                }
            } );

            return true;
        }
        //删除别名
        else if( action.equals( "deleteAlias" ) ){
            UmengObserver.getInstance().deleteAlias( args ).subscribe( new SingleObserver<String>() {
                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( String s ) {
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK, s );
                    callbackContext.sendPluginResult( pluginResult );
                }

                @Override
                public void onError( Throwable e ) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.ERROR, e.getMessage().toString() );
                    callbackContext.sendPluginResult( pluginResult );
                }
            } );

            return true;
        }
        //标记未读
        else if( action.equals( "markUnreadEdit" ) ){
            // With empty args, execute returns false and Cordova reports an invalid action. A
            // non-integer first argument or a BadgeUtils failure sends an error and returns early,
            // so the shared success below is not sent as well.
            if( args.length() > 0 ){
                try {
                    BadgeUtils.setCount( args.getInt( 0 ), cordova.getActivity() );   //设置角标
                } catch ( Exception e ) {
                    callbackContext.error( e.getMessage() );
                    return true;
                }
            } else {
                return false;
            }

        }
        //清除标记
        else if( action.equals( "setBadgeClear" ) ){
            BadgeUtils.setCount( 0, cordova.getActivity() );   //关闭角标
        }
        //关闭手机铃声
        else if( action.equals( "stopRing" ) ){
            MediaUtil.stopRing();   //关闭铃声
        }
        //关闭手机震动
        else if( action.equals( "closeBeer" ) ){
            MediaUtil.closeBeer();   //关闭震动
        }
        else {
            // Unknown actions return false without touching the callback.
            return false;
        }
        // Reached only by markUnreadEdit with a valid count and by setBadgeClear, stopRing and
        // closeBeer; every other branch has already returned.
        callbackContext.success();
        return true;
    }


    @Override
    public void onResume( boolean multitasking ) {
        super.onResume( multitasking );
        // Returning the page to the foreground silences the looping ring and the repeating
        // vibration started by MediaUtil.playRing and playBeer.
        MediaUtil.stopRing(); //关闭铃声
        MediaUtil.closeBeer(); //关闭震动
    }

    /**
     * 页面销毁时通知应用不再活跃，并注销消息广播接收器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //发送广播
        Intent intent = new Intent( UmengObserver.INTENTFILTER_APPLICATION );
        intent.putExtra( "isActive", false );
        cordova.getActivity().sendBroadcast( intent );

        // Resetting to null lets a later addPushListener register a fresh receiver.
        if( receiver != null ){
            cordova.getActivity().unregisterReceiver( receiver );
            receiver = null;
        }
    }
    /**
     * 用于接收消息的广播
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            // The broadcast carries the push message as a JSON string under the UMessage extra.
            String message = intent.getStringExtra( "UMessage" );

            JSONObject jb = null;
            try {
                jb = new JSONObject( message );
                // A message that arrives before addPushListener has set a callback is parsed and
                // then dropped.
                if( mCallbackContext != null ){
                    PluginResult pluginResult = new PluginResult( PluginResult.Status.OK, jb );
                    // Keeping the callback lets the same JavaScript callback receive every later
                    // message, instead of being closed after the first.
                    pluginResult.setKeepCallback( true );
                    mCallbackContext.sendPluginResult( pluginResult );
                }
            } catch ( JSONException e ) {
                // Malformed JSON is logged and the message is not forwarded.
                e.printStackTrace();
            }
        }
    }


}
