package app.fenvetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fenvetor.activities.LoginScreen;
import app.fenvetor.activities.SplaceScreen;
import app.fenvetor.constants.Constants;

import backend.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The test side of the backend stand-in: one server per test JVM, on a free loopback port, with
 * the app pointed at it before Constants first loads, plus ways to make accounts on it and to
 * wait for the app's background work.
 */
public final class Backend {
    private static ApiServer server;
    private static int accounts;
    /** The controller of the screen that follow built last. */
    public static ActivityController<? extends Activity> shown;
    private static final Map<String, String> emails = new HashMap<>();

    /** Starts the server once, and empties the app's shared lists as on a fresh start. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new ApiServer(0);
            System.setProperty("fenvetor.baseurl", server.apiUrl());
        }
        Constants.NearbyList.clear();
        Constants.FavList.clear();
        Constants.WinkList.clear();
        Constants.inboxList.clear();
    }

    public static String email(String id) {
        return emails.get(id);
    }

    public static String url() {
        return server.apiUrl();
    }

    /** Posts body to the named call as the app does, and returns the reply. */
    public static JSONObject call(String file, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + file).openConnection();
        connection.setDoOutput(body != null);
        if (body != null) {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs work and returns what the server printed meanwhile. */
    public static String printed(Callable<?> work) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            work.call();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Opens the verification link found in the server's output. */
    public static void verify(String printed) throws Exception {
        Matcher link = Pattern.compile("verify\\.php\\?code=[\\w-]+").matcher(printed);
        if (!link.find()) {
            throw new AssertionError("no verification link in: " + printed);
        }
        call(link.group(), null);
    }

    /**
     * A verified account with a unique email, placed at lat/lon, its profile set from fields
     * (name, dob and gender go to register.php, the rest to update_profile.php). Returns its id.
     */
    public static String account(String lat, String lon, String... fields) throws Exception {
        String email = "user" + (++accounts) + "@test.example";
        JSONObject register = new JSONObject().put("name", "User" + accounts).put("email", email)
                .put("password", "secret").put("dob", "05-Mar-1990").put("gender", "Male").put("lat", lat).put("lon", lon);
        JSONObject update = new JSONObject().put("role", "Top").put("host", "YES").put("travel", "YES");
        for (int i = 0; i < fields.length; i += 2) {
            (register.has(fields[i]) ? register : update).put(fields[i], fields[i + 1]);
        }
        String out = printed(() -> call("register.php", register));
        verify(out);
        String id = call("login.php", new JSONObject().put("email", email).put("password", "secret"))
                .getJSONObject("data").getString("id");
        call("update_profile.php", update.put("user_id", id));
        emails.put(id, email);
        return id;
    }

    /** Gives the account a picture. */
    public static void picture(String id) throws Exception {
        call("update_delete_img.php", new JSONObject().put("user_id", id).put("profile_status", "update").put("img", "AAAA"));
    }

    /** The account's online_time as the server reports it. */
    public static String status(String id) throws Exception {
        return call("get_profile.php", new JSONObject().put("user_id", id)).getJSONObject("data").getString("online_time");
    }

    /**
     * The names shown on the grid or list's rows, top to bottom, after a layout pass; those that
     * start with prefix only, and always the first.
     */
    public static List<String> names(RecyclerView list, String prefix, int... nameIds) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : nameIds) {
                TextView name = list.getChildAt(i).findViewById(id);
                if (name != null && (i == 0 || name.getText().toString().startsWith(prefix))) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    /** Taps the screen's view with that id and runs the main looper through what the tap posted. */
    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock, by step) until done holds, for 10 s at the most. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Builds and shows the screen of class type that from started. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
                shown = controller;
                return controller.get();
            }
        }
        throw new AssertionError(from + " did not start " + type.getSimpleName());
    }

    /** Starts the app from its launcher screen and follows it to the screen of class type. */
    public static <T extends Activity> T launch(Class<T> type) throws Exception {
        SplaceScreen splash = Robolectric.buildActivity(SplaceScreen.class).setup().get();
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // Robolectric keeps one list of started screens for the whole app: forget the older ones.
        }
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash, type);
    }

    /** Types email and password into the sign-in screen and taps Sign in. */
    public static void signIn(LoginScreen login, String email, String password) {
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Signs the account in from the launcher and returns the screen of class type it opens. */
    public static <T extends Activity> T signIn(String id, Class<T> type) throws Exception {
        LoginScreen login = launch(LoginScreen.class);
        signIn(login, email(id), "secret");
        await(login::isFinishing);
        return follow(login, type);
    }
}
