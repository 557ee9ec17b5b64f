package com.rennevex.ezhuanjiao;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.ui.MainActivity;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the app under Robolectric, as Android would be: it builds each activity and service
 * that the app starts, covers and uncovers screens, hands results back, and runs the main looper
 * while the backend and the XMPP server (stubs/start.sh) answer.
 */
public class AppHost {
    static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Screen caller;
        int requestCode;
    }

    static final List<Screen> screens = new ArrayList<>();
    static final Map<String, Service> services = new HashMap<>();

    /** The backend and prosody, started as the README starts them, and stopped at exit if started here. */
    public static void servers() throws Exception {
        if (listening(80) && listening(5222)) return;
        run("stubs/start.sh");
        if (System.getProperty("ezj.stop") == null) {
            System.setProperty("ezj.stop", "1");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> run("stubs/stop.sh")));
        }
    }

    static void run(String script) {
        try {
            if (new ProcessBuilder("sh", script).inheritIO().start().waitFor() != 0) throw new IllegalStateException(script);
        } catch (Exception e) {
            throw new IllegalStateException(script, e);
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A fresh host for each test: the screens, services and XMPP session of the test before end. */
    public static void reset() {
        for (Screen s : screens) {
            try {
                if (!s.controller.get().isDestroyed()) s.controller.pause().stop().destroy();
            } catch (IllegalStateException e) {
                // destroyed; only its window's pending layout pass belonged to the test before's main looper
            }
        }
        for (Service s : services.values()) s.onDestroy();
        screens.clear();
        services.clear();
        // the app's process ends: its XMPP connection listener (TaxiConnectionListener) logs in no more
        if (MainActivity.instance != null) SPUtils.put(MainActivity.instance, "isXmppClose", true);
        XmppConnUtils.getInstance().closeConnection();
        JYYApplication.myself = null;
        DBUtils.daoConfig = null;
    }

    /** The app started by a user who logged in before (J1): the main screen once logged in. */
    public static MainActivity login(User user) throws Exception {
        servers();
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "isFirstRun", false);
        SPUtils.put(app, "phone", user.phone);
        SPUtils.put(app, "pwd", user.password);
        launch();
        return waitFor("the main screen", () -> top() instanceof MainActivity ? (MainActivity) top() : null);
    }

    /** Starts the launcher activity as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts a screen as another app or the system would. */
    public static Activity start(Intent intent) {
        open(intent, null, -1);
        return top();
    }

    @SuppressWarnings("unchecked")
    static void open(Intent intent, Screen caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            return; // an outside app's screen (gallery, dialer ...): not part of this app
        }
        // handed over through a Parcel as Android does: the new screen shares no object with its caller
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        Screen covered = topScreen();
        if (covered != null) covered.controller.pause().stop();
        Screen s = new Screen();
        s.intent = intent;
        s.caller = caller;
        s.requestCode = requestCode;
        screens.add(s);
        s.controller = Robolectric.buildActivity(type, intent).setup();
    }

    static Screen topScreen() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).controller.get().isFinishing()) return screens.get(i);
        }
        return null;
    }

    /** The screen the user sees. */
    public static Activity top() {
        Screen s = topScreen();
        return s == null ? null : s.controller.get();
    }

    /** One step of the device: the main looper runs 10 ms, then what the app started or finished is handled. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.onStartCommand(i, 0, 1);
        }
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            Screen caller = topScreen();
            ShadowActivity.IntentForResult forResult = caller == null ? null
                    : shadowOf(caller.controller.get()).getNextStartedActivityForResult();
            open(i, caller, forResult == null ? -1 : forResult.requestCode);
        }
        boolean uncovered = false;
        for (Screen s : new ArrayList<>(screens)) {
            Activity a = s.controller.get();
            if (!a.isFinishing()) continue;
            screens.remove(s);
            if (!a.isDestroyed()) s.controller.pause().stop().destroy();
            if (s.requestCode >= 0 && s.caller != null && !s.caller.controller.get().isFinishing()) {
                shadowOf(s.caller.controller.get()).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            uncovered = true;
        }
        Screen t = topScreen();
        if (uncovered && t != null && t.controller.get().isDestroyed() == false) t.controller.restart().resume();
    }

    /** Lets about ms of time pass for the app. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition gives a value other than null and false; fails after 30 s. */
    public static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            step();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            sleep();
        }
        throw new AssertionError("timed out waiting for " + what + "; screen " + top() + " shows " + texts(top()));
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that a screen shows. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        if (a != null) collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts that a dialog shows. */
    public static List<String> texts(android.app.Dialog d) {
        List<String> out = new ArrayList<>();
        if (d != null) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    static long lastTap;

    /** A user's tap on the view: taps come at least 300 ms apart (xUtils' @Event handlers drop quicker ones). */
    public static boolean tap(View v) {
        run(lastTap + 310 - System.currentTimeMillis());
        lastTap = System.currentTimeMillis();
        return v.performClick();
    }

    /** A tap on the text the screen shows: on the nearest view around it that takes taps. */
    public static boolean tap(Activity a, String text) {
        return tap(a.getWindow().getDecorView(), text);
    }

    /** A tap on the text shown inside the view (a popup's, a dialog's). */
    public static boolean tap(View root, String text) {
        for (View v : found(root, text)) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return tap(v);
        }
        List<String> shown = new ArrayList<>();
        collect(root, shown);
        throw new AssertionError("no " + text + " among " + shown);
    }

    /** The shown text views inside the view whose text is the text. */
    public static List<View> found(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown() || !text.equals(((TextView) v).getText().toString()));
        return found;
    }

    /** The screen of the type, once the user sees it. */
    public static <T extends Activity> T screen(Class<T> type) throws Exception {
        return waitFor(type.getSimpleName(), () -> type.isInstance(top()) ? type.cast(top()) : null);
    }

    /** Waits until the app's XMPP session is up and listened to (MainActivity's xmppLoginSuccess ran). */
    public static void online() throws Exception {
        waitFor("the XMPP session", () -> XmppConnUtils.getInstance().isConnected()
                && XmppConnUtils.getInstance().getConnection().isAuthenticated()
                && !XmppConnUtils.getInstance().getConnection().getChatManager().getChatListeners().isEmpty());
    }
}
