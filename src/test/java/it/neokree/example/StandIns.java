package it.neokree.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.login.LoginFragment;
import com.facebook.login.LoginManager;
import com.raltaren.superlistview.SuperListview;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import it.neokree.example.light.CustomDrawerHeader;

import org.robolectric.Robolectric;

/**
 * Joins the app under Robolectric to the stand-in server of stubs/server, run in a JVM of its own
 * over a fresh copy of the sample data in target/stub-data.
 */
public final class StandIns {

    public static final Path DATA = Paths.get(System.getProperty("stub.data", "target/stub-data")).toAbsolutePath();
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        try {
            // Android's own HttpURLConnection is OkHttp: the Facebook SDK needs its behaviour
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySetBySandboxBefore) {
        }
        if (answers()) { // started by an earlier sandbox of this JVM
            return;
        }
        copy(Paths.get("stubs", "server", "data"), DATA);
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/StubServer.java", DATA.toString())
                .redirectErrorStream(true)
                .redirectOutput(DATA.resolveSibling("stub-server.log").toFile())
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!answers()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("stand-in server did not start: see " + DATA.resolveSibling("stub-server.log"));
            }
            Thread.sleep(200);
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the app from its launcher activity to the main screen, as the user starts it. */
    public static CustomDrawerHeader startApp() throws Exception {
        start();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (CustomDrawerHeader) launchNext(splash);
    }

    /** Waits for the activity that the given one starts. */
    public static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates and shows the activity that the given one starts, as Android would. */
    public static Activity launchNext(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the started login screen as the SDK's LoginFragment does when the user logs in with the token. */
    public static void answerLogin(Activity from, Intent login, AccessToken token) throws Exception {
        Method pending = LoginManager.class.getDeclaredMethod("getPendingLoginRequest");
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", pending.getReturnType(), AccessToken.class);
        Field key = LoginFragment.class.getDeclaredField("RESULT_KEY");
        pending.setAccessible(true);
        result.setAccessible(true);
        key.setAccessible(true);
        Parcelable answer = (Parcelable) result.invoke(null, pending.invoke(LoginManager.getInstance()), token);
        shadowOf(from).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra((String) key.get(null), answer));
    }

    /** Pulls the list to refresh and, once the reload has started, scrolls it before the reload answers. */
    public static void pullToRefresh(SuperListview view) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view.getSwipeToRefresh())).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ListView list = view.getList();
        list.scrollListBy(list.canScrollList(1) ? list.getHeight() : -list.getHeight());
    }

    /** Changes the stand-in's data until the returned handle is closed. */
    public static AutoCloseable edit(String file, String from, String to) throws IOException {
        final Path path = DATA.resolve(file);
        final byte[] before = Files.readAllBytes(path);
        String text = new String(before, "UTF-8");
        if (!text.contains(from)) {
            throw new IllegalArgumentException(file + " holds no " + from);
        }
        Files.write(path, text.replace(from, to).getBytes("UTF-8"));
        return () -> Files.write(path, before);
    }

    /** Lets the paused main looper run, with real time passing, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Each request the stand-in received, one line each. */
    public static String requests() throws IOException {
        Path log = DATA.resolve("requests.log");
        return Files.exists(log) ? new String(Files.readAllBytes(log), "UTF-8") : "";
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.deleteIfExists(to.resolve("requests.log"));
    }
}
