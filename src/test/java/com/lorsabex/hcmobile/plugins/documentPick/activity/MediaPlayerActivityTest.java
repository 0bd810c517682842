/*
 * Tests MediaPlayerActivity on Robolectric's ShadowMediaPlayer. play writes a file, registers
 * 89400 ms of media info for its path and opens the activity on it. surface then fires the surface
 * callbacks by hand and steps the main looper until the player plays. The activity's progress
 * thread is found by the class name prefix and checked for ending; each test clears the private
 * isPlaying field in finally.
 */
package com.lorsabex.hcmobile.plugins.documentPick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    /** Opens the player on a 89.4 s song and runs the main looper's tasks until it is prepared. */
    private static MediaPlayerActivity play() throws Exception {
        // The 64 bytes are never decoded: the shadow player takes its length from the MediaInfo
        // registered for this path.
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(89400, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("path", song.getPath()).putExtra("type", "audio");
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        surface(activity, true);
        return activity;
    }

    /** Creates the activity's surface, running the looper's tasks until the player plays, or destroys it. */
    private static void surface(MediaPlayerActivity activity, boolean created) throws Exception {
        SurfaceView surface = activity.findViewById(R.id.hc_file_player_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(surface.getHolder());
            } else {
                callback.surfaceDestroyed(surface.getHolder());
            }
        }
        // Once prepared, the progress thread posts to the main looper, so the looper is never
        // idled: only its tasks up to onPrepared are run.
        for (int task = 0; created && task < 20 && field(activity, "mediaPlayer") != null
                && !((MediaPlayer) field(activity, "mediaPlayer")).isPlaying(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static Object field(MediaPlayerActivity activity, String name) throws Exception {
        Field field = MediaPlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /**
     * Sets the private isPlaying field to false through reflection; the tests call this in
     * finally, so it happens even when an assertion fails.
     */
    private static void endProgressThread(MediaPlayerActivity activity) throws Exception {
        Field playing = MediaPlayerActivity.class.getDeclaredField("isPlaying");
        playing.setAccessible(true);
        playing.set(activity, false);
    }

    /**
     * Threads whose class name starts with the activity's name and a dollar sign are its nested
     * classes, which is how the progress thread is recognised.
     */
    private static Set<Thread> progressThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(MediaPlayerActivity.class.getName() + "$")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void playsTheFileShowingItsLengthAsMinutesAndSeconds() throws Exception {
        MediaPlayerActivity activity = play();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hc_file_player_audioshow).getVisibility());
        try {
            // 89400 ms is 89.4 s, and it is shown as 01:30, so a part second counts as a whole
            // one.
            assertEquals("01:30", ((TextView) activity.findViewById(R.id.hc_file_player_tv_endtime)).getText().toString());
            ImageView button = activity.findViewById(R.id.hc_file_player_start);
            // The pause icon shows while playing, and one click switches it to the start icon.
            assertEquals(R.mipmap.hc_file_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
            button.performClick();
            assertEquals(R.mipmap.hc_file_start, shadowOf(button.getDrawable()).getCreatedFromResId());
            activity.findViewById(R.id.hc_file_player_back).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            endProgressThread(activity);
        }
    }

    @Test
    public void aPausedPlayerIsReleasedWithItsSurfaceOrScreenAndPlaysAgainOnANewSurface() throws Exception {
        // The snapshot taken before play excludes threads left by earlier tests, so the difference
        // is the thread this play started.
        Set<Thread> before = progressThreads();
        MediaPlayerActivity activity = play();
        Set<Thread> polling = progressThreads();
        polling.removeAll(before);
        try {
            assertEquals(1, polling.size());
            ImageView button = activity.findViewById(R.id.hc_file_player_start);
            button.performClick();
            MediaPlayer paused = (MediaPlayer) field(activity, "mediaPlayer");
            surface(activity, false); // the user leaves the app
            // Destroying the surface while paused releases the player, and its progress thread
            // must end within 2 s.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
            Thread thread = polling.iterator().next();
            thread.join(2000);
            assertFalse(thread.isAlive());

            // A new surface makes a new player, which plays again.
            surface(activity, true); // and comes back
            MediaPlayer again = (MediaPlayer) field(activity, "mediaPlayer");
            assertTrue(again.isPlaying());
            button.performClick();
            // Closing the screen while paused also releases the new player.
            activity.onDestroy(); // the screen is closed while paused
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
        } finally {
            endProgressThread(activity);
        }
    }

    @Test
    public void withoutAPathOnlyTheErrorShows() throws Exception {
        // The intent has no path, so the activity shows its path error toast and creates no
        // player.
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        surface(activity, true);
        assertEquals("视频文件路径错误", ShadowToast.getTextOfLatestToast());
        assertNull(field(activity, "mediaPlayer"));
    }
}
