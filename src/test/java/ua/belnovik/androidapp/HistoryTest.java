/*
 * Covers the balance and archive history screens against the test server. Each screen loads once
 * on start, and picking a date in the action bar's search dialog loads again. The tests read the
 * first row's archive_title, the row count and the date inside the last request sent, and wait for
 * the empty-state view when no rows come back. Two more cases cover an empty body, which shows
 * error_0000, and an account without requests.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ua.belnovik.androidapp.activity_helper.ArchiveHistoryActivity;
import ua.belnovik.androidapp.activity_helper.BalansHistoryActivity;

public class HistoryTest extends ServerTest {

    /**
     * Builds row 0 through the adapter rather than reading an on-screen child, so it works before
     * layout; both screens share the archive_title row id.
     */
    private static String firstRow(Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        return ((TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.archive_title)).getText().toString();
    }

    private static int rows(Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        // -1 tells a list with no adapter yet apart from one with zero rows, so a wait for 1 can't
        // be fooled.
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /** Picks a date in the search dialog of the screen's action bar. */
    private void pickDate(AppCompatActivity screen, int year, int month, int day) {
        // Runs queued main-thread tasks before reaching for the action bar's custom view.
        ShadowLooper.idleMainLooper();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.data)).updateDate(year, month, day);
        dialog.findViewById(R.id.text_view_ok).performClick();
    }

    private String lastDateSent() {
        String xml = server.received.get(server.received.size() - 1);
        // Takes the text between the first <date> and </date> tags, where 6 is the length of
        // <date>. A request holding <date>05.03.2020</date> gives 05.03.2020.
        return xml.substring(xml.indexOf("<date>") + 6, xml.indexOf("</date>"));
    }

    @Test
    public void balanceHistoryShowsTodayThenThePickedDate() throws Exception {
        signIn("501234567");
        final BalansHistoryActivity screen = Robolectric.buildActivity(BalansHistoryActivity.class).setup().get();
        waitUntil(() -> rows(screen, R.id.balans_list) == 1);
        assertEquals("Абонентская плата", firstRow(screen, R.id.balans_list));
        // The first load asks for today in dd.MM.yyyy.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime()), lastDateSent());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // One day back; Calendar rolls the month and year over, so this also works on the first of
        // a month.
        pickDate(screen, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        waitUntil(() -> firstRow(screen, R.id.balans_list).equals("Пополнение счёта"));

        // A date with no balance rows: the list ends empty and balance_null shows.
        pickDate(screen, 2020, Calendar.MARCH, 5);
        final View empty = screen.findViewById(R.id.balance_null);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("05.03.2020", lastDateSent());
        assertEquals(0, rows(screen, R.id.balans_list));
    }

    @Test
    public void archiveHistoryShowsTheLastMonthThenFromThePickedDate() throws Exception {
        signIn("501234567");
        final ArchiveHistoryActivity screen = Robolectric.buildActivity(ArchiveHistoryActivity.class).setup().get();
        waitUntil(() -> rows(screen, R.id.archive_list) == 1);
        assertEquals("Подключение услуги «Роуминг»", firstRow(screen, R.id.archive_list));

        Calendar before = Calendar.getInstance();
        // Going ninety days back brings in a second request that the first load did not show.
        before.add(Calendar.DAY_OF_MONTH, -90);
        pickDate(screen, before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
        waitUntil(() -> rows(screen, R.id.archive_list) == 2);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(before.getTime()), lastDateSent());

        // The year before plus two, on 1 January, always lies ahead of today: before is at most
        // ninety days back, so its year is this year or last year, so no requests match.
        pickDate(screen, before.get(Calendar.YEAR) + 2, Calendar.JANUARY, 1);
        final View empty = screen.findViewById(R.id.archive_null);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(screen, R.id.archive_list));
    }

    @Test
    public void archiveHistoryWithAnEmptyAnswerSaysSo() throws Exception {
        signIn("501234567");
        // The bare answer is set up before the screen is built, because the screen sends its
        // request on start.
        bareServer(200).countDown();
        ArchiveHistoryActivity screen = Robolectric.buildActivity(ArchiveHistoryActivity.class).setup().get();
        assertEquals(screen.getString(R.string.error_0000), waitForMessage());
    }

    @Test
    public void archiveHistoryWithoutRequestsSaysSo() throws Exception {
        // This account's archive holds no requests, so the empty view shows without a date pick.
        signIn("671112233");
        ArchiveHistoryActivity screen = Robolectric.buildActivity(ArchiveHistoryActivity.class).setup().get();
        final View empty = screen.findViewById(R.id.archive_null);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
