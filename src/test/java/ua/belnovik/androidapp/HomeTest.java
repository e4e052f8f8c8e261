/*
 * Checks the home screen after sign-in: the account fields, the tariff list kept in
 * BaseActivity.tariffItems, the two-page promo slider and the activity each tile starts. Other
 * cases cover the bonus tile for an account with no bonuses and the fragment each drawer item puts
 * in content_frame. The last case leaves pages before their answers arrive and then checks that
 * the main page is still shown.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.MobileHitActivity;
import ua.belnovik.androidapp.activity_helper.PayTheBillActivity;
import ua.belnovik.androidapp.activity_helper.ProfileActivity;
import ua.belnovik.androidapp.activity_helper.ThreeGNetworkActivity;
import ua.belnovik.androidapp.fragments.AdditionalServicesFragment;
import ua.belnovik.androidapp.fragments.ConsultationFragment;
import ua.belnovik.androidapp.fragments.EntertainmentFragment;
import ua.belnovik.androidapp.fragments.MainFragment;
import ua.belnovik.androidapp.fragments.PayTheBillFragment;
import ua.belnovik.androidapp.fragments.ProfileFragment;
import ua.belnovik.androidapp.fragments.SettingsFragment;
import ua.belnovik.androidapp.fragments.ThreeGNetworkFragment;

public class HomeTest extends ServerTest {

    /**
     * Clicks a view and returns the class name of the activity it started. Each call takes one
     * started intent from the shadow, so the order of taps matters.
     */
    private String tap(BaseActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTheAccountAndOpensItsTiles() throws Exception {
        BaseActivity home = home("501234567");
        assertEquals("120.50", text(home, R.id.tvBalance));
        assertEquals("Иван Петренко", text(home, R.id.tvUserName));
        assertEquals("501234567", text(home, R.id.tvUserPhone));
        assertEquals("Супер 50", text(home, R.id.tvProfileTariff));
        assertEquals(2, BaseActivity.tariffItems.size());

        final ViewPager slider = (ViewPager) home.findViewById(R.id.pagerSlider);
        // Waits for both the adapter and two page views, since the titles are read from child
        // views.
        waitUntil(() -> slider.getAdapter() != null && slider.getChildCount() == 2);
        assertEquals(2, slider.getAdapter().getCount());
        String titles = "";
        // Each title is followed by a semicolon, so the contains check below matches a whole
        // title, whichever order the pages have as children.
        for (int i = 0; i < 2; i++) titles += ((TextView) slider.getChildAt(i).findViewById(R.id.slide_title)).getText() + ";";
        assertTrue(titles, titles.contains("Кто звонил: не пропустите ни одного звонка;"));

        assertEquals(MobileHitActivity.class.getName(), tap(home, R.id.llMobileHit));
        assertEquals(ThreeGNetworkActivity.class.getName(), tap(home, R.id.llTGInternet));
        assertEquals(PayTheBillActivity.class.getName(), tap(home, R.id.btMakePayment));
        assertEquals(ProfileActivity.class.getName(), tap(home, R.id.ll_balance));
        // The bonus tile opens the same activity as the balance tile; in this test, only the
        // ACTION_SLIDE extra set to true tells the two apart.
        home.findViewById(R.id.llBonuses).performClick();
        Intent bonuses = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), bonuses.getComponent().getClassName());
        assertTrue(bonuses.getBooleanExtra(Constants.ACTION_SLIDE, false));
    }

    @Test
    public void bonusTileWithoutBonusesSaysSo() throws Exception {
        // This account has no bonuses, so the tile answers with the null_bonuses message.
        BaseActivity home = home("671112233");
        home.findViewById(R.id.llBonuses).performClick();
        assertEquals(home.getString(R.string.null_bonuses), waitForMessage());
    }

    @Test
    public void drawerItemsShowTheirPages() throws Exception {
        BaseActivity home = home("501234567");
        // Pairs of a drawer item id and the fragment class it must show; the header and mm_profile
        // both lead to ProfileFragment.
        Object[][] pages = {
                {R.id.llMenuHeader, ProfileFragment.class}, {R.id.mm_main, MainFragment.class},
                {R.id.mm_profile, ProfileFragment.class},
                {R.id.mm_additional_services, AdditionalServicesFragment.class},
                {R.id.mm_entertainment, EntertainmentFragment.class}, {R.id.mm_tree_g, ThreeGNetworkFragment.class},
                {R.id.mm_consultation, ConsultationFragment.class}, {R.id.mm_pay_the_bill, PayTheBillFragment.class},
                {R.id.mm_settings, SettingsFragment.class}};
        for (Object[] page : pages) {
            home.findViewById((Integer) page[0]).performClick();
            // Fragment commits run later; executing them here lets findFragmentById see the new
            // page.
            home.getSupportFragmentManager().executePendingTransactions();
            assertEquals(page[1], home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
    }

    @Test
    public void pagesLeftBeforeTheirAnswersStayQuiet() throws Exception {
        BaseActivity home = home("501234567");
        // Each entry is a drawer item and a button to press on that page, where 0 means none; on
        // the settings page the usage button is pressed.
        int[][] pages = {{R.id.mm_profile, 0}, {R.id.mm_entertainment, 0}, {R.id.mm_tree_g, 0}, {R.id.mm_settings, R.id.usage}};
        for (int[] page : pages) {
            // Requests counted so far, so the wait below counts only this round's.
            final int sent = server.received.size();
            home.findViewById(page[0]).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
            // The extra button is pressed on the page just opened, before leaving it.
            if (page[1] != 0) home.findViewById(page[1]).performClick();
            home.findViewById(R.id.mm_main).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
            // Waits until at least two new requests have arrived, so their answers come back after
            // the page was left, then idles for 500 before the next round.
            waitUntil(() -> server.received.size() >= sent + 2);
            idleFor(500);
        }
        // The main page is still shown at the end, so late answers neither changed the page nor
        // failed the run.
        assertEquals(MainFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }
}
