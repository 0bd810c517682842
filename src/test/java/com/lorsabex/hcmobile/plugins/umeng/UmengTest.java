/*
 * Drives the Umeng plugin through AppRun, using the page calls the plugin handles. A push
 * delivered while no page listens waits, rings through MediaUtil's player and vibrates until
 * stopRing and closeBeer are called. Once a listener is added, the waiting message and later ones
 * reach it in order. A second test covers the device token, tags, aliases and badge broadcasts. In
 * the answers, status 1 marks success and 9 failure.
 */
package com.lorsabex.hcmobile.plugins.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.lorsabex.hcmobile.AppRun;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmengTest {

    @Test
    public void pushMessagesReachTheListenerAndRingUntilStopped() throws Exception {
        // Every sound reports a 300 ms length, so a one-shot ring can finish within the one second
        // idled below.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of every MediaPlayer created, so the one made for the second message
        // can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppRun app = new AppRun();
        PushAgent agent = PushAgent.getInstance(app.activity);
        // No page listens yet: the message waits, ringing and vibrating.
        agent.deliver(new UMessage(new JSONObject("{\"title\":\"first\"}")));
        // A short wait with no answer expected, giving the delivery time to start the ring and the
        // vibration.
        app.await("none", 1, 100);
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(MediaUtil.mMediaPlayer.isPlaying());

        // The returned id names the listener callback that await collects answers for.
        String listener = app.exec("Umeng", "addPushListener", "[]");
        agent.deliver(new UMessage(new JSONObject("{\"title\":\"second\"}")));
        List<AppRun.Answer> messages = app.await(listener, 2, 3000);
        assertEquals(2, messages.size());
        // The listener's answers are kept alive. The waiting first message arrives before the
        // second.
        assertTrue(messages.get(0).keep);
        assertEquals("first", new JSONObject(messages.get(0).message).getString("title"));
        assertEquals("second", new JSONObject(messages.get(1).message).getString("title"));
        // The page listens: the second message rang once, and that player is released once it has played.
        ShadowMediaPlayer once = players.get(players.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the 300 ms ring played, the player has been released: END is its released state.
        assertEquals(ShadowMediaPlayer.State.END, once.getState());

        assertEquals(1, app.call("Umeng", "stopRing").status);
        // stopRing also clears the looping player held by MediaUtil.
        assertNull(MediaUtil.mMediaPlayer);
        assertEquals(1, app.call("Umeng", "closeBeer").status);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void tokenTagsAliasesAndBadge() throws Exception {
        AppRun app = new AppRun();
        AppRun.Answer token = app.call("Umeng", "getDeviceToken");
        assertEquals(1, token.status);
        // The token is 33 characters and stays the same between calls.
        assertEquals(33, token.message.length());
        assertEquals(token.message, app.call("Umeng", "getDeviceToken").message);

        assertEquals(1, app.call("Umeng", "addTags", "a", "b", "c").status);
        assertEquals(1, app.call("Umeng", "deleteTags", "b").status);
        // getTags answers a JSON array string, here the added tags less the deleted one.
        assertEquals("[\"a\",\"c\"]", app.call("Umeng", "getTags").message);
        // Adding an empty list of tags fails.
        assertEquals(9, app.call("Umeng", "addTags").status);

        // The answer is "s" followed by the alias: u1 gives su1. setAlias then replaces u1, so
        // only u2 stays under staff.
        assertEquals("su1", app.call("Umeng", "addAlias", "u1", "staff").message);
        assertEquals("su2", app.call("Umeng", "setAlias", "u2", "staff").message);
        PushAgent agent = PushAgent.getInstance(app.activity);
        assertEquals(Arrays.asList("u2"), agent.getAliases("staff"));
        assertEquals(1, app.call("Umeng", "deleteAlias", "u2", "staff").status);
        // Deleting an alias that is already gone fails, and so does adding an empty alias.
        assertEquals(9, app.call("Umeng", "deleteAlias", "u2", "staff").status);
        assertEquals(9, app.call("Umeng", "addAlias", "", "staff").status);

        assertEquals(1, app.call("Umeng", "markUnreadEdit", 5).status);
        assertEquals(1, app.call("Umeng", "setBadgeClear").status);
        List<Intent> sent = shadowOf(app.activity.getApplication()).getBroadcastIntents();
        // Room for two badge broadcasts, the count from markUnreadEdit and then the one from
        // setBadgeClear. A third would overflow the array.
        int[] counts = {-1, -1};
        int n = 0;
        for (Intent intent : sent) {
            if (BadgeUtils.ACTION_BADGE_COUNT_UPDATE.equals(intent.getAction())) {
                counts[n++] = intent.getIntExtra("badge_count", -1);
                // Each badge broadcast names the app's main activity class.
                assertEquals("com.lorsabex.hcmobile.MainActivity", intent.getStringExtra("badge_count_class_name"));
            }
        }
        assertEquals(5, counts[0]);
        // setBadgeClear sends a count of 0.
        assertEquals(0, counts[1]);
    }
}
