/*
 * Checks that starting the app opens SplashActivity, that a back press does not close it, and that
 * it finishes at about two seconds with the fade-out exit animation.
 */
package com.lorsabex.hcmobile.plugins.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.inner_hcmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void theStartOpensTheSplashWhichFadesOutAfterTwoSeconds() throws Exception {
        AppRun app = new AppRun();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Still not finishing at 1900 ms shows the back press was ignored.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        // 1900 plus 200 puts the clock at 2100 ms, past the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.launch_activity_fade_out, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
    }
}
