package welvivex.apps.easydrugs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts screens as Android would and follows them the way a user does. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs create, start and resume, so the screen is ready to use when returned.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Starts a screen with string extras given as name, value pairs. */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        return controller(screen, extras).get();
    }

    /** Clicks the view with the given id, as a tap on it does. */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view on screen", view);
        view.performClick();
        // Runs the work the click posted to the looper, so callers can check the result straight
        // away.
        idle();
    }

    /** The intent of the screen the activity started last; fails when it started none. */
    static Intent started(Activity activity) {
        // getNextStartedActivity takes the intent off the queue; a second call gives the next one
        // or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        return intent;
    }

    /** Starts the screen that the activity started last, with its intent. */
    static <T extends Activity> T follow(Activity activity, Class<T> expected) {
        Intent intent = started(activity);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // A new activity is built from the intent; the one that started it is not paused or
        // stopped.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps an entry on Home, paid or not, and starts the screen it opens. */
    static <T extends Activity> T fromHome(int entry, boolean paid, Class<T> screen) {
        Home home = start(Home.class);
        // Set after Home has started, since its start-up billing check leaves the app unpaid.
        Home.mSubscribedToFullFeatures = paid;
        click(home, entry);
        return follow(home, screen);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds, before failing.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** The text of each row of a list: its name view, or the row itself for a header. */
    static List<String> rows(AdapterView<?> list, int nameId) {
        Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, off-screen rows included. A header
            // row has no name view, so its own text is used.
            View row = adapter.getView(i, null, list);
            View name = row.findViewById(nameId);
            names.add(((TextView) (name != null ? name : row)).getText().toString());
        }
        return names;
    }
}
