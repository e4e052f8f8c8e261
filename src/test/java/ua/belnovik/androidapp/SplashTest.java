/*
 * Checks that, with no auto-login stored, the splash screen opens LoginActivity after its delay
 * and not before.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ua.belnovik.androidapp.activity.LoginActivity;
import ua.belnovik.androidapp.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutAutoLoginOpensLoginAfterTheDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The looper is advanced 1900 ms and then 100 ms more, so the start must fall after 1.9 s
        // and no later than 2.0 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
