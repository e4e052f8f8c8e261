/*
 * Drives the settings page of the home screen: the language choice and the restart it triggers,
 * the change-password dialog with its validation rules, and the usage and rating dialogs whose
 * texts come from the server. Each test opens settings from the side menu and opens a dialog by
 * clicking a row. It then checks what ended up in the preferences, on the server or in the message
 * shown.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity.LoginActivity;
import ua.belnovik.androidapp.activity.SplashActivity;

public class SettingsTest extends ServerTest {

    /**
     * executePendingTransactions runs the fragment transaction from the menu click at once, so the
     * settings rows can be found right after it.
     */
    private BaseActivity settings() throws Exception {
        BaseActivity home = home("501234567");
        home.findViewById(R.id.mm_settings).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /**
     * Relies on the dialog that the click opened being the most recently shown one.
     */
    private Dialog open(BaseActivity home, int id) {
        home.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenLanguageIsStoredAndTheRestartedAppSpeaksIt() throws Exception {
        BaseActivity home = settings();
        Dialog languages = open(home, R.id.llSettingsLanguage);
        // Before the switch, the Russian indicator is the visible one. The later Ukrainian label
        // on the login button therefore shows that the stored choice changed the language.
        assertEquals(View.VISIBLE, languages.findViewById(R.id.lang_rus_indicator).getVisibility());
        assertEquals(View.INVISIBLE, languages.findViewById(R.id.lang_ukr_indicator).getVisibility());
        languages.findViewById(R.id.lang_ukr).performClick();

        // Choosing Ukrainian stores the locale code "ua", finishes the home screen and restarts
        // the app from SplashActivity.
        assertEquals("ua", prefs().getString(Constants.USER_STORAGE_LOCALE, null));
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // After the 2-second splash delay, the next screen is built from the splash's intent, and
        // its login button must show the Ukrainian label.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Увійти", text(login, R.id.btLogin));
    }

    /**
     * Fills in the old, new and repeated password, presses OK and returns the dialog that is
     * latest afterwards. That can be a result dialog rather than the input dialog.
     */
    private Dialog passwordDialog(BaseActivity home, String old, String fresh, String again) {
        Dialog dialog = open(home, R.id.tvChangePass);
        ((EditText) dialog.findViewById(R.id.old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.new_password_again)).setText(again);
        dialog.findViewById(R.id.text_view_ok).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newPasswordIsTakenAndTheUserLogsInAgain() throws Exception {
        BaseActivity home = settings();
        // Auto-login is switched on first, so the test can see an accepted password turn it off.
        prefs().edit().putBoolean(Constants.USER_AUTO_LOGIN, true).commit();
        passwordDialog(home, "pass123", "newPass_7", "newPass_7");

        assertEquals(home.getString(R.string.new_pass_accepted), waitForMessage());
        assertFalse(prefs().getBoolean(Constants.USER_AUTO_LOGIN, true));
        assertEquals("newPass_7", server.accounts.get("501234567").password);
        // Pressing OK on the result dialog must lead to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordRulesEachHaveTheirMessage() throws Exception {
        BaseActivity home = settings();
        // Each case is old password, new password, repeat, and the name of the string expected as
        // the message. "abc124" fails because it differs from "abc123", and reusing "pass123"
        // gives the same message. The new_pass_wrong cases are letters only, digits only, 3
        // characters, 15 characters, a password containing the phone number, and one containing a
        // space.
        String[][] cases = {
                {"wrong", "abc123", "abc123", "old_pass_invalid"},
                {"pass123", "abc123", "abc124", "new_pass_invalid"},
                {"pass123", "pass123", "pass123", "new_pass_invalid"},
                {"pass123", "abcdef", "abcdef", "new_pass_wrong"},
                {"pass123", "123456", "123456", "new_pass_wrong"},
                {"pass123", "ab1", "ab1", "new_pass_wrong"},
                {"pass123", "abcdefgh1234567", "abcdefgh1234567", "new_pass_wrong"},
                {"pass123", "a501234567", "a501234567", "new_pass_wrong"},
                {"pass123", "ab c12", "ab c12", "new_pass_wrong"}};
        // The request count is saved so the end of the test can prove that none of the invalid
        // attempts reached the server.
        int sent = server.received.size();
        for (String[] c : cases) {
            passwordDialog(home, c[0], c[1], c[2]);
            // The table holds string names, not R ids, so each id is looked up by name at run
            // time.
            int id = home.getResources().getIdentifier(c[3], "string", home.getPackageName());
            // The new password serves as the assertion message, which names the failing case.
            assertEquals(c[1], home.getString(id), waitForMessage());
        }
        assertEquals(sent, server.received.size());
        assertEquals("pass123", server.accounts.get("501234567").password);
    }

    @Test
    public void usageAndRatingShowTheServersText() throws Exception {
        BaseActivity home = settings();
        open(home, R.id.usage);
        assertEquals("Звонки: 120 мин, SMS: 15, интернет: 230 МБ за текущий месяц", waitForMessage());

        // Tapping rate_1 to rate_4 in turn gives ratings 5 down to 2. For i = 0 the message ends
        // in 5, for i = 3 it ends in 2, and the server must keep them in that order.
        int[] rows = {R.id.rate_1, R.id.rate_2, R.id.rate_3, R.id.rate_4};
        for (int i = 0; i < rows.length; i++) {
            open(home, R.id.llRateApp).findViewById(rows[i]).performClick();
            assertEquals("Спасибо за вашу оценку: " + (5 - i), waitForMessage());
        }
        assertEquals("[5, 4, 3, 2]", server.accounts.get("501234567").rates.toString());
    }
}
