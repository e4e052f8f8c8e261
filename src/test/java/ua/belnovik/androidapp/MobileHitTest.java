/*
 * Exercises the ringtone catalogue screen and the ring page it opens, against the per-test local
 * server. A signed-in home screen opens the catalogue. The tests read grid cells straight from its
 * adapter and switch the action-bar category. They also edit the server's category list before
 * opening the screen, filter through the search view, and finish the screen before a delayed
 * answer arrives. The ring page tests cover playback through ShadowMediaPlayer, ordering and
 * gifting through dialogs, and player release when the page's lifecycle ends. The page field keeps
 * that page's controller between the helper that opens it and the test that destroys it.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity_helper.MobileHitActivity;
import ua.belnovik.androidapp.activity_helper.MobileHitPageActivity;
import ua.belnovik.androidapp.models.RingModel;
import ua.belnovik.androidapp.utils.PagerContainer;

public class MobileHitTest extends ServerTest {

    /**
     * Opens the catalogue the way a user would: a seeded account's home tile starts the screen's
     * intent, and the helper waits until the grid's adapter holds at least one cell.
     */
    private MobileHitActivity catalogue() throws Exception {
        BaseActivity home = home("501234567");
        home.findViewById(R.id.llMobileHit).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        final MobileHitActivity screen = Robolectric.buildActivity(MobileHitActivity.class, intent).setup().get();
        waitUntil(() -> grid(screen).getAdapter() != null && grid(screen).getAdapter().getCount() > 0);
        return screen;
    }

    private static GridView grid(MobileHitActivity screen) {
        return (GridView) screen.findViewById(R.id.gvMobileHit);
    }

    /**
     * Builds "title - subtitle;" for each adapter position by asking the adapter for views
     * directly. It therefore reflects filtered contents even when no layout pass has run, and
     * returns an empty string when the adapter is empty.
     */
    private static String names(MobileHitActivity screen) {
        StringBuilder sb = new StringBuilder();
        GridView grid = grid(screen);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            sb.append(((TextView) cell.findViewById(R.id.tvMobileHitTitleItem)).getText()).append(" - ")
                    .append(((TextView) cell.findViewById(R.id.tvMobileHitSubTitleItem)).getText()).append(";");
        }
        return sb.toString();
    }

    @Test
    public void catalogueStartsWithTheTopCategoryAndReloadsForAnother() throws Exception {
        final MobileHitActivity screen = catalogue();
        assertEquals("Лето - Оркестр;Осень - Хор;", names(screen));
        // Three navigation items, one per category the server lists.
        assertEquals(3, screen.getSupportActionBar().getNavigationItemCount());
        assertTrue("requests are not logged", ShadowLog.getLogsForTag("ASSA_CATEGORY_LIST==").isEmpty());

        // Choosing another category triggers a new request, so the test waits for the grid to
        // change instead of asserting at once.
        screen.getSupportActionBar().setSelectedNavigationItem(1);
        waitUntil(() -> names(screen).equals("Весна - Ансамбль;"));
    }

    @Test
    public void topCategoryComesFirstWhereverItStands() throws Exception {
        // The category at index 1 is the one whose rings head the catalogue; moving it to the end,
        // then to the front, must not change what shows first.
        Map<String, String> top = server.categories.remove(1);
        server.categories.add(top);
        assertEquals("Лето - Оркестр;Осень - Хор;", names(catalogue()));
        server.categories.remove(top);
        server.categories.add(0, top);
        assertEquals("Лето - Оркестр;Осень - Хор;", names(catalogue()));
        // With that category gone, the catalogue falls back to the remaining category's rings.
        server.categories.remove(top);
        assertEquals("Весна - Ансамбль;", names(catalogue()));
    }

    @Test
    public void catalogueWithoutCategoriesStaysEmpty() throws Exception {
        server.categories.clear();
        MobileHitActivity screen = Robolectric.buildActivity(MobileHitActivity.class).setup().get();
        // Exactly one request is made; the extra idle gives any follow-up time to run, and the
        // grid must still have no adapter.
        waitUntil(() -> server.received.size() == 1);
        idleFor(500);
        assertNull(grid(screen).getAdapter());
    }

    @Test
    public void answerAfterTheCatalogueIsLeftShowsNothing() throws Exception {
        // Every request is held until the latch is released, so the answer (status 500, no body)
        // reaches a finished activity; no dialog may appear.
        CountDownLatch release = bareServer(500);
        Robolectric.buildActivity(MobileHitActivity.class).setup().get().finish();
        release.countDown();
        idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps the search item of the action bar and returns the search view it expands. */
    private static SearchView searchView(MobileHitActivity screen) {
        // Idling before and after the tap runs any posted work, so the expanded SearchView is in
        // the hierarchy when it is looked up.
        ShadowLooper.idleMainLooper();
        screen.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
        ShadowLooper.idleMainLooper();
        return find(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView found, or null when none
     * exists.
     */
    private static SearchView find(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void searchFiltersTheGridByName() throws Exception {
        final MobileHitActivity screen = catalogue();
        SearchView search = searchView(screen);
        // The lowercase query matches a capitalised title, so filtering ignores case; an empty
        // query restores the full list.
        search.setQuery("осе", false);
        waitUntil(() -> names(screen).equals("Осень - Хор;"));
        search.setQuery("нет такой", false);
        waitUntil(() -> names(screen).isEmpty());
        search.setQuery("", false);
        waitUntil(() -> names(screen).equals("Лето - Оркестр;Осень - Хор;"));
    }

    /**
     * Holds the ring page's controller so a test can later drive it through pause, stop and
     * destroy.
     */
    private ActivityController<MobileHitPageActivity> page;

    private View ringPage(MobileHitActivity screen, int position, String name) {
        GridView grid = grid(screen);
        // The tap uses the grid's current adapter, so the position refers to the filtered list.
        // The started intent carries the whole ring list plus a position, and the assertion checks
        // that the position points at the named ring.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ArrayList<?> rings = (ArrayList<?>) intent.getSerializableExtra(Constants.MOBAPP_RINGS_LIST);
        assertEquals(name, ((RingModel) rings.get(intent.getIntExtra(Constants.MOBAPP_RINGS_POSITION, -1))).getName());
        page = Robolectric.buildActivity(MobileHitPageActivity.class, intent).setup();
        ViewPager pager = ((PagerContainer) page.get().findViewById(R.id.pager_container)).getViewPager();
        // Only pager children that exist are scanned; the named ring's page must be among them, or
        // the helper fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tvMobileHitTitleFull)).getText().toString())) return child;
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void ringPagePlaysOrdersAndGifts() throws Exception {
        MobileHitActivity screen = catalogue();
        View ring = ringPage(screen, 1, "Осень");
        assertEquals("Хор", ((TextView) ring.findViewById(R.id.tvMobileHitArtistFull)).getText().toString());

        // Registers a 30-second clip with no preparation delay at the address the page plays, so
        // ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ringtones.invalid/22.mp3"),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        View play = ring.findViewById(R.id.ivPlayIcon);
        play.performClick();
        assertEquals(R.drawable.pause, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
        Object adapter = ((PagerContainer) page.get().findViewById(R.id.pager_container)).getViewPager().getAdapter();
        // The adapter's private player field is read by reflection to inspect the shadow player's
        // state.
        MediaPlayer first = ReflectionHelpers.getField(adapter, "player");
        // Preparation runs asynchronously, so the player stays in PREPARING until the main looper
        // runs its callbacks, then reaches STARTED.
        assertEquals("prepared off the UI thread", ShadowMediaPlayer.State.PREPARING, shadowOf(first).getState());
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // A second tap pauses playback; the icon goes back to play, and the player is released
        // rather than kept.
        play.performClick();
        assertEquals(R.drawable.play_button, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
        assertEquals("the paused player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());

        ring.findViewById(R.id.btMobileHitOrder).performClick();
        // Confirming the dialog sends the order; the server records one entry pairing the
        // signed-in phone with this ring.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String accepted = screen.getString(R.string.application_accepted_for_processing);
        waitUntil(() -> accepted.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("[501234567|22]", server.ringOrders.toString());
        assertTrue("requests are not logged", ShadowLog.getLogsForTag("ASSA_CONFIRM-MELODY==").isEmpty());

        ring.findViewById(R.id.btMobileHitMakeAGift).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        ((EditText) gift.findViewById(R.id.etPhoneNumber)).setText("");
        gift.findViewById(R.id.text_view_ok).performClick();
        assertEquals(screen.getString(R.string.error_0010), waitForMessage());
        ((EditText) gift.findViewById(R.id.etPhoneNumber)).setText("+38067111");
        gift.findViewById(R.id.text_view_ok).performClick();
        assertEquals(screen.getString(R.string.error_0010), waitForMessage());
        assertEquals(0, server.gifts.size());
        ((EditText) gift.findViewById(R.id.etPhoneNumber)).setText("+380671112233");
        gift.findViewById(R.id.text_view_ok).performClick();
        waitUntil(() -> server.gifts.size() == 1);
        assertEquals("501234567|671112233|22", server.gifts.get(0));

        // Playing again creates a fresh player, which destroying the page must release.
        play.performClick();
        MediaPlayer player = ReflectionHelpers.getField(adapter, "player");
        page.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * In the filtered grid the ring sits at position 0 instead of 1, so the opened page must
     * follow the filtered adapter.
     */
    @Test
    public void tapOnAFilteredGridOpensThatRing() throws Exception {
        final MobileHitActivity screen = catalogue();
        searchView(screen).setQuery("осе", false);
        waitUntil(() -> names(screen).equals("Осень - Хор;"));
        ringPage(screen, 0, "Осень");
    }
}
