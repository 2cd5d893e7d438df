package team.sls.digrass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import platform.core.net.rpc.DigrassClient;
import stub.server.StandInServer;

/**
 * Drives ActivityMain as a user does, against the stand-in server: type into the real fields, click the real
 * buttons, let the real callbacks run on the main looper and read what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected static StandInServer server;
    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;

    /** The server lives for the whole JVM; every test gets a fresh app (storage, prefs) on top of it. */
    protected static synchronized StandInServer server() throws Exception {
        if (server == null) server = StandInServer.start(0, 1000);
        System.setProperty(DigrassClient.SERVER_PROPERTY, server.url());
        return server;
    }

    @Before
    public void startServer() throws Exception {
        server();
    }

    @After
    public void closeActivity() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the app on its first screen and waits until the initial sync has left SyncFragment. */
    protected ActivityMain launch() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        waitUntil("the initial sync to finish", () -> !(current() instanceof SyncFragment));
        return activity;
    }

    protected Fragment current() {
        idle();
        return activity.navigator.currentFragment();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads meanwhile. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what + "; screen shows " + visibleTexts());
    }

    protected <T extends Fragment> T waitForScreen(Class<T> screen) {
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    protected void waitForText(String text) {
        waitUntil("\"" + text + "\"", () -> visibleTexts().stream().anyMatch(t -> t.contains(text)));
    }

    protected View view(int id) {
        idle();
        View found = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) found = dialog.findViewById(id);
        if (found == null) found = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), found);
        return found;
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        idle();
    }

    /** The texts a user sees now: the activity's views and a showing dialog's. */
    protected List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (activity != null) collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
