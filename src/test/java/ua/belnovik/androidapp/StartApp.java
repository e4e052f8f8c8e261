/*
 * Serves as a runnable probe rather than a check, since it asserts nothing. Its output is the
 * simple class name of the screen the splash opened, followed by one line per visible text or edit
 * field in layout order, found by a depth-first walk from the content root.
 */
package ua.belnovik.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ua.belnovik.androidapp.activity.SplashActivity;

/**
 * Starts the app as its host would (README): SplashActivity, its 2-second delay, then the screen
 * it opens, whose texts are printed. Run with -Dtest=StartApp -Dserver.url=http://127.0.0.1:PORT
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is not fixed in advance, so its class is loaded from the intent's
        // component name and narrowed to Activity before Robolectric builds it.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so a hidden group
        // prints nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            // Edit fields print as [text] (hint), so an empty field still shows its hint. Other
            // text views print only when their text is not empty.
            System.out.println("[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
