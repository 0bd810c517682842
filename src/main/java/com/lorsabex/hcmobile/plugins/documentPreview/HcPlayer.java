/*
 * Wraps an IjkMediaPlayer in a FrameLayout that shows a video surface, a cover image, a loading
 * spinner and play controls, all driven by a PLAY_STATUS state machine. Callers pass a URL and an
 * optional image through loadData. Calling play, or tapping the view, moves from INIT to LOADING,
 * which creates the player, sets the data source and prepares it asynchronously; the prepared
 * callback sizes the surface and starts playback. A CountDownTimer polls the position every half
 * second to fill the seek bar and time labels, and updateUI redraws every widget from the current
 * state. Full screen builds a second HcPlayer in a tagged overlay, hands it the same player object
 * and links both views through comparePair until the player is handed back.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.TimeUtil;
import com.lorsabex.inner_hcmobile.R;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HcPlayer extends FrameLayout {
  private static final String TAG = "HcRemotePlayer";

  /**
   * Set on the full-screen copy when entering full screen rotated the activity, so zoomSmall knows
   * to flip the orientation again.
   */
  private boolean isOriginChange;
  private String mUri;
  private String mPic;
  /**
   * True only for the full-screen copy made by zoomFullScreen; it makes the fullscreen button
   * shrink instead of enlarge and lets this view take the back key.
   */
  private boolean isRemote;

  /**
   * Video size reported by the prepared player; it stays zero until then, and also for audio
   * without a picture, which makes adjustVideoViewSize skip resizing.
   */
  private float mVideoWid;
  private float mVideoHei;
  /**
   * Set by loadData when the URL's extension is in its audio list; while true, updateUI shows the
   * cover image over the surface.
   */
  private boolean isPureAudio;
  /**
   * Last info code from onInfo; the spinner shows only while this equals
   * MEDIA_INFO_BUFFERING_START during a playing state.
   */
  private int mPlayerFlag = 0;
  private Activity activity;

  /**
   * The _SILENCE and _NOTIFY variants differ only in whether the overlay controls are shown; a
   * NOTIFY state falls back to SILENCE after four seconds through the runClear runnables.
   */
  private enum PLAY_STATUS {
    INIT, LOADING, PLAYING_SILENCE, PLAYING_NOTIFY, STOP_SILENCE, STOP_NOTIFY, REPLAY, ERROR
  }

  private CountDownTimer mCountDownTimer;

  /**
   * Two-way link between the inline view and its full-screen copy while full screen is open, null
   * otherwise; player callbacks mirror status, size, info codes and buffering onto it.
   */
  private HcPlayer comparePair;
  /**
   * Only one of the paired views holds this at a time, because copyFrom takes it and nulls the
   * source's field.
   */
  private IjkMediaPlayer ijkMediaPlayer;

  ImageView sv_video_pre;
  LinearLayout llPlayControl;
  ImageView ivPlayFullScreen;
  SeekBar seekBar;

  TextView playTimeCurrent;
  TextView ivPlayAllTime;
  ProgressBar pbLoading;
  ImageView ivPlayStatus;
  FrameLayout flPlay;
  SurfaceView surfaceView;
  ProgressBar sv_progress;

  private PLAY_STATUS status = PLAY_STATUS.INIT;

  public HcPlayer(Context context) {
    this(context, null);
  }

  public HcPlayer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The context must be an Activity: initView casts it, and the activity is later used for Glide,
   * the overlay container and orientation requests. Focusability lets the full-screen copy take
   * focus and key events.
   */
  public HcPlayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    //初始化主组件View
    initView(context);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Refits the surface each layout pass, so a size change such as a rotation letterboxes the
    // video again.
    adjustVideoViewSize();
  }

  private void adjustVideoViewSize() {
    int screenWidth = getWidth(), screenHeight = getHeight();
    if (mVideoHei <= 0 || mVideoWid <= 0 || screenWidth <= 0 || screenHeight <= 0) {
      return;
    }

    int resultWidth, resultHeight;
    float stretch = 1f;
    // Fits the video inside the view while keeping its aspect ratio. For example, a 1920x1080
    // video in a 1080x1920 view has a ratio of 0.5625, below 1.78, so the width becomes 1080 and
    // the height becomes 607.
    if (mVideoHei * stretch / mVideoWid >= screenHeight * 1f / screenWidth) {
      resultHeight = screenHeight;
      resultWidth = (int) (mVideoWid * stretch / mVideoHei * resultHeight);
    } else {
      resultWidth = screenWidth;
      resultHeight = (int) ((mVideoHei * stretch / mVideoWid) * resultWidth);
    }

    // The surface's parent container is resized, not the SurfaceView itself.
    View view = (View) surfaceView.getParent();
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    // setLayoutParams requests a new layout, and this runs inside onLayout, so it is only applied
    // when the size really changed.
    if (layoutParams.width != resultWidth || layoutParams.height != resultHeight) {
      layoutParams.width = resultWidth;
      layoutParams.height = resultHeight;
      view.setLayoutParams(view.getLayoutParams());
    }
  }

  /**
   * 播放器状态及数据拷贝
   */
  private void copyFrom(HcPlayer main) {
    //赋值引用
    this.activity = main.activity;

    //1. 转移播放器
    this.ijkMediaPlayer = main.ijkMediaPlayer;
    this.status = main.status;
    this.mUri = main.mUri;
    this.mPic = main.mPic;
    this.mVideoWid = main.mVideoWid;
    this.mVideoHei = main.mVideoHei;
    this.mPlayerFlag = main.mPlayerFlag;
    // Points the moved player at this view's surface so the video renders here.
    if (this.ijkMediaPlayer != null) {
      this.ijkMediaPlayer.setDisplay(surfaceView.getHolder());
    }
    //2. 进度
    this.recodeProgress();
    // The source drops its player and stops its timer, so only this view polls progress and only
    // this view releases the player on detach.
    main.ijkMediaPlayer = null;
    if (main.mCountDownTimer != null) {
      main.mCountDownTimer.cancel();
      main.mCountDownTimer = null;
    }

    updateUI();
  }

  private void initView(Context context) {
    activity = (Activity) context;
    //渲染布局
    inflate(context, R.layout.item_funki_player, this);
    //初始化组件
    sv_video_pre = findViewById(R.id.sv_video_pre);
    llPlayControl = findViewById(R.id.ll_play_control);
    ivPlayFullScreen = findViewById(R.id.iv_play_fullscreen);
    seekBar = findViewById(R.id.iv_play_seek);
    playTimeCurrent = findViewById(R.id.iv_play_current_time);
    ivPlayAllTime = findViewById(R.id.iv_play_all_time);
    pbLoading = findViewById(R.id.pb_loading);
    ivPlayStatus = findViewById(R.id.iv_play_status);
    flPlay = findViewById(R.id.fl_play);
    surfaceView = findViewById(R.id.sv_video);
    sv_progress = findViewById(R.id.sv_init_loading);
    //设置UI事件
    seekBar.setMax(100);
    seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    flPlay.setOnClickListener(clickListener);
    ivPlayFullScreen.setOnClickListener(clickListener);
    ivPlayStatus.setOnClickListener(clickListener);
    //设置SurfaceView事件
    status = PLAY_STATUS.INIT;
    // Removing first keeps the callback from being registered twice on the holder.
    surfaceView.getHolder().removeCallback(mCallBack);
    surfaceView.getHolder().addCallback(mCallBack);
    //更新UI
    updateUI();
  }

  /**
   * The order matters: the player must exist before resetPlayer sets its source and display, and
   * prepareAsync comes last; onPrepared then starts playback. This is used for the first play and
   * for replay after completion.
   */
  private void initOrResetToPlay() {
    //初始化播放器
    initPlayer();
    //重置视频
    resetPlayer();
    //开始准备
    ijkMediaPlayer.prepareAsync();
    //请求焦点
    requestFocus();
  }

  /**
   * Returns early when a player exists, so listeners are attached once and stay bound to the view
   * that created the player, reaching the other view only through comparePair.
   */
  private void initPlayer() {
    if (ijkMediaPlayer != null) {
      return;
    }
    ijkMediaPlayer = new IjkMediaPlayer();
    ijkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        HcPlayer.this.mPlayerFlag = what;
        HcPlayer.this.updateUI();
        if (HcPlayer.this.comparePair != null) {
          HcPlayer.this.comparePair.mPlayerFlag = what;
          HcPlayer.this.comparePair.updateUI();
        }
        return true;
      }
    });
    ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(IMediaPlayer mp) {
        //重置大小
        HcPlayer.this.mVideoWid = mp.getVideoWidth();
        HcPlayer.this.mVideoHei = mp.getVideoHeight();
        HcPlayer.this.adjustVideoViewSize();
        //更新状态
        HcPlayer.this.status = PLAY_STATUS.PLAYING_SILENCE;
        HcPlayer.this.updateUI();
        // Mirrors size and status onto the paired view, so the view currently holding the surface
        // gets them whichever one created the player.
        if (HcPlayer.this.comparePair != null) {
          HcPlayer.this.comparePair.mVideoWid = mVideoWid;
          HcPlayer.this.comparePair.mVideoHei = mVideoHei;
          HcPlayer.this.comparePair.adjustVideoViewSize();
          HcPlayer.this.comparePair.status = PLAY_STATUS.PLAYING_SILENCE;
          HcPlayer.this.comparePair.updateUI();
        }
        //开始播放
        mp.start();
      }
    });
    ijkMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
      @Override
      public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (HcPlayer.this.comparePair != null) {
          HcPlayer.this.comparePair.seekBar.setSecondaryProgress(percent);
        }
        HcPlayer.this.seekBar.setSecondaryProgress(percent);
      }
    });
    // Returning true marks the error as handled; ERROR shows the failure image, and play ignores
    // this state.
    ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (comparePair != null) {
          comparePair.status = PLAY_STATUS.ERROR;
          comparePair.updateUI();
        }
        status = PLAY_STATUS.ERROR;
        updateUI();
        return true;
      }
    });
    ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (comparePair != null) {
          comparePair.status = PLAY_STATUS.REPLAY;
          comparePair.updateUI();
        }
        status = PLAY_STATUS.REPLAY;
        updateUI();
      }
    });
  }

  /**
   * reset runs for any status other than INIT. With an empty URL the status is left at INIT and no
   * data source is set.
   */
  private void resetPlayer() {
    if (status != PLAY_STATUS.INIT) {
      ijkMediaPlayer.reset();
    }
    status = PLAY_STATUS.INIT;

    if (TextUtils.isEmpty(mUri)) {
      return;
    }

    status = PLAY_STATUS.LOADING;
    //设置播放资源
    try {
      // An IOException is only printed; the status stays LOADING.
      ijkMediaPlayer.setDataSource(getContext(), Uri.parse(mUri));
    } catch (IOException e) {
      e.printStackTrace();
    }
    ijkMediaPlayer.setDisplay(surfaceView.getHolder());
    //保持屏幕常亮
    surfaceView.getHolder().setKeepScreenOn(true);
    recodeProgress();
    updateUI();
  }

  private void recodeProgress() {
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
    }
    // Ticks every 500 ms with no time limit of its own (half of Long.MAX_VALUE, so adding the start
    // time cannot overflow); it stops once progress reaches the end or the player is gone.
    mCountDownTimer = new CountDownTimer(Long.MAX_VALUE / 2, 500) {

      @Override
      public void onTick(long millisUntilFinished) {
        if (ijkMediaPlayer != null) {
          long total = ijkMediaPlayer.getDuration();
          long now = ijkMediaPlayer.getCurrentPosition();
          // Gives zero while the duration is still zero. With a total of 200000 and a position of
          // 196500, percent is 0.9825, so i is 98.
          float percent = total == 0 ? 0 : now * 1f / total;
          int i = (int) (percent * 100);
          // From 98 percent the bar is snapped to full and polling stops; resetPlayer starts a new
          // timer on replay.
          if (i >= 98) {
            i = 100;
            mCountDownTimer.cancel();
            mCountDownTimer = null;
          }
          seekBar.setProgress(i);
          playTimeCurrent.setText(TimeUtil.getTime(now, 2));
          ivPlayAllTime.setText(TimeUtil.getTime(total, 2));
        } else {
          // When the player has moved to the other view or been released, the timer stops itself.
          mCountDownTimer.cancel();
          mCountDownTimer = null;
        }
      }

      @Override
      public void onFinish() {
        mCountDownTimer = null;
      }
    };
    mCountDownTimer.start();
  }

  private void updateUI() {
    // The spinner shows, for example, when status is PLAYING_SILENCE and the last info code is
    // MEDIA_INFO_BUFFERING_START; the next info code hides it.
    boolean isShowLoading = (status == PLAY_STATUS.PLAYING_SILENCE || status == PLAY_STATUS.PLAYING_NOTIFY) && (mPlayerFlag == IMediaPlayer.MEDIA_INFO_BUFFERING_START);
    if (isShowLoading) {
      if (sv_progress.getVisibility() != View.VISIBLE) {
        sv_progress.setVisibility(View.VISIBLE);
      }
    } else {
      if (sv_progress.getVisibility() != GONE) {
        sv_progress.setVisibility(GONE);
      }
    }

    // This runs on every UI update, so the cover is loaded again each time while isPureAudio is
    // set.
    if (!isPureAudio) {
      sv_video_pre.setVisibility(GONE);
    } else {
      sv_video_pre.setVisibility(VISIBLE);
      if (!TextUtils.isEmpty(mPic)) {
        Glide.with(activity).load(mPic).into(sv_video_pre);
      } else {
        sv_video_pre.setImageResource(R.drawable.hc_file_music_icon);
      }
    }

    // Every overlay widget is hidden first; the switch then shows only the ones the current status
    // needs.
    ivPlayStatus.setVisibility(GONE);
    pbLoading.setVisibility(GONE);
    llPlayControl.setVisibility(GONE);

    switch (status) {
      case INIT:
        sv_video_pre.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(mUri)) {
          ivPlayStatus.setVisibility(VISIBLE);
          ivPlayStatus.setImageResource(R.drawable.iv_play_start_1);
        }
        break;
      case LOADING:
        sv_video_pre.setVisibility(VISIBLE);
        pbLoading.setVisibility(VISIBLE);
        break;
      case PLAYING_SILENCE:
        break;
      case STOP_SILENCE:
        break;
      case PLAYING_NOTIFY:
        // Removing before posting restarts the four-second hide delay, so repeated taps keep the
        // controls visible.
        removeCallbacks(runClearPlayNotify);
        ivPlayStatus.setVisibility(VISIBLE);
        ivPlayStatus.setImageResource(R.drawable.iv_play_pause);
        llPlayControl.setVisibility(VISIBLE);
        postDelayed(runClearPlayNotify, 4000);
        break;
      case STOP_NOTIFY:
        removeCallbacks(runClearStopNotify);
        ivPlayStatus.setVisibility(VISIBLE);
        ivPlayStatus.setImageResource(R.drawable.iv_play_start_1);
        llPlayControl.setVisibility(VISIBLE);
        postDelayed(runClearStopNotify, 4000);
        break;
      case REPLAY:
        ivPlayStatus.setVisibility(VISIBLE);
        ivPlayStatus.setImageResource(R.drawable.iv_refresh);
        break;
      // ERROR reuses the preview image view to show the failure picture.
      case ERROR:
        sv_video_pre.setVisibility(VISIBLE);
        sv_video_pre.setImageResource(R.drawable.hc_file_medio_load_fail);
        break;
    }
  }

  public void loadData(String url, String image) {
    //取文件后缀，统一改为小写后判断是否为纯音频
    String[] urlTypes = FileUtil.getFileNameFromUrl(url);
    // Element 1 of the array from FileUtil.getFileNameFromUrl is taken as the extension; a null
    // becomes an empty string, which matches no case.
    String urlType = urlTypes[1] == null ? "" : urlTypes[1];
    switch (urlType.toLowerCase()) {
      case "wav":
      case "aif":
      case "au":
      case "mp3":
      case "ram":
      case "wma":
      case "mmf":
      case "amr":
      case "aac":
      case "flac":
        // There is no default branch, so any other extension leaves isPureAudio unchanged.
        isPureAudio = true;
    }
    //更新url
    mUri = url;
    mPic = image;

    // Only the UI is refreshed; the status is unchanged, so INIT shows the start button once a URL
    // is set.
    updateUI();
  }

  /**
   * 开始播放
   */
  public void play() {
    _processPlaying();
  }

  //点击播放控制事件
  private void _processPlaying() {
    // INIT starts loading, a stopped state resumes and shows the controls, and REPLAY prepares the
    // same URL again; loading, playing and error states ignore the call.
    switch (status) {
      case INIT:
        status = PLAY_STATUS.LOADING;
        initOrResetToPlay();
        updateUI();
        break;
      case PLAYING_SILENCE:
      case PLAYING_NOTIFY:
      case LOADING:
        break;
      case STOP_SILENCE:
      case STOP_NOTIFY:
        ijkMediaPlayer.start();
        status = PLAY_STATUS.PLAYING_NOTIFY;
        sv_progress.setVisibility(GONE);
        updateUI();
        break;
      case ERROR:
        break;
      case REPLAY:
        initOrResetToPlay();
        break;
    }
  }

  Runnable runClearStopNotify = new Runnable() {
    @Override
    public void run() {
      // Only downgrades when the status is still STOP_NOTIFY, so a state change within the four
      // seconds is not overwritten.
      if (status == PLAY_STATUS.STOP_NOTIFY) {
        status = PLAY_STATUS.STOP_SILENCE;
        updateUI();
      }
    }
  };

  Runnable runClearPlayNotify = new Runnable() {
    @Override
    public void run() {
      if (status == PLAY_STATUS.PLAYING_NOTIFY) {
        status = PLAY_STATUS.PLAYING_SILENCE;
        updateUI();
      }
    }
  };

  SurfaceHolder.Callback mCallBack = new SurfaceHolder.Callback() {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // Rebinds the player whenever the surface changes, such as after it is recreated, provided
      // this view currently holds the player.
      if (ijkMediaPlayer != null) {
        ijkMediaPlayer.setDisplay(holder);
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
  };

  private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
    boolean isInTouch = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Seeks only on the user's own moves while dragging; the timer's setProgress calls come with
      // fromUser false and do not cause seeks.
      if (isInTouch && fromUser) {
        switch (status) {
          case PLAYING_SILENCE:
          case PLAYING_NOTIFY:
          case STOP_SILENCE:
          case STOP_NOTIFY:
            // The percent is scaled to the duration's units. For example, progress 25 with a
            // duration of 240000 seeks to 60000.
            int destSec = (int) (progress * 1f / 100 * ijkMediaPlayer.getDuration());
            ijkMediaPlayer.seekTo(destSec);
            break;
        }
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      isInTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      isInTouch = false;
    }
  };

  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      // A tap on the frame starts playback from INIT or shows the controls; the other states
      // ignore it.
      if (id == R.id.fl_play) {
        switch (status) {
          case INIT:
            status = PLAY_STATUS.LOADING;
            initOrResetToPlay();
            updateUI();
            break;
          case PLAYING_SILENCE:
            status = PLAY_STATUS.PLAYING_NOTIFY;
            updateUI();
            break;
          case STOP_SILENCE:
            status = PLAY_STATUS.STOP_NOTIFY;
            updateUI();
            break;
        }
      } else if (id == R.id.iv_play_status) {
        switch (status) {
          case PLAYING_NOTIFY:
          case STOP_SILENCE:
            // Pauses and keeps the controls visible for four seconds; any other state goes through
            // _processPlaying.
            ijkMediaPlayer.pause();
            status = PLAY_STATUS.STOP_NOTIFY;
            updateUI();
            break;
          default:
            _processPlaying();
        }
      } else if (id == R.id.iv_play_fullscreen) {
        // isRemote decides the direction: the full-screen copy shrinks back and the inline view
        // goes full screen.
        if (isRemote) {
          zoomSmall();
        } else {
          zoomFullScreen();
        }
      }
    }
  };

  /**
   * 恢复原始尺寸
   */
  private void zoomSmall() {
    // Hands the player, status and progress back to the inline view and breaks the link.
    if (comparePair != null) {
      comparePair.copyFrom(this);
      comparePair.updateUI();
      //清空引用关系
      comparePair = null;
    }
    //释放本视图对播放器的引用
    ijkMediaPlayer = null;
    FrameLayout remote = getRemotePlayView();
    remote.removeAllViews();
    //如果需要恢复屏幕切换
    if (isOriginChange) {
      // The current orientation is flipped rather than a saved one being restored.
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
  }

  /**
   * 全屏播放
   */
  private void zoomFullScreen() {
    FrameLayout remote = getRemotePlayView();
    remote.removeAllViews();
    // The copy inflates its own layout; copyFrom then moves the player to it and nulls this view's
    // reference.
    HcPlayer full = new HcPlayer(activity);
    full.isRemote = true;
    full.copyFrom(this);
    full.updateUI();
    //形成引用
    this.comparePair = full;
    full.comparePair = this;
    //播放器重写配置
    full.surfaceView.setZOrderMediaOverlay(true);
    remote.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    full.requestFocus();
    //屏幕切换逻辑
    Configuration mConfiguration = this.getResources().getConfiguration();
    // Rotation is decided only when the video size is known. For example, a 1080x1920 video (ratio
    // 1.78) on a 1920x1080 screen (ratio 0.5625) sets isOriginChange; a square video never does.
    if (mVideoWid > 0 && mVideoHei > 0) {
      float screenWid = getResources().getDisplayMetrics().widthPixels;
      float screenHei = getResources().getDisplayMetrics().heightPixels;
      // Here comparePair is the full-screen copy, so the flag lands where zoomSmall reads it.
      comparePair.isOriginChange = false;
      //竖向视频而屏幕为横向时，需要切换屏幕方向
      if ((mVideoHei * 1f / mVideoWid > 1) && screenHei * 1f / screenWid < 1) {
        comparePair.isOriginChange = true;
      }
      //横向视频而屏幕为竖向时，需要切换屏幕方向
      if ((mVideoHei * 1f / mVideoWid < 1) && screenHei * 1f / screenWid > 1) {
        comparePair.isOriginChange = true;
      }
      if (comparePair.isOriginChange) {
        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    }
  }

  /**
   * Stops polling and releases the player only if this view holds it at detach time.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
      mCountDownTimer = null;
    }

    // Stop and reset errors are caught so detaching the view can still finish and release the
    // player's decoder.
    if (ijkMediaPlayer != null) {
      try {
        ijkMediaPlayer.stop();
        ijkMediaPlayer.reset();
      } catch (Exception e) {
        e.printStackTrace();
      }
      ijkMediaPlayer.release();
      ijkMediaPlayer = null;
    }
  }

  private FrameLayout getRemotePlayView() {
    // Finds the overlay FrameLayout tagged "HcRemotePlayer" among the content view's children, or
    // adds one filling the content view, so every full-screen session reuses a single container.
    View decorView = activity.findViewById(android.R.id.content);
    ViewGroup container = (ViewGroup) decorView;
    FrameLayout remote = null;
    for (int i = 0; i < container.getChildCount(); i++) {
      if ("HcRemotePlayer".equals(container.getChildAt(i).getTag())) {
        remote = (FrameLayout) container.getChildAt(i);
        break;
      }
    }
    if (remote == null) {
      remote = new FrameLayout(activity);
      remote.setTag("HcRemotePlayer");
      container.addView(remote, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    return remote;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only the full-screen copy intercepts keys; the inline view passes everything on.
    if(!isRemote){
      return super.dispatchKeyEvent(event);
    }
    if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
      return super.dispatchKeyEvent(event);
    }
    // Both the down and the up of back are consumed so the activity never sees them; the view
    // shrinks on the up.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      zoomSmall();
    }
    return true;
  }
}
