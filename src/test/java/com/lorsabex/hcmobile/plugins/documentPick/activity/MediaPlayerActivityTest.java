package com.lorsabex.hcmobile.plugins.documentPick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsabex.inner_hcmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    @Test
    public void playsTheFileShowingItsLengthAsMinutesAndSeconds() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(89400, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("path", song.getPath()).putExtra("type", "audio");
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hc_file_player_audioshow).getVisibility());

        SurfaceView surface = activity.findViewById(R.id.hc_file_player_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Once prepared, the progress thread posts to the main looper without pause, so the looper
        // is never idled: only its tasks up to onPrepared are run.
        TextView endTime = activity.findViewById(R.id.hc_file_player_tv_endtime);
        for (int task = 0; task < 20 && endTime.getText().length() == 0; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Field playing = MediaPlayerActivity.class.getDeclaredField("isPlaying");
        playing.setAccessible(true);
        try {
            assertEquals("01:30", endTime.getText().toString());
            ImageView button = activity.findViewById(R.id.hc_file_player_start);
            assertEquals(R.mipmap.hc_file_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
            button.performClick();
            assertEquals(R.mipmap.hc_file_start, shadowOf(button.getDrawable()).getCreatedFromResId());
            activity.findViewById(R.id.hc_file_player_back).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            playing.set(activity, false); // ends the activity's progress thread
        }
    }
}
