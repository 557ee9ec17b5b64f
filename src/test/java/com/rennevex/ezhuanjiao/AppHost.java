package com.rennevex.ezhuanjiao;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.ui.MainActivity;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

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

    /** Each test's host (a rule of every test class): the servers up before it, reset after it. */
    public static TestRule host() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                servers();
            }

            @Override
            protected void after() {
                reset();
            }
        };
    }

    /** Ends the screens, services and XMPP session of the test, and the device settings it made (position, sign-in). */
    public static void reset() {
        for (Screen s : screens) {
            if (!s.controller.get().isDestroyed()) s.controller.pause().stop().destroy();
        }
        for (Service s : services.values()) s.onDestroy();
        screens.clear();
        services.clear();
        // the app's process ends: its XMPP connection listener (TaxiConnectionListener) logs in no more
        if (MainActivity.instance != null) SPUtils.put(MainActivity.instance, "isXmppClose", true);
        XmppConnUtils.getInstance().closeConnection();
        JYYApplication.myself = null;
        DBUtils.daoConfig = null;
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("amap.") || k.startsWith("sharesdk.")) System.clearProperty(k);
        }
    }

    /** The device's position in 深圳市, as its location service gives it. */
    public static void place(double lat, double lng) {
        System.setProperty("amap.latitude", "" + lat);
        System.setProperty("amap.longitude", "" + lng);
        System.setProperty("amap.city", "深圳市");
    }

    /** The app started by a user who logged in before: the main screen once logged in. */
    public static MainActivity login(User user) throws Exception {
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

    /** Runs the main looper (only) until xUtils has answered every HTTP request the app made. */
    public static void settle() throws Exception {
        Field f = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        f.setAccessible(true);
        ThreadPoolExecutor requests = ((PriorityExecutor) f.get(null)).getThreadPoolExecutor();
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
            quiet = requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** The text of the text view id inside root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The rows of a list (a RecyclerView or a view holding one), all laid out. */
    public static List<View> rows(View list) {
        RecyclerView rv = find(list, RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** The row at adapter position pos of a list, once it is there. */
    public static View row(View list, int pos) throws Exception {
        return waitFor("row " + pos, () -> {
            rows(list);
            RecyclerView.ViewHolder h = find(list, RecyclerView.class).findViewHolderForAdapterPosition(pos);
            return h == null ? null : h.itemView;
        });
    }

    /** The row of a list with the text in one of its texts, once it is there. */
    public static View row(View list, String text) throws Exception {
        return waitFor("a row with " + text, () -> {
            for (View r : rows(list)) {
                ArrayList<View> found = new ArrayList<>();
                r.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) return r;
            }
            return null;
        });
    }

    /** The texts of the view id in the rows of a list, in order. */
    public static List<String> texts(View list, int id) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) {
            if (r.findViewById(id) != null) out.add(text(r, id));
        }
        return out;
    }

    /** A tab of the main screen, opened as the user taps it: its page's view. */
    public static View tab(MainActivity main, int tab, Class<? extends Fragment> type) {
        tap(main.findViewById(tab));
        return fragment(main, type);
    }

    public static View fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The drawable resource that the image view id inside root shows. */
    public static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The notifications the app shows. */
    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A PNG picture in the device's Pictures folder, where the gallery finds it. */
    public static File picture(String name) throws Exception {
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".png");
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), png(64, 48));
        return png;
    }

    /** In the gallery the app opened: ticks the pictures and taps 完成. */
    public static void pick(File... pictures) throws Exception {
        View gallery = screen(MultiImageSelectorActivity.class).getWindow().getDecorView();
        ListView list = find(gallery, ListView.class);
        for (File f : pictures) {
            for (int i = 0; i < list.getCount(); i++) if (f.getName().equals(list.getItemAtPosition(i))) list.setItemChecked(i, true);
        }
        find(gallery, Button.class).performClick();
    }
}
