package ua.belnovik.androidapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.DrawableInflater;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.server.ServiceFacade;

/**
 * Starts the stand-in server for each test and points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StandInServer server;
    private HttpServer bare;

    @Before
    public void startServer() throws Exception {
        // The framework's Resources load drawable classes through the JVM's class loader, not
        // Robolectric's: give ProgressDialog's spinner its class from the sandbox.
        Map<String, Constructor<?>> constructors =
                ReflectionHelpers.getStaticField(DrawableInflater.class, "CONSTRUCTOR_MAP");
        String spinner = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
        constructors.put(spinner, Class.forName(spinner).getConstructor());
        server = new StandInServer(0, new File("stubs/standin/seed.xml"));
        server.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        if (bare != null) bare.stop(0);
        System.clearProperty("server.url");
    }

    /**
     * Points the app at a server that answers every request with the status and no body, once
     * the returned latch is released.
     */
    protected CountDownLatch bareServer(final int status) throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.setExecutor(Executors.newCachedThreadPool());
        bare.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        bare.start();
        System.setProperty("server.url", "http://127.0.0.1:" + bare.getAddress().getPort());
        return release;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.USER_STORAGE, Context.MODE_PRIVATE);
    }

    /** The saved credentials and a live session for a seeded account, as after a login. */
    protected void signIn(String phone) {
        prefs().edit().putString(Constants.USER_STORAGE_PHONE, phone)
                .putString(Constants.USER_STORAGE_PASSWORD, server.accounts.get(phone).password).commit();
        ServiceFacade.tokenID = "session-" + phone;
        server.tokens.put(ServiceFacade.tokenID, phone);
    }

    /** The home screen of a signed-in account once its profile and plans have loaded. */
    protected BaseActivity home(String phone) throws Exception {
        signIn(phone);
        final BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        waitUntil(() -> text(home, R.id.tvUserName).length() > 0
                && BaseActivity.tariffItems.size() == server.tariffs.size());
        return home;
    }

    /** Shows a drawer page and returns its list once it holds the given number of rows. */
    protected static ListView page(BaseActivity home, int menuItem, int list, final int rows) throws Exception {
        home.findViewById(menuItem).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        final ListView view = (ListView) home.findViewById(list);
        waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return view;
    }

    /** Taps a row of a list and returns the intent it starts. */
    protected static Intent tapRow(Activity screen, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        boolean met;
        while (!(met = condition.call()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", met);
    }

    /** Runs the main looper for a while, for answers that leave the screen as it is. */
    protected static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The text of the newest info dialog once it shows the message. */
    protected static String waitForMessage() throws Exception {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.message) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }
}
