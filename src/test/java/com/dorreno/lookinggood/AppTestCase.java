/*
 * Base for the app's Robolectric tests. Before each test it starts the StandInServer once and sets
 * lookinggood.api and lookinggood.portal to its base URL. It then nulls static fields that still
 * hold the previous test's objects and runs AppInstance.onCreate on the fresh state. The helpers
 * build on each other: startLogin, logIn, syncedList and openFirstSite each wait for the
 * asynchronous work of their step through waitFor.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorreno.lookinggood.api.ApiFactory;
import com.dorreno.lookinggood.base.AppInstance;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.storage.DatabaseHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.AppStart;
import server.StandInServer;

/** Runs the app from its manifest against the server stand-in, one per test JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    /**
     * Static, so one server serves every test in the JVM; startApp creates it on first use.
     */
    protected static StandInServer server;
    protected AppInstance app;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = StandInServer.start("stubs/server/data.json");
            System.setProperty("lookinggood.api", server.baseUrl());
            System.setProperty("lookinggood.portal", server.baseUrl());
        }
        // Robolectric makes a new Application per test but keeps the app's statics.
        for (Object[] field : new Object[][]{{DatabaseHelper.class, "database"}, {AppInstance.class, "database"},
                {ApiFactory.class, "service"}, {DialogUtils.class, "loadingDialog"},
                {DialogUtils.class, "progressDialog"}}) {
            // Each named field must exist, or getDeclaredField throws and the test fails in setup;
            // static fields take null as the instance argument.
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps parsed path configurations in this static map; clearing it makes them
        // be read again for this test's Application.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        AppInstance.currentAssessment = null;
        app = (AppInstance) RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate once; running it again after the resets lets the
        // app build its state anew.
        app.onCreate();
    }

    /**
     * Up to 500 rounds of idling the main looper, checking, and sleeping 20 ms, which is about 10
     * seconds of sleep before it fails with the name given.
     */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Runs callbacks that background work has posted to the main thread, so the condition
            // sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The launcher screen, online, once its captcha shows. */
    protected LoginActivity startLogin() throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Object first = newCaptcha(login, null);
        // The screen shows one captcha before the connectivity broadcast and loads another after
        // it; waiting for a drawable other than first shows the broadcast was handled.
        AppStart.sendConnectivityChange(login);
        newCaptcha(login, first);
        return login;
    }

    /** Waits until the login screen shows a captcha image other than the one given; returns it. */
    protected static Object newCaptcha(LoginActivity login, Object shown) throws InterruptedException {
        final ImageView captcha = login.findViewById(R.id.captcha_image);
        // Drawables are compared as objects, not by pixels; a null shown accepts any drawable.
        waitFor("new captcha", () -> captcha.getDrawable() != null && captcha.getDrawable() != shown);
        return captcha.getDrawable();
    }

    protected static void type(android.app.Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    protected static void login(LoginActivity login, String user, String password, String captcha) {
        type(login, R.id.login_uname, user);
        type(login, R.id.login_pass, password);
        type(login, R.id.captcha_value, captcha);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen; returns once it has opened the list. */
    protected void logIn(String user, String password) throws InterruptedException {
        final LoginActivity login = startLogin();
        // lastCaptchaText is the text of the captcha the server issued last, which is the one on
        // screen.
        login(login, user, password, server.lastCaptchaText());
        waitFor("login", login::isFinishing);
        // The caller's list comes from syncedList, so the intent the login started is read and
        // dropped.
        shadowOf(login).getNextStartedActivity();
    }

    /** The list screen once it has synced and shows rows. */
    protected AssessmentListActivity syncedList() throws InterruptedException {
        final AssessmentListActivity list = Robolectric.buildActivity(AssessmentListActivity.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.rv_site_list);
        // Child count equal to item count means every row is laid out; requiring more than zero
        // keeps an empty adapter from passing before the sync.
        waitFor("synced rows", () -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount()
                && rows.getChildCount() > 0);
        return list;
    }

    /** Taps a row as a finger would: down, then up. */
    protected static void tap(RecyclerView rows, int position) {
        // Pending layout finishes first. getChildAt takes a child index, which matches the adapter
        // position only while the list is at its top.
        settle();
        View row = rows.getChildAt(position);
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down and an up 50 ms apart at the row's centre, in the RecyclerView's coordinates,
        // reads as a click and not as a long press.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a site row's assess button. */
    protected static void assess(AssessmentListActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.rv_site_list);
        // The row must be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.site_list_row_assess).performClick();
    }

    /** Logs in as assessor1, syncs, and opens the first site's facilities screen. */
    protected ActivityController<FacilitiesActivity> openFirstSite() throws InterruptedException {
        logIn("assessor1", "Assess#2026");
        AssessmentListActivity list = syncedList();
        assess(list, 0);
        // Builds the facilities screen from the intent that the assess button started.
        ActivityController<FacilitiesActivity> facilities = Robolectric.buildActivity(FacilitiesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        final RecyclerView facilityRows = facilities.get().findViewById(R.id.rv_facilities);
        waitFor("facility rows", () -> facilityRows.getChildCount() == 2);
        return facilities;
    }

    protected static QuestionnairesActivity openFacility(FacilitiesActivity facilities, int position) {
        tap((RecyclerView) facilities.findViewById(R.id.rv_facilities), position);
        return Robolectric.buildActivity(QuestionnairesActivity.class,
                shadowOf(facilities).getNextStartedActivity()).setup().get();
    }

    /** Lets posted work and the next layout pass run. */
    protected static void settle() {
        // Advances the main looper's clock by 100 ms, running anything posted with a delay up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A dialog without the standard message view gives an empty string.
        return message == null ? "" : message.getText().toString();
    }

    protected static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the support and the framework AlertDialog; any other dialog type fails the
        // cast.
        View button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
