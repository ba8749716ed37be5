package com.rendalin.lingtong.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.StandinLogin;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import standin.server.StandinServer;
import standin.terminal.StandInTerminal;

/**
 * The start: runs the app from its launcher as a phone does, with Robolectric as the phone. Robolectric creates App
 * from the manifest (its process list names the package, so App.init runs in full); this class starts the stand-in
 * server and terminal, resolves the launcher intent through the package manager, then plays the system's part (it
 * creates each activity the app starts, brings a singleTask one back, destroys finished ones) and the user's (it
 * swipes through the guide, taps its start button, joins the phone to the first terminal's Wi-Fi hotspot, taps the
 * five tabs, leaves with Back twice and starts the app again). Each screen is printed and saved as a PNG under
 * target/screens/.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final File SCREENS = new File("target/screens");
    private static final int[] TABS = {R.id.main_view_photo, R.id.main_view_connect, R.id.main_view_record,
            R.id.main_view_user, R.id.main_view_mplanet};

    private static StandinServer server;
    private static StandInTerminal terminal;

    private final Deque<ActivityController<? extends Activity>> tasks = new ArrayDeque<>();
    private Application application;
    private final Set<String> saved = new HashSet<>();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("p2p.assist.host", "127.0.0.1"); // the Wi-Fi search reaches the stand-in terminal
        JUnitCore.main(AppStart.class.getName());
    }

    /**
     * The cloud server and terminal the manifest's addresses (127.0.0.1) lead to, up before the app is created. One
     * already listening on those ports (started on its own) is used instead.
     */
    @BeforeClass
    public static void startStandIns() throws IOException {
        try {
            server = StandinServer.start(Integer.getInteger("standin.udp.port", 13251),
                    Integer.getInteger("standin.tcp.port", 13250), Integer.getInteger("standin.http.port", 13280));
        } catch (BindException e) {
            System.out.println("stand-in server: ports in use, the one listening there serves the app");
        }
        try {
            terminal = StandInTerminal.start();
        } catch (BindException e) {
            System.out.println("stand-in terminal: port in use, the one listening there serves the app");
        }
    }

    @AfterClass
    public static void stopStandIns() {
        if (terminal != null) {
            terminal.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        application = RuntimeEnvironment.getApplication();
        File[] earlier = SCREENS.listFiles();
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        System.out.println("application " + application.getClass().getName()
                + (App.getContext() != null ? " (initialised)" : " (NOT initialised)"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        ActivityInfo info = application.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        save(show(launcher), "");

        Activity shown = awaitStarted();
        if (shown.getClass().getSimpleName().equals("LeadPageActivity")) {
            ViewPager guide = shown.findViewById(R.id.lead_page_pager);
            for (int page = 0; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page, false);
                idle();
                save(shown, "page" + (page + 1));
            }
            for (int i = 0; i < guide.getChildCount(); i++) {
                View start = guide.getChildAt(i).findViewById(R.id.lead_page_button);
                if (start.getVisibility() == View.VISIBLE) {
                    start.performClick();
                }
            }
            shown = follow();
        }
        ViewPager pager = shown.findViewById(R.id.main_gridview);
        save(shown, tab(pager));
        // The phone is on the first terminal's hotspot (cloud.json): the app's Wi-Fi search goes to the stand-in.
        StandinLogin.joinWifi("MPLANET_0001");
        System.out.println("wifi MPLANET_0001 joined");
        // Not logged in, each tab also opens LoginActivity; the user closes it and is back on the tab.
        for (int id : TABS) {
            shown.findViewById(id).performClick();
            Activity top = follow();
            if (top != shown) {
                save(top, "");
                top.findViewById(R.id.closed).performClick();
                follow();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pages' slide
            save(shown, tab(pager));
        }

        // Back twice leaves the app; the launcher icon then starts it a second time.
        for (int press = 0; press < 2; press++) {
            shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        tasks.peek().pause();
        reap(null);
        System.out.println("second start");
        show(launcher);
        save(awaitStarted(), "second-start");
    }

    private String tab(ViewPager pager) {
        String name = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass()
                .getSimpleName();
        System.out.println("  tab " + pager.getCurrentItem() + ": " + name);
        return name;
    }

    /** The system's part after a step: shows the activities the app started meanwhile, in order; returns the top. */
    private Activity follow() throws Exception {
        idle();
        while (shadowOf(application).peekNextStartedActivity() != null) {
            List<Intent> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
                started.add(0, intent); // handed out last first
            }
            for (Intent intent : started) {
                show(intent);
            }
        }
        return tasks.peek().get();
    }

    /**
     * The system's part for one started intent: a singleTask activity already running gets it by onNewIntent,
     * otherwise a new activity is created over the paused top one. Finished activities are destroyed. A screen of
     * another app (system settings) is only named: the user comes back from it.
     */
    private Activity show(Intent intent) throws Exception {
        PackageManager packageManager = application.getPackageManager();
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(packageManager);
        if (component == null || !component.getPackageName().equals(application.getPackageName())) {
            System.out.println("system screen " + intent.getAction() + " (the user comes back)");
            return tasks.peek().get();
        }
        ActivityInfo info = packageManager.getActivityInfo(component, 0);
        ActivityController<? extends Activity> shown = null;
        for (ActivityController<? extends Activity> task : tasks) {
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && task.get().getClass().getName().equals(info.name)) {
                shown = task;
            }
        }
        if (!tasks.isEmpty()) {
            tasks.peek().pause();
        }
        if (shown != null) {
            while (tasks.peek() != shown) {
                tasks.pop().stop().destroy();
            }
            shown.newIntent(intent).resume();
        } else {
            shown = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            tasks.push(shown);
        }
        reap(shown);
        idle();
        System.out.println("activity " + info.name);
        return shown.get();
    }

    /** Destroys the finished activities, but the one just shown. */
    private void reap(ActivityController<? extends Activity> shown) {
        for (Iterator<ActivityController<? extends Activity>> it = tasks.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> task = it.next();
            if (task != shown && task.get().isFinishing()) {
                task.stop().destroy();
                it.remove();
            }
        }
    }

    /** Follows the next start made from a worker thread, as WelcomeActivity's after its one second. */
    private Activity awaitStarted() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(application).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no activity started by " + tasks.peek().get().getClass().getName());
            }
            Thread.sleep(50);
            idle();
        }
        return follow();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
    /** Draws the activity's window into target/screens/NN-Activity[-part].png, once for each screen. */
    private void save(Activity activity, String part) throws IOException {
        String name = activity.getClass().getSimpleName() + (part.isEmpty() ? "" : "-" + part);
        if (!saved.add(name)) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, String.format("%02d-%s.png", saved.size(), name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen " + file);
    }
}
