/*
 * Static helpers for push alerts: a one-shot notification sound and a short vibration, plus a
 * looping ring and a repeating vibration that stay on until stopped. The looping forms keep their
 * MediaPlayer and Vibrator in static fields, so stopRing and closeBeer need no context and stop
 * the same instances. playRing calls stopRing first, so only one looping ring plays at a time.
 * playRingOnce, playBeerOnce and playRing print failures instead of throwing them.
 */
package com.lorsabex.hcmobile.plugins.umeng;

import android.Manifest;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

public class MediaUtil {
    /**
     * Holds the looping player from playRing; it is null before the first playRing and after
     * stopRing has stopped it.
     */
    public static MediaPlayer mMediaPlayer;
    /**
     * Set by playBeer so that closeBeer can later cancel the same repeating vibration.
     */
    public static Vibrator vibrator;
    /**
     * 普通情况播放铃声一次
     */
    public static void playRingOnce( Context context ){
        try                     {
            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );//使用默认铃声
            // The player is released once the ring has played.
            MediaPlayer mp = new MediaPlayer();
            mp.setOnCompletionListener( MediaPlayer::release );
            mp.setDataSource( context, defaultRingtoneUri );
            // Routed on the ring stream, so the device's ring volume applies to the sound.
            mp.setAudioStreamType( AudioManager.STREAM_RING );
            System.out.println( "-----------------------------string" );
            // prepare is synchronous and blocks until the data source is ready to play.
            mp.prepare();
            mp.start();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * 有手机震动的时候震动半秒
     */
    public static void playBeerOnce( final Context context ){
        try {
            // onSuccess vibrates for 500 ms whatever boolean the permission request emits, and
            // onError does nothing.
            Util.askPermission(context,new String[]{Manifest.permission.VIBRATE},"需要震动权限").subscribe( new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe( Disposable d ) {

                }

                @Override
                public void onSuccess( Boolean aBoolean ) {
                    System.out.println( "-------------------------------------" );
                    Vibrator vibrator = null;
                    try {
                        vibrator = (Vibrator)context.getSystemService( Context.VIBRATOR_SERVICE );
                        vibrator.vibrate( 500 );
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError( Throwable e ) {

                }
            } );

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * 在收到消息的时候播放铃声
     */
    public static void playRing( Context context ){
        stopRing(); //停止原先的铃声

        try {
            // MediaPlayer.create loads the bundled umengpush raw resource; a failing prepare below
            // is only logged, and looping playback is still started.
            mMediaPlayer = MediaPlayer.create(context,R.raw.umengpush );
            try {
                mMediaPlayer.prepare();
            } catch ( IllegalStateException e ) {
                e.printStackTrace();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            // Looping keeps the ring going until stopRing is called, for example from
            // Umeng.onResume.
            mMediaPlayer.setLooping( true );
            mMediaPlayer.start();
        } catch( Exception e ){
            e.printStackTrace();
        }

    }

    /**
     * 停止播放铃声
     */
    public static void stopRing(){
        // Only a player that is currently playing is stopped, released and cleared.
        if( mMediaPlayer != null && mMediaPlayer.isPlaying() ){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 震动提醒
     * @param context
     */
    public static void playBeer( Context context ){
        vibrator = (Vibrator)context.getSystemService( Context.VIBRATOR_SERVICE );
        // Devices without a vibrator get no alert.
        if( vibrator.hasVibrator() ){
            // The values are milliseconds, alternating off and on and starting with a delay: wait
            // 2 s, buzz 2 s, pause 2 s, buzz 1 s. A repeat index of 1 loops back to the 2 s buzz
            // until cancel is called.
            long[] pattern = { 2000, 2000, 2000, 1000 };
            // From API 21 the vibration is tagged with alarm usage through AudioAttributes.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                AudioAttributes audio = new AudioAttributes.Builder().setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION ).setUsage( AudioAttributes.USAGE_ALARM ).build();
                vibrator.vibrate( pattern, 1, audio );
            } else{
                vibrator.vibrate( pattern, 1 );
            }
        }

    }

    /**
     * 关闭震动
     */
    public static void closeBeer(){
        // Once the field is cleared, later calls do nothing.
        if( vibrator != null ){
            vibrator.cancel();
            vibrator = null;
        }
    }
}
