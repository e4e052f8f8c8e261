/*
 * Tests the additional-services flows against the server's account state for 501234567. Each test
 * goes from the home screen to the services page or to a promo slide, starts the next activity
 * from the intent that the tap produced, and then checks both the message shown and the status the
 * server now holds for the service. A service's status decides its badge, its badge colour and
 * whether ordering is offered. The two helpers chain the navigation, the tap and the creation of
 * the activity so that every test starts from a ready service screen.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.AdditionalServiceActivity;
import ua.belnovik.androidapp.activity_helper.AdditionalServiceActonActivity;

public class ServicesTest extends ServerTest {

    /**
     * Passing null as convertView makes the adapter build a fresh row. The text read is therefore
     * what the adapter binds for that position, not what a recycled view last held.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The test checks that the tap targets AdditionalServiceActivity and then builds that activity
     * from the same intent, so the extras the list put on the intent reach it.
     */
    private AdditionalServiceActivity openService(int position) throws Exception {
        BaseActivity home = home("501234567");
        ListView list = page(home, R.id.mm_additional_services, R.id.addServicesList, 3);
        Intent intent = tapRow(home, list, position);
        assertEquals(AdditionalServiceActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned activity already has its views in
        // place.
        return Robolectric.buildActivity(AdditionalServiceActivity.class, intent).setup().get();
    }

    @Test
    public void orderingAServiceConnectsIt() throws Exception {
        AdditionalServiceActivity service = openService(0);
        assertEquals("Кто звонил", text(service, R.id.tvAddServTitleFull));
        service.findViewById(R.id.btOrderAdditionalService).performClick();

        assertEquals("Услуга «Кто звонил» подключена", waitForMessage());
        // The account's status map is read directly, so the test checks the effect of the order
        // and not only the message; service id 101 must now hold "1".
        assertEquals("1", server.accounts.get("501234567").services.get("101"));
    }

    @Test
    public void statusGivesTheBadgeAndWhetherItCanBeOrdered() throws Exception {
        BaseActivity home = home("501234567");
        ListView list = page(home, R.id.mm_additional_services, R.id.addServicesList, 3);
        // The three arrays are indexed by row. Row i must show badge string badges[i] in colour
        // colors[i] and must allow ordering exactly when canOrder[i] is true, so rows 0 to 2 cover
        // not connected, connected and not allowed.
        int[] badges = {R.string.not_connected, R.string.connected, R.string.not_allowed};
        int[] colors = {Color.WHITE, Color.GREEN, Color.RED};
        boolean[] canOrder = {true, false, false};
        for (int i = 0; i < 3; i++) {
            TextView badge = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_status);
            assertEquals(home.getString(badges[i]), badge.getText().toString());
            assertEquals(colors[i], badge.getCurrentTextColor());
            // The default given to getBooleanExtra is the opposite of the expected value, so a
            // missing extra also fails the check.
            assertEquals(canOrder[i], tapRow(home, list, i).getBooleanExtra(Constants.ACTION_CAN_ORDER, !canOrder[i]));
        }
        // with a period and without one
        assertEquals("грн/30 дней", rowText(list, 0, R.id.currAndMonth));
        assertEquals("грн/мес", rowText(list, 1, R.id.currAndMonth));
    }

    @Test
    public void refusedOrderShowsTheServersTextWithoutItsCode() throws Exception {
        // Row 2 is the not-allowed row, so its button must read as a reorder, and the click must
        // end in a refusal.
        AdditionalServiceActivity service = openService(2);
        assertEquals(service.getString(R.string.reorder), text(service, R.id.btOrderAdditionalService));
        service.findViewById(R.id.btOrderAdditionalService).performClick();

        assertEquals("Услуга недоступна на вашем тарифе", waitForMessage());
        // Id 103 still holds status "2" after the click, which shows that the refused order left
        // the account unchanged.
        assertEquals("2", server.accounts.get("501234567").services.get("103"));
    }

    @Test
    public void promoSlideOpensItsServiceToOrder() throws Exception {
        BaseActivity home = home("501234567");
        final ViewPager slider = (ViewPager) home.findViewById(R.id.pagerSlider);
        // The slides arrive after the screen opens, so the test waits until the pager holds two
        // child views before it touches the first one.
        waitUntil(() -> slider.getChildCount() == 2);
        View slide = slider.getChildAt(0);
        String title = ((TextView) slide.findViewById(R.id.slide_title)).getText().toString();
        // The first slide's service is derived from its title instead of being fixed: a title that
        // starts with "Кто звонил" maps to id 101, and any other title maps to 102.
        String serviceId = title.startsWith("Кто звонил") ? "101" : "102";
        slide.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AdditionalServiceActonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(serviceId, intent.getStringExtra(Constants.ACTION_ID));

        // The status is reset to "0" before the action screen loads. The order button is then
        // offered, and a final "1" can only come from this click.
        server.accounts.get("501234567").services.put(serviceId, "0");
        final AdditionalServiceActonActivity action =
                Robolectric.buildActivity(AdditionalServiceActonActivity.class, intent).setup().get();
        final View order = action.findViewById(R.id.btOrderAdditionalService);
        // Waiting for the button to become visible keeps the click from running before the screen
        // shows it.
        waitUntil(() -> order.getVisibility() == View.VISIBLE);
        // The screen may show a shorter title than the slide, so the slide title only has to start
        // with the screen's text.
        assertTrue(title.startsWith(text(action, R.id.tvAddServiceTitleFull)));
        order.performClick();

        assertTrue(waitForMessage().endsWith("подключена"));
        assertEquals(View.GONE, action.findViewById(R.id.ll_order).getVisibility());
        assertEquals("1", server.accounts.get("501234567").services.get(serviceId));
    }
}
