/*
 * Boots the app in Robolectric from SplashActivity and prints each screen it reaches. After each
 * screen the main looper advances 600 ms and the next started intent, if any, is built into an
 * activity and printed, up to three times. A screen with a finish button gets a business name and
 * mobile typed in and Finish pressed, and the loop then picks up whatever that started. print
 * walks the decor view tree, writing the visible views that have text, a hint, or an id.
 */
package com.dalrora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrora.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app from its launcher activity in Robolectric and prints each screen it reaches with what it shows.
 * On the setup screen it types the business name and mobile given as -Dbusiness.name and -Dbusiness.mobile and
 * presses Finish. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        // At most three screens after the splash.
        for (int screens = 0; screens < 3; screens++) {
            // Runs messages due within 600 ms of simulated time, so delayed starts take effect.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Only intents started by the current activity are seen; getNextStartedActivity takes
            // the intent off the queue.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Nothing was started, so the walk ends here.
            if (next == null) {
                return;
            }
            // Built with the intent, so its extras reach the new screen.
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            print(activity);
            // A finish button marks the setup screen.
            if (activity.findViewById(R.id.finish_btn) != null) {
                ((EditText) activity.findViewById(R.id.business_name)).setText(System.getProperty("business.name", "My Business"));
                ((EditText) activity.findViewById(R.id.mobile_number)).setText(System.getProperty("business.mobile", "9876543210"));
                System.out.println("  (typed the business name and mobile, pressed Finish)");
                activity.findViewById(R.id.finish_btn).performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only explicit intents carry a component; an implicit one has none and getClassName
            // fails.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        show(activity.getWindow().getDecorView(), "  ");
    }

    private static void show(View view, String indent) {
        // A hidden view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            // An empty field with a hint still prints: hint "Name" gives "EditText:  (Name)".
            if (text.getText().length() > 0 || hint.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the output is one flat list.
                show(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
