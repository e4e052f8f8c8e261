/*
 * Checks the entertainment content list: the first row orders by SMS and the second by call, and
 * each order button starts an intent read through the Robolectric shadow. Tapping a row opens
 * AdditionalEntertainmentActivity. The activity is then built from that same intent to check its
 * title, and that its order button sends the same SMS body.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.AdditionalEntertainmentActivity;

public class EntertainmentTest extends ServerTest {

    /**
     * Clicks the row's order button and takes the next intent the screen started. Each call uses
     * up one started intent, so calls must follow clicks in order.
     */
    private static Intent order(Activity screen, View row) {
        row.findViewById(R.id.order_entertainment).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void contentIsOrderedBySmsOrByCall() throws Exception {
        BaseActivity home = home("501234567");
        ListView list = page(home, R.id.mm_entertainment, R.id.entertainment_content, 2);
        // Rows are built straight from the adapter with no recycled view, so each one is freshly
        // inflated.
        View sms = list.getAdapter().getView(0, null, list);
        View call = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) sms.findViewById(R.id.tvSumm)).getText().toString());
        assertEquals("грн/день", ((TextView) sms.findViewById(R.id.currAndMonth)).getText().toString());

        Intent bySms = order(home, sms);
        assertEquals(Intent.ACTION_VIEW, bySms.getAction());
        assertEquals("sms:5533", bySms.getDataString());
        assertEquals("GOROSKOP", bySms.getStringExtra("sms_body"));
        Intent byCall = order(home, call);
        assertEquals(Intent.ACTION_CALL, byCall.getAction());
        assertEquals("tel:0900123456", byCall.getDataString());

        Intent detail = tapRow(home, list, 0);
        assertEquals(AdditionalEntertainmentActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent is replayed into a new activity, so the extras the list put in it
        // must be enough for the detail screen.
        Activity screen = Robolectric.buildActivity(AdditionalEntertainmentActivity.class, detail).setup().get();
        assertEquals("Гороскоп", text(screen, R.id.tvAddServTitleFull));
        // The detail screen's order button is found through the whole window.
        assertEquals("GOROSKOP", order(screen, screen.getWindow().getDecorView()).getStringExtra("sms_body"));
    }
}
