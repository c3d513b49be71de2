/*
 * Walks the app's screen chain under Robolectric, starting from Splash. Each screen is built from
 * the intent the previous one started, given two seconds, then its visible text is dumped. The
 * walk ends when no screen is started or when the started intent belongs to another package. In
 * that case the request is answered with RESULT_OK instead of being opened.
 */
package elsavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import elsavia.main.Splash;

/**
 * The start: runs the app under Robolectric against the stand-in backend, from Splash through each
 * screen it opens, and prints what each screen shows. The screen-capture request is allowed.
 */
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent next = new Intent(app, Splash.class);
        while (next != null) {
            // The class is loaded by name from the intent, so any screen in this process can be
            // built.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            long settled = System.currentTimeMillis() + 2000;
            // The condition just waits out the two seconds, while waitFor keeps idling the looper
            // so network answers and posted work land.
            waitFor(() -> System.currentTimeMillis() > settled);
            // This also removes the intent from Robolectric's record, so each loop sees only what
            // this screen started.
            next = shadowOf(activity).getNextStartedActivity();
            // An intent into another package, such as the system's screen-capture permission
            // screen, can't be built here. The walk stops there after granting it.
            if (next != null && !next.getComponent().getPackageName().equals(app.getPackageName())) {
                // receiveResult hands the result to the activity's onActivityResult with this
                // intent as the answered request.
                shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent());
                next = null;
            }
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk over the view tree. A shown TextView prints its text; any other shown view
     * with a content description prints that in brackets and is not descended into; other groups
     * are walked child by child.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null && view.isShown()) {
            System.out.println("[" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
