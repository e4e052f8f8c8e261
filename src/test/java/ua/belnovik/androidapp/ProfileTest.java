/*
 * Checks that the drawer's profile page and the profile screen show the same account data loaded
 * from the per-test local server. The checks cover balance, tariff, extra balances, bonuses,
 * contact fields and the one archived request. One shared assertion runs against either screen. It
 * first waits for the archive row, then compares each field, and finally taps the two history
 * links to check which activities they start. A second seeded account without bonuses checks that
 * the bonus rows and their title stay hidden on both screens.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.ArchiveHistoryActivity;
import ua.belnovik.androidapp.activity_helper.BalansHistoryActivity;
import ua.belnovik.androidapp.activity_helper.ProfileActivity;

public class ProfileTest extends ServerTest {

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The profile as both profile screens show it, with the last month's one request. */
    private void assertProfile(final Activity screen) throws Exception {
        final LinearLayout archive = (LinearLayout) screen.findViewById(R.id.archive_container);
        // The archive row is the value the assertion waits for; the other fields are read only
        // once it is present.
        waitUntil(() -> archive.getChildCount() == 1);
        assertEquals("120.50 грн", text(screen, R.id.profile_balans));
        assertEquals("Супер 50", text(screen, R.id.profile_tariff));
        LinearLayout extras = (LinearLayout) screen.findViewById(R.id.balance_container);
        assertEquals("Интернет 500 МБ", rowText(extras.getChildAt(0), R.id.balance_title));
        assertEquals("Минуты 100 мин", rowText(extras.getChildAt(1), R.id.balance_title));
        View bonus = ((LinearLayout) screen.findViewById(R.id.bonus_container)).getChildAt(0);
        assertEquals("Бонусные баллы", rowText(bonus, R.id.tv_title));
        assertEquals("30", rowText(bonus, R.id.tv_value));
        assertEquals("Иван Петренко", text(screen, R.id.profile_username));
        assertEquals("501234567", text(screen, R.id.profile_mobile_phone));
        assertEquals("+380501234567", text(screen, R.id.profile_city_phone));

        // The server keeps the request date as ddMMyyyyHHmm; the screen reformats it to dd.MM.yyyy
        // HH:mm inside parentheses.
        String sent = server.accounts.get("501234567").requests.get(0).get("date");
        String shown = "(" + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new SimpleDateFormat("ddMMyyyyHHmm").parse(sent)) + ")";
        assertEquals("Подключение услуги «Роуминг»", rowText(archive.getChildAt(0), R.id.archive_title));
        assertEquals(shown, rowText(archive.getChildAt(0), R.id.archive_title_data));
        assertEquals("Выполнена", rowText(archive.getChildAt(0), R.id.archive_description_status));

        // The two links only start their history activities; the test checks the class of each
        // started intent.
        screen.findViewById(R.id.balance_history).performClick();
        assertEquals(BalansHistoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.archive_history).performClick();
        assertEquals(ArchiveHistoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer's profile page. */
    private static BaseActivity profilePage(BaseActivity home) {
        // Committing the transaction at once makes the fragment's views findable in the same
        // activity.
        home.findViewById(R.id.mm_profile).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /** ProfileActivity, opened by the home screen's balance. */
    private static ProfileActivity profileScreen(BaseActivity home) {
        // The home screen's balance block starts ProfileActivity, which is then built from that
        // intent.
        home.findViewById(R.id.ll_balance).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    @Test
    public void profilePageShowsTheAccount() throws Exception {
        assertProfile(profilePage(home("501234567")));
    }

    @Test
    public void profileScreenShowsTheAccount() throws Exception {
        assertProfile(profileScreen(home("501234567")));
    }

    /**
     * A profile without bonuses has no bonus rows, and their heading is GONE.
     */
    private static void assertNoBonuses(Activity screen) {
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.bonus_container)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.bonuses_container_title).getVisibility());
    }

    @Test
    public void profileWithoutBonusesShowsNoBonusRows() throws Exception {
        BaseActivity home = home("671112233");
        // Both paths use the same signed-in home screen: the separate screen first, then the
        // drawer page.
        assertNoBonuses(profileScreen(home));
        assertNoBonuses(profilePage(home));
    }
}
