/*
 * The program's start command: mvn -q test -Dtest=AppHost (as root: the replacement server takes ports 80 and 443).
 * A runner, not a test (its name is outside surefire's *Test pattern, so mvn test leaves it out). It does the
 * host's part and no more: starts the replacement shop server (stubs/server), lets Robolectric bring up the
 * application the manifest names (ShopApp), starts the launcher activity the manifest names through the
 * PackageManager's launch intent, runs the main looper until the main screen's data has come in, and prints
 * what the main screen shows: its visible texts in order, then those of a dialog shown over it.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        ShopServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through onCreate, onStart and onResume and makes its window
        // visible in one synchronous call; on a device the system drives these steps itself.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        // The data has come in when the screen's texts have changed and then stayed the same for 2 s (at most 30 s).
        List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<>());
        boolean changed = false;
        long stableSince = System.currentTimeMillis(), end = stableSince + 30000;
        while (System.currentTimeMillis() < end && !(changed && System.currentTimeMillis() - stableSince > 2000)) {
            // A device's main looper runs by itself; here the loop has to idle it so that queued
            // work, such as the HTTP results that OkHttpUtils' main handler posts, gets run.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = texts(main.getWindow().getDecorView(), new ArrayList<>());
            if (!now.equals(shown)) {
                shown = now;
                changed = true;
                stableSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }

        System.out.println();
        System.out.println(app.getClass().getSimpleName() + " / " + launcher.getSimpleName() + " shows:");
        for (String t : shown)
            System.out.println("  " + t);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("and over it, a dialog:");
            for (String t : texts(dialog.getWindow().getDecorView(), new ArrayList<>()))
                System.out.println("  " + t);
        }
    }

    /** The texts of the TextViews under v that are on the screen, in layout order (an empty text field shows its hint). */
    private static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
                t = ((EditText) v).getHint();
            if (t.toString().trim().length() > 0)
                into.add(t.toString().trim());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), into);
        return into;
    }
}
