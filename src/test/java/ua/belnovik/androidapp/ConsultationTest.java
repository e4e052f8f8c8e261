/*
 * Drives the consultation page of a signed-in home screen and opens its callback dialog. The call
 * button must start a phone call to the call_phone string, and the form must prefill the account's
 * name and phone as hints. Each submit adds one record to server.accounts as name|phone|comment. A
 * stopped server makes the page show callback_fail.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ua.belnovik.androidapp.activity.BaseActivity;

public class ConsultationTest extends ServerTest {

    /**
     * Opens the page from the drawer and flushes the fragment transaction so its button exists. It
     * then taps callback and returns the newest dialog.
     */
    private Dialog callbackDialog(BaseActivity home) {
        home.findViewById(R.id.mm_consultation).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.button_callback).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void callAndCallbackRequest() throws Exception {
        BaseActivity home = home("501234567");
        Dialog dialog = callbackDialog(home);
        home.findViewById(R.id.button_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + home.getString(R.string.call_phone), call.getDataString());

        // These are hints, not text, yet the record below carries them although only the comment
        // was typed, so empty fields are sent as their hint values.
        assertEquals("Иван Петренко", ((EditText) dialog.findViewById(R.id.edit_name)).getHint().toString());
        assertEquals("501234567", ((EditText) dialog.findViewById(R.id.edit_phone)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.edit_comment)).setText("Вопрос о тарифе");
        dialog.findViewById(R.id.text_view_ok).performClick();

        assertEquals(home.getString(R.string.callback_ok), waitForMessage());
        assertEquals("Иван Петренко|501234567|Вопрос о тарифе", server.accounts.get("501234567").callbacks.get(0));

        dialog = callbackDialog(home);
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Олег");
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText("671112233");
        dialog.findViewById(R.id.text_view_ok).performClick();
        waitUntil(() -> server.accounts.get("501234567").callbacks.size() == 2);
        // An empty comment still leaves the trailing separator, so the record ends in a bar.
        assertEquals("Олег|671112233|", server.accounts.get("501234567").callbacks.get(1));
    }

    @Test
    public void callbackRequestThatFailsSaysSo() throws Exception {
        BaseActivity home = home("501234567");
        Dialog dialog = callbackDialog(home);
        // The server stops after the dialog has opened, so only the submit fails.
        server.stop();
        dialog.findViewById(R.id.text_view_ok).performClick();
        assertEquals(home.getString(R.string.callback_fail), waitForMessage());
    }
}
