/*
 * Plays one local video or audio file, taking its path and kind from the launching intent. The
 * surface callback drives the player's life: surfaceCreated builds a MediaPlayer on the file and
 * prepares it asynchronously. onPrepared sizes the SurfaceView, starts playback and launches a
 * background thread that copies the position into the seek bar and start-time label;
 * surfaceDestroyed or onDestroy releases the player. The seek bar works in milliseconds, with its
 * max set to the duration: touching it pauses playback, and letting go seeks and resumes. The
 * mediaPlayer field and the two flags are read by both the UI thread and the polling thread, and
 * are volatile.
 */
package com.lorsabex.hcmobile.plugins.documentPick.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsabex.hcmobile.plugins.file.BitmapUtil;
import com.lorsabex.inner_hcmobile.R;

import java.io.File;
import java.io.IOException;

/*
   视频（音频）播放类
*/
public class MediaPlayerActivity extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private SurfaceView surfaceView;
    /**
     * Null until surfaceCreated runs, and null again after each releasePlayer; the polling thread
     * compares its own player against this field to decide whether to keep running.
     */
    private volatile MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView tv_start, tv_end;
    private ImageView imageView, imageView_back, imageView_audioShow;
    /**
     * isForcePause is set only when a seek-bar touch pauses a playing player, so letting go of the
     * bar resumes only in that case; a pause from the button leaves it false, and playback stays
     * paused after the seek. isPlaying is set true by each polling thread and is part of its loop
     * condition.
     */
    private volatile boolean isPlaying, isForcePause = false;
    /**
     * Replaced by the intent's type extra, which may be null; only the exact value audio shows the
     * audio image.
     */
    private  String type="video";

    /**
     * Duration in milliseconds once onPrepared runs; while it is -1, the polling thread's label
     * update is skipped by its max > 0 check.
     */
    private int max = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hc_video_player_layout);

        seekBar = (SeekBar) findViewById(R.id.hc_file_player_seekBar);
        surfaceView = (SurfaceView) findViewById(R.id.hc_file_player_surfaceview);
        tv_start = (TextView) findViewById(R.id.hc_file_player_tv_starttime);
        tv_end = (TextView) findViewById(R.id.hc_file_player_tv_endtime);
        imageView_back = (ImageView) findViewById(R.id.hc_file_player_back);
        imageView = (ImageView) findViewById(R.id.hc_file_player_start);
        imageView_audioShow = (ImageView) findViewById(R.id.hc_file_player_audioshow);
        imageView_back.setOnClickListener(this);
        imageView.setOnClickListener(this);

        tv_start.setText("00:00");

        // The cast requires the seek bar's progress drawable to be a LayerDrawable with at least
        // three layers. Layers 0 and 2 are tinted and layer 1 is left alone; SRC replaces their
        // colour outright, while the thumb uses SRC_ATOP so only its opaque pixels take the tint.
        LayerDrawable layers = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progressLayer = layers.getDrawable(2);
        progressLayer.setColorFilter(Color.parseColor("#00acde"), PorterDuff.Mode.SRC);
        Drawable thumb = seekBar.getThumb();
        thumb.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        Drawable trackLayer = layers.getDrawable(0);
        trackLayer.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC);
        seekBar.invalidate();

        surfaceView.setKeepScreenOn(true);
        // surfaceCreated runs after onCreate has returned, so by then file holds the checked path
        // or is still null.
        surfaceView.getHolder().addCallback(callback);
        seekBar.setOnSeekBarChangeListener(change);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        // On a null or missing path only a toast is shown and the activity stays open; with no
        // path file stays null and surfaceCreated makes no player.
        if (path == null) {
            Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_LONG).show();
            return;
        }
        file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_LONG).show();
            return;
        }
        // A missing type extra leaves type null, which the equals call below handles by hiding the
        // audio image.
        type =intent.getStringExtra("type");
        if ("audio".equals(type)){
            imageView_audioShow.setVisibility(View.VISIBLE);
        }else {
            imageView_audioShow.setVisibility(View.GONE);
        }
    }

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("----", "surfaceDestroyed");
            // The player is released whatever its state (stopped first while it plays), so the
            // next surfaceCreated makes a new one and plays the file from the start.
            releasePlayer();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("----", "surfaceCreated");
            if (holder == null || holder.getSurface() == null) {
                Log.e("----", "release");
            }
            if (file == null) {
                return;
            }
            // The pause icon is shown up front because onPrepared starts playback as soon as
            // preparation ends.
            imageView.setImageResource(R.mipmap.hc_file_pause);//default play
            try {
                // A player is made only when the field is null, which is its state on first
                // creation and after each release.
                if (mediaPlayer == null) {//to a new mediaplayer
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.setDisplay(holder);//set surface show
                // prepareAsync returns at once; the listeners set just below receive onPrepared,
                // onError and the rest on the main thread's looper, where this player was created.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(MediaPlayerActivity.this);
                mediaPlayer.setOnCompletionListener(MediaPlayerActivity.this);
                mediaPlayer.setOnErrorListener(MediaPlayerActivity.this);
                mediaPlayer.setOnBufferingUpdateListener(MediaPlayerActivity.this);
            } catch (IOException e) {
                // A failing setDataSource is only logged, so no prepare runs; the screen stays
                // without playback and keeps the pause icon set above.
                Log.e("---Exception--", e.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("-----", "surfaceChanged");
        }
    };

    private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {//release seekbar
            int progress = seekBar.getProgress();
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
                if (isForcePause) {//if status is pause,replay.
                    mediaPlayer.start();
                    isForcePause = false;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {//touch on seekbar
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isForcePause = true;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Toggles on the player's own isPlaying state; after onCompletion has rewound to 0, start
     * plays the file again from the beginning. The icon shows the action the next tap takes: start
     * while paused, pause while playing.
     */
    protected void pauseOrGoon() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            imageView.setImageResource(R.mipmap.hc_file_start);//暂停
            mediaPlayer.pause();
            Log.e("----", "暂停：" + mediaPlayer.getCurrentPosition());

        } else {
            imageView.setImageResource(R.mipmap.hc_file_pause);//播放
            mediaPlayer.start();
        }
    }

    public void onClick(View v) {
        if (v.getId() == imageView.getId()) {
            pauseOrGoon();
        } else if (v.getId() == imageView_back.getId()) {
            finish();
        }
    }

    private File file;

    /**
     * Rounds up to whole seconds by adding 0.5 before Math.round. For example, 1200 ms gives 1.7,
     * shown as 00:02, and 61500 ms gives 62.0, shown as 01:02. An exact second also moves on: 2000
     * ms gives 2.5 and so 00:03, and 0 ms shows 00:01. Minutes are not split into hours, so 6000
     * seconds show as 100:00.
     */
    private String getTime(int progress) {
        int time = Math.round(((float) progress) / 1000 + 0.5f);
        String times = "";
        if (time < 60) {
            if (time < 10) {
                times = "00:0" + time;
            } else {
                times = "00:" + time;
            }
        } else {
            int m = time / 60;
            int s = time % 60;
            if (m < 10) {
                if (s < 10) {
                    times = "0" + m + ":0" + s;
                } else {
                    times = "0" + m + ":" + s;
                }
            } else {
                if (s < 10) {
                    times = m + ":0" + s;
                } else {
                    times = m + ":" + s;
                }
            }
        }
        return times;
    }

    @Override
    protected void onDestroy() {
        // As in surfaceDestroyed, the player is released whatever its state.
        releasePlayer();
        super.onDestroy();
    }

    // Stops the player while it plays, then releases it.
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setViewSize(mp);
        mp.start();
        mp.seekTo(0);
        max = mp.getDuration();
        // The bar's range becomes 0 to the duration in ms, the same unit as the getCurrentPosition
        // values the polling thread writes into it.
        seekBar.setMax(max);
        tv_end.setText(getTime(mp.getDuration()));

        // Polls the position every 200 ms while isPlaying is true and mp is still the activity's
        // player; the thread ends once mp is released (surfaceDestroyed or onDestroy).
        new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying = true;
                    while (isPlaying && mediaPlayer == mp) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            int current = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(current);
                            tv_start.post(new Runnable() {
                                public void run() {
                                    // The runnable runs later on the UI thread, so the player's
                                    // state and max are checked again there; if the player has
                                    // been released or paused by then, the label keeps its old
                                    // text.
                                    if (mediaPlayer != null && mediaPlayer.isPlaying() && max > 0 && current <= max) {
                                        tv_start.setText(getTime(current));
                                    }
                                }
                            });
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("----", "结束:" + mp.isPlaying());
        // The icon, label and bar are reset and the player is rewound. The polling thread keeps
        // looping, but it skips its updates until the button starts playback again.
        imageView.setImageResource(R.mipmap.hc_file_start);
        tv_start.setText("00:00");
        seekBar.setProgress(0);
        if (mp != null) {
            mp.seekTo(0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("----", "发生错误--" + what + "--" + extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.e("----", "缓冲：" + percent);
    }

    private  void setViewSize(MediaPlayer mp){
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        int maxWidth=BitmapUtil.getScreenWidth(this);
        int maxHeight=BitmapUtil.getScreenHeight(this);

        // When the video is larger than the screen, the larger of the two overshoot ratios is used
        // so both sides fit. For example, 1920x1080 on a 1080x1920 screen gives ratios 1.78 and
        // 0.5625, so the view becomes 1080x608 after ceil. These params add no centring rule.
        if (videoWidth > maxWidth || videoHeight > maxHeight) {
            float wRatio = (float) videoWidth / (float) maxWidth;
            float hRatio = (float) videoHeight / (float) maxHeight;
            float ratio = Math.max(wRatio, hRatio);
            videoWidth = (int) Math.ceil(videoWidth / ratio);
            videoHeight = (int) Math.ceil(videoHeight / ratio);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                    videoWidth, videoHeight));
        }else {
            // scale factors needed to stretch the video up to the screen
            float wRatio = (float) maxWidth / (float) videoWidth;
            float hRatio = (float) maxHeight / (float) videoHeight;
            // The int cast turns any quotient below 1 into 0, so that case means width is the
            // tighter side and the view fills the screen width; otherwise it fills the height. For
            // example, 640x360 on 1080x1920 gives 1.6875 / 5.33, about 0.32, so the view is
            // 1080x607. A player with no video reports 0x0, which makes the quotient NaN; that
            // takes the first branch with height 0.
            int ratio = (int) (wRatio/hRatio);
            if(ratio<1){
                int rWidth=maxWidth;
                int rHeight=(int) (videoHeight*wRatio);
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(rWidth, rHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceView.setLayoutParams(layoutParams);
            }else {
                int rWidth=(int) (videoWidth*hRatio);
                int rHeight=maxHeight;
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(rWidth, rHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceView.setLayoutParams(layoutParams);
            }
        }

    }
}
