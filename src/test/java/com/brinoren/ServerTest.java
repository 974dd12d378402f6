package com.brinoren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.Selectlanguage;
import com.brinoren.Activity.SplashActivity;
import com.brinoren.Utils.AppControler;
import com.brinoren.Utils.Constant;
import com.brinoren.stub.ApiServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: starts a fresh stand-in web API (stubs/server) for each test, on a free
 * port, points AppControler.appurl at it, and drives the screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static ApiServer server;
    private static final AtomicInteger clients = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(0, "stubs/server/seed.properties");
        AppControler.appurl = "http://localhost:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where android-async-http delivers replies, until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the screen that {@code from} starts next, checks its class and creates it. */
    protected static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
        waitUntil("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types an amount that is no number, such as ".", presses the button and expects the minimum-amount message. */
    protected static void refusesMalformedAmount(Activity a, int field, int button) {
        type(a, field, ".");
        a.findViewById(button).performClick();
        assertEquals(Constant.minimamamt_msg, ShadowToast.getTextOfLatestToast());
    }

    /** The message of the latest dialog, such as one shown by Constant.showmessage. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Signs a new client up through the web API and saves its token as the app does. */
    protected static String newClient() throws Exception {
        String email = "client" + clients.incrementAndGet() + "@test.example";
        saveToken(call("POST", "auth/signup", null,
                "clientid=C1&email=" + email + "&password=secret1&password_confirmation=secret1"));
        return email;
    }

    /** Logs the seed file's account, issued by the programme, in through the web API. */
    protected static void issuedClient() throws Exception {
        saveToken(call("POST", "auth/login", null, "email=client@example.com&password=Temp1234"));
    }

    private static void saveToken(JSONObject reply) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("language", "en").putString("token", reply.getString("token")).commit();
    }

    /** A direct web API call, for setting up what a test starts from; the body is url-encoded. */
    protected static JSONObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppControler.appurl + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    protected static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .getString("token", "");
    }

    /** Starts the app as a launch does (Selectlanguage with the saved language, the splash) and waits for the home screen's profile. */
    protected static MainActivity home() throws Exception {
        MainActivity main = next(next(start(Selectlanguage.class), SplashActivity.class), MainActivity.class);
        waitUntil("the profile", () -> main.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).contains("adminname"));
        return main;
    }

    /** Like next(), but keeps the controller, to pause and resume a screen as the system does when another one covers it. */
    protected static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> screen) throws Exception {
        waitUntil("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Lays a list out in a tall window and gives its rows, as a person sees them. */
    protected static List<View> rows(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** A list's rows as text: the given views of each row, joined by spaces, rows by " | ". */
    protected static String table(Activity a, int listId, int... ids) {
        StringBuilder b = new StringBuilder();
        for (View row : rows(a, listId)) {
            b.append(b.length() > 0 ? " | " : "");
            for (int i = 0; i < ids.length; i++) {
                String shown = ((TextView) row.findViewById(ids[i])).getText().toString();
                b.append(i > 0 ? " " : "").append(shown.replaceAll("\\s+", " ").trim());
            }
        }
        return b.toString();
    }

    /** Goes back from a screen that finished itself to the screen below it, which resumes. */
    protected static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
    }

    /** Idles the main looper until what is seen is the expected text; else fails showing what was seen. */
    protected static void waitFor(final String expected, final Callable<String> seen) throws Exception {
        try {
            waitUntil(expected, () -> expected.equals(seen.call()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, seen.call());
            throw timedOut;
        }
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE) of the latest dialog, then idles. */
    protected static void press(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(button)
                : ((android.app.AlertDialog) d).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
