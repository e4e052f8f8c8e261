/*
 * Tests the 3G screen in the two forms that the two accounts produce. For 501234567 it shows the
 * tariff, its internet balance and a service list. For 671112233 it lists plans, and each plan
 * opens a detail screen that can switch between plans and order one. It also covers the
 * empty-plans notice and checks that ordering changes the account's plan on the server.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.AdditionalServiceActivity;
import ua.belnovik.androidapp.activity_helper.TariffPlanDetailActivity;
import ua.belnovik.androidapp.activity_helper.ThreeGNetworkActivity;

public class ThreeGTest extends ServerTest {

    /**
     * Reaches ThreeGNetworkActivity through the home tile rather than the side-menu page, and
     * builds it from the intent that the click started.
     */
    private ThreeGNetworkActivity fromTile(BaseActivity home) {
        home.findViewById(R.id.llTGInternet).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ThreeGNetworkActivity.class, intent).setup().get();
    }

    @Test
    public void activePlanShowsItsInternetBalancesAndServices() throws Exception {
        BaseActivity home = home("501234567");
        ListView services = page(home, R.id.mm_tree_g, R.id.services_list, 2);
        assertEquals("3G Безлимит", text(home, R.id.tvProfileTariff));
        LinearLayout balances = (LinearLayout) home.findViewById(R.id.balance_container);
        // Exactly one balance row is expected in the container.
        assertEquals(1, balances.getChildCount());
        assertEquals("Интернет 500 МБ", ((TextView) balances.getChildAt(0).findViewById(R.id.balance_title)).getText().toString());
        assertEquals("Ночной интернет", ((TextView) services.getAdapter().getView(0, null, services).findViewById(R.id.text_title)).getText().toString());

        Intent service = tapRow(home, services, 0);
        assertEquals(AdditionalServiceActivity.class.getName(), service.getComponent().getClassName());
        // The service in row 0 must be orderable. The default false makes a missing extra fail the
        // check.
        assertTrue(service.getBooleanExtra(Constants.ACTION_CAN_ORDER, false));
    }

    @Test
    public void withoutAPlanThePlansOpenTheirDetail() throws Exception {
        ThreeGNetworkActivity screen = fromTile(home("671112233"));
        ListView plans = (ListView) screen.findViewById(R.id.plans_list);
        assertEquals(2, plans.getAdapter().getCount());
        // Row 1 is the second plan, and its detail intent must carry id "2" and the plan's title
        // as extras.
        Intent detail = tapRow(screen, plans, 1);
        assertEquals(TariffPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra(Constants.TARIFF_PLAN_ID));
        assertEquals("3G Безлимит", detail.getStringExtra(Constants.TARIFF_TITLE));
    }

    @Test
    public void withoutPlansItSaysSo() throws Exception {
        // With the server's tariff list emptied, the screen must show the null_plans notice.
        server.tariffs.clear();
        ThreeGNetworkActivity screen = fromTile(home("671112233"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.null_plans).getVisibility());
    }

    @Test
    public void planDetailSwitchesPlansAndOrdersOne() throws Exception {
        BaseActivity home = home("671112233");
        Intent intent = tapRow(home, page(home, R.id.mm_tree_g, R.id.plans_list, 2), 0);
        final TariffPlanDetailActivity detail = Robolectric.buildActivity(TariffPlanDetailActivity.class, intent).setup().get();
        // The detail fills in after it opens, so the price text is awaited first. Only then is the
        // WebView's last loaded HTML checked for the plan's data volume.
        waitUntil(() -> text(detail, R.id.total_price).equals("30 грн/мес"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data.contains("1 ГБ"));

        // Draining the looper lets the first load's pending work run before the tab switch, so it
        // cannot overwrite the second plan's values.
        ShadowLooper.idleMainLooper();
        // Selecting navigation item 2 switches the detail to the 3G Безлимит plan. Ordering then
        // stores that plan on the account as plan "2".
        detail.getSupportActionBar().setSelectedNavigationItem(2);
        waitUntil(() -> text(detail, R.id.total_price).equals("90 грн/мес"));
        assertEquals("3G Безлимит", text(detail, R.id.title));

        detail.findViewById(R.id.order).performClick();
        assertEquals("Тарифный план «3G Безлимит» подключён", waitForMessage());
        assertEquals("2", server.accounts.get("671112233").plan);
    }
}
