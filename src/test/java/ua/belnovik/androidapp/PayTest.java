/*
 * Covers money transfers and card recharge from both the drawer's pay page and the separate pay
 * screen, against the per-test local server. A transfer fills the number and sum fields and taps
 * pay. Validation failures appear in the dialog that opens, while a valid entry opens a warning
 * whose OK button sends the request. The tests then check the dialog text and the balances the
 * server holds, sometimes after stopping the server to force a failure. Account balances are
 * changed on the server before a page loads, so the validation sees them.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.PayTheBillActivity;

public class PayTest extends ServerTest {

    private BaseActivity payPage(String phone) throws Exception {
        final BaseActivity home = home(phone);
        home.findViewById(R.id.mm_pay_the_bill).performClick();
        // Commits the fragment transaction now so its views can be found right away; the wait then
        // covers the recharge text that arrives from the server.
        home.getSupportFragmentManager().executePendingTransactions();
        waitUntil(() -> text(home, R.id.recharge_text).length() > 0);
        return home;
    }

    /** Fills the transfer and taps it; returns the dialog that opens. */
    private static Dialog transfer(Activity screen, String number, String sum) {
        ((EditText) screen.findViewById(R.id.phone)).setText(number);
        ((EditText) screen.findViewById(R.id.sum)).setText(sum);
        screen.findViewById(R.id.btPayTheBill).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void transferMovesMoneyBetweenAccounts() throws Exception {
        BaseActivity home = payPage("501234567");
        assertEquals("Перевести деньги на другой номер", text(home, R.id.btPayTheBill_text));
        Dialog warning = transfer(home, "+380671112233", "20");
        assertEquals(String.format(home.getString(R.string.payment_warning), "+380671112233", "20"), message(warning));
        warning.findViewById(R.id.text_view_ok).performClick();

        assertEquals(home.getString(R.string.payment_ok), waitForMessage());
        // 120.50 − 20 = 100.50 for the sender and 40.00 + 20 = 60.00 for the recipient.
        assertEquals(100.50, server.accounts.get("501234567").balance, 0.001);
        assertEquals(60.00, server.accounts.get("671112233").balance, 0.001);
    }

    @Test
    public void refusedTransferSaysSo() throws Exception {
        BaseActivity home = payPage("501234567");
        transfer(home, "+380999999999", "20").findViewById(R.id.text_view_ok).performClick();
        assertEquals(home.getString(R.string.error_payment), waitForMessage());
        // A refused transfer leaves the sender's balance untouched.
        assertEquals(120.50, server.accounts.get("501234567").balance, 0.001);

        // With the server down, the request fails and the generic error_0000 text appears instead
        // of a payment message.
        server.stop();
        transfer(home, "+380671112233", "20").findViewById(R.id.text_view_ok).performClick();
        assertEquals(home.getString(R.string.error_0000), waitForMessage());
    }

    @Test
    public void transferChecksRunInOrderAtTheirBoundaries() throws Exception {
        // With a balance of 14.99, even a 10 transfer is rejected with sum_validation.
        server.accounts.get("671112233").balance = 14.99;
        BaseActivity poor = payPage("671112233");
        assertEquals(poor.getString(R.string.sum_validation), message(transfer(poor, "+380501234567", "10")));

        server.accounts.get("671112233").balance = 40;
        BaseActivity home = payPage("671112233");
        // Each case breaks one rule. The sum must lie between 10 and 100 and parse as a number.
        // The number must be +380 followed by nine digits. With a balance of 40, 35 passes and
        // 35.01 gives my_sum_is_to_big. A null name means the warning should open.
        String[][] cases = {
                {"9.99", "+380501234567", "sum_validation_send"}, {"100.01", "+380501234567", "sum_validation_send"},
                {".", "+380501234567", "sum_validation_send"},
                {"10", "+38050123456", "number_validation"}, {"10", "+3805012345678", "number_validation"},
                {"35.01", "+380501234567", "my_sum_is_to_big"}, {"35", "+380501234567", null},
                {"10", "+380501234567", null}};
        for (String[] c : cases) {
            // The warning is formatted with the number first, then the sum; error names are turned
            // into string ids through getIdentifier.
            String expected = c[2] == null ? String.format(home.getString(R.string.payment_warning), c[1], c[0])
                    : home.getString(home.getResources().getIdentifier(c[2], "string", home.getPackageName()));
            assertEquals(c[0] + " to " + c[1], expected, message(transfer(home, c[1], c[0])));
        }
        // No warning in the loop is confirmed, so the other account's two rows are expected to
        // stay as they were.
        assertEquals(2, server.accounts.get("501234567").rows.size());
    }

    @Test
    public void payScreenOpensTheRechargePage() throws Exception {
        BaseActivity home = home("501234567");
        home.findViewById(R.id.btMakePayment).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        final PayTheBillActivity screen = Robolectric.buildActivity(PayTheBillActivity.class, intent).setup().get();
        waitUntil(() -> text(screen, R.id.recharge_text).equals("Пополнить счёт картой"));
        screen.findViewById(R.id.recharge).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        // Recharge opens the address the server supplied in a browser through an ACTION_VIEW
        // intent.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pay.example/recharge", browser.getDataString());

        // The pay screen applies the same sum check as the drawer page; after the 15 transfer the
        // recipient holds 40 + 15 = 55.
        assertEquals(screen.getString(R.string.sum_validation_send), message(transfer(screen, "+380671112233", ".")));
        Dialog warning = transfer(screen, "+380671112233", "15");
        warning.findViewById(R.id.text_view_ok).performClick();
        assertEquals(screen.getString(R.string.payment_ok), waitForMessage());
        assertEquals(55.00, server.accounts.get("671112233").balance, 0.001);
    }

    @Test
    public void rechargeWithoutAnAddressSaysSo() throws Exception {
        BaseActivity home = home("501234567");
        // Stopping the server before the page opens means no recharge address ever arrives, so
        // tapping recharge shows url_unavailable.
        server.stop();
        home.findViewById(R.id.mm_pay_the_bill).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.recharge).performClick();
        assertEquals(home.getString(R.string.url_unavailable), waitForMessage());
    }
}
