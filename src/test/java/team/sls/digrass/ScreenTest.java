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

    /** FileProvider keeps each authority's roots in a static map, but every test has a new files dir: forget them. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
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

    /**
     * Registers a new wallet through the real screens (list "+" -> name -> phone -> the OTP the server issued)
     * and returns it once its WalletFragment shows it synced. name is "First Surname"; phone needs 10+ digits, unique per JVM.
     */
    protected app.ledger.LedgerClient registerWallet(String name, String phone) {
        waitForScreen(team.sls.digrass.wallet3.WalletListFragment.class);
        typeOtp(enterNameAndPhoneToCode(name, phone));
        waitForScreen(team.sls.digrass.wallet3.WalletFragment.class);
        waitUntil("the new wallet to sync", () -> !view(R.id.progressView).isShown()
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing());
        return ((App) activity.getApplication()).getCurrentWallet();
    }

    /** From the wallet list: "+", the name screen ("First Surname"), then the phone screen; the app then moves on. */
    protected void enterNameAndPhone(String name, String phone) {
        click(team.sls.customviews.ViewIds.toolbarButtonAdditional);
        waitForScreen(team.sls.digrass.registration.RegisterNameFragment.class);
        String[] parts = name.split(" ", 2);
        type(R.id.editTextFirstName, parts[0]);
        type(R.id.editTextSurname, parts.length > 1 ? parts[1] : "Test");
        click(R.id.buttonNext);
        waitForScreen(team.sls.digrass.registration.RegisterPhoneFragment.class);
        type(R.id.editTextPhoneNumber, phone);
        click(R.id.buttonNext);
    }

    /** enterNameAndPhone, then the code screen; returns the code the server sent to phone. */
    protected String enterNameAndPhoneToCode(String name, String phone) {
        enterNameAndPhone(name, phone);
        waitForScreen(team.sls.digrass.registration.RegisterOtpFragment.class);
        return server.otp(phone.replaceAll("\\D", ""));
    }

    /** Types a code digit by digit into the OtpView's fields, as a user does. */
    protected void typeOtp(String code) {
        typeOtp(code, 0);
    }

    /** Types digits into the OtpView's fields from field first on. */
    protected void typeOtp(String digits, int first) {
        List<EditText> fields = new ArrayList<>();
        collectFields(view(R.id.otpView), fields);
        for (int i = 0; i < digits.length(); i++) {
            fields.get(first + i).setText(digits.substring(i, i + 1));
            idle();
        }
    }

    private static void collectFields(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectFields(((ViewGroup) view).getChildAt(i), fields);
        }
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

    /** The project's buttons (TextButton, ProgressButton, ...) take clicks on their inner background view. */
    protected void click(int id) {
        View target = view(id);
        View inner = target.hasOnClickListeners() ? target : listening(target);
        (inner != null ? inner : target).performClick();
        idle();
    }

    /** The first view inside that holds a click listener (ThemedButton's background, TextImageButton's button), or null. */
    private static View listening(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = listening(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the visible text (a bottom-bar tab, a list row): the nearest view holding it that takes clicks. */
    protected void clickText(String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no clickable \"" + text + "\" in " + visibleTexts(), v);
        v.performClick();
        idle();
    }

    /** The nearest view that takes clicks above the first visible TextView showing text, or null. */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            if (v.hasOnClickListeners()) return v;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the last toast (ColorSnackbar shows its messages as toasts with a custom view). */
    protected String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(team.sls.customviews.ViewIds.textToast)).getText().toString();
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

    /** A text laid out with no width (a row's earlier view took it all) is not seen. */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getWidth() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
