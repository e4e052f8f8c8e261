/*
 * Covers the session lifecycle: auto-login from stored credentials at the splash screen, log-out
 * with its confirmation dialog, a token the server no longer knows, and a home screen destroyed
 * while work is still pending. The phone, the password and the auto-login flag live in the app's
 * shared preferences. Tests write them before an activity starts and read them afterwards to see
 * what was kept or cleared.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity.LoginActivity;
import ua.belnovik.androidapp.activity.SplashActivity;
import ua.belnovik.androidapp.server.ServiceFacade;

public class SessionTest extends ServerTest {

    /**
     * The credentials are committed before SplashActivity is built, so they are in place when it
     * starts. The looper is then advanced by 2 seconds, the splash delay that SplashTest pins
     * down.
     */
    private Intent startWithAutoLogin(String phone, String password) throws Exception {
        prefs().edit().putString(Constants.USER_STORAGE_PHONE, phone)
                .putString(Constants.USER_STORAGE_PASSWORD, password)
                .putBoolean(Constants.USER_AUTO_LOGIN, true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return waitForStarted(splash);
    }

    @Test
    public void autoLoginOpensTheHomeScreen() throws Exception {
        Intent next = startWithAutoLogin("501234567", "pass123");
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        // The token held in ServiceFacade.tokenID must be one that the server maps to this phone,
        // which shows that the login really went through.
        assertEquals("501234567", server.tokens.get(ServiceFacade.tokenID));
    }

    @Test
    public void refusedAutoLoginIsResetAndOpensLogin() throws Exception {
        // "changed" is not this account's password (the other tests sign in with pass123), so the
        // login is refused and the flag must be cleared.
        Intent next = startWithAutoLogin("501234567", "changed");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().getBoolean(Constants.USER_AUTO_LOGIN, true));
    }

    /**
     * Signs in, turns auto-login on so the log-out tests can see whether it is cleared or kept,
     * and presses log out. This leaves the confirmation dialog as the latest dialog.
     */
    private BaseActivity home() throws Exception {
        signIn("501234567");
        prefs().edit().putBoolean(Constants.USER_AUTO_LOGIN, true).commit();
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        home.findViewById(R.id.mm_log_out).performClick();
        return home;
    }

    @Test
    public void logOutAsksThenForgetsTheUser() throws Exception {
        BaseActivity home = home();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.text_view_ok).performClick();

        assertTrue(home.isFinishing());
        // With the default null, a removed key passes the two credential checks. The flag check
        // uses the default true, so the flag must be stored as false; a removed key would fail it.
        assertNull(prefs().getString(Constants.USER_STORAGE_PHONE, null));
        assertNull(prefs().getString(Constants.USER_STORAGE_PASSWORD, null));
        assertFalse(prefs().getBoolean(Constants.USER_AUTO_LOGIN, true));
    }

    @Test
    public void answersAfterARecreatedHomeShowNothing() throws Exception {
        signIn("501234567");
        // The latch is released only after the activity has gone through pause, stop and destroy,
        // so whatever it holds back happens after the screen is gone. Idling 500 ms then lets that
        // late work run.
        CountDownLatch release = bareServer(500);
        Robolectric.buildActivity(BaseActivity.class).setup().pause().stop().destroy();
        release.countDown();
        idleFor(500);
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog opened by a late answer would be the latest one, so only the progress dialog
        // from loading may remain.
        assertTrue("only the loading dialog", latest instanceof ProgressDialog);
    }

    @Test
    public void cancelledLogOutKeepsTheUser() throws Exception {
        BaseActivity home = home();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_cancel).performClick();

        assertFalse(home.isFinishing());
        assertEquals("501234567", prefs().getString(Constants.USER_STORAGE_PHONE, null));
        // The default false makes this check fail if cancelling had removed the flag instead of
        // keeping it true.
        assertTrue(prefs().getBoolean(Constants.USER_AUTO_LOGIN, false));
    }

    @Test
    public void staleSessionSendsTheUserToLogin() throws Exception {
        signIn("501234567");
        // Clearing all the server's tokens makes the session the app stored unknown to the server.
        server.tokens.clear();
        Robolectric.buildActivity(BaseActivity.class).setup();

        final Intent[] started = new Intent[1];
        // The started activity is polled on the application, not on an activity. It is captured in
        // a one-element array because a lambda can only write through an effectively final
        // reference.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so login replaces the existing task instead of
        // being stacked on top of the old screens.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
