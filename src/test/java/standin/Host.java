package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovel.sdk.internal.ActivityTracker;
import com.galvovel.sdk.internal.HttpClient;
import com.galvovel.sdk.internal.SdkContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The device's and the user's part, shared by the tests and the start: servers, looper, views, activities. */
public final class Host {
    public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private Host() {}

    /** Starts the stand-in servers and points the app's fixed addresses at them. */
    public static void servers() {
        System.setProperty("galvovel.serverUrl", SdkServer.start());
        SdkServer.setCallbackScheme("novavua3q");
        System.setProperty("syvofen.ownerServer", MiddlewareServer.start());
    }

    /**
     * A test's start: the servers, reset, and the SDK unbound from the last test's Application (Robolectric makes a
     * new one per test while the SDK's statics stay), as a new process would have it.
     */
    public static void freshApp() {
        servers();
        SdkServer.reset();
        SdkServer.setCallbackScheme("novavua3q");
        ActivityTracker.initialized = false;
        ActivityTracker.appContext = null;
        SdkContext.INSTANCE.storage = null;
    }

    /** Destroys the test's activities, newest first. */
    public static void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
        stack.clear();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) top().pause();
        stack.add(c);
        c.setup();
        settle();
        return c.get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> top() {
        return (ActivityController<Activity>) stack.get(stack.size() - 1);
    }

    /** Lets the main looper run, with the clock following real time, until the work settles (network answers included). */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 16 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle()
                    && ((ThreadPoolExecutor) HttpClient.executor).getActiveCount() == 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            quiet = idle && startedActivities(false).isEmpty() ? quiet + 1 : 0;
            followStarted();
        }
    }

    /** Intents the app started since the last look; our own activities are launched in place. */
    public static List<Intent> startedActivities(boolean take) {
        List<Intent> out = new ArrayList<>();
        Intent i;
        while ((i = take ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
            out.add(i);
            if (!take) break;
        }
        return out;
    }

    private static void followStarted() {
        for (Intent i : startedActivities(true)) {
            System.out.println("started: " + i + (i.getData() != null ? " " + i.getDataString() : ""));
            if (i.getComponent() == null) continue;
            try {
                Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
                int n = stack.size() - 1;
                while (n >= 0 && stack.get(n).get().getClass() != cls) n--;
                boolean clearTop = (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                boolean singleTop = (i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || RuntimeEnvironment.getApplication()
                        .getPackageManager().getActivityInfo(i.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE;
                if (n >= 0 && singleTop && (clearTop || n == stack.size() - 1)) {
                    // as Android does: the activities above it finish, and it gets the intent
                    while (stack.size() > n + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                    top().newIntent(i).resume();
                } else {
                    launch(cls, i);
                }
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                System.out.println("(not in this app)");
            }
        }
        for (int n = stack.size() - 1; n >= 0; n--) {
            if (stack.get(n).get().isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(n);
                c.pause().stop().destroy();
                if (n == stack.size() && n > 0) top().resume();
            }
        }
    }

    /** Every window's root view, the newest last. */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object wm = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(wm));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest window's root view. */
    public static View window() {
        List<View> roots = roots();
        return roots.get(roots.size() - 1);
    }

    /** The shown view whose text is {@code text} (a hint for an EditText), in the newest window that has one. */
    public static <T extends View> T find(Class<T> type, String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), type, text);
            if (v != null) return type.cast(v);
        }
        return null;
    }

    private static View find(View v, Class<?> type, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View r = find(g.getChildAt(i), type, text);
                if (r != null) return r;
            }
        }
        if (!type.isInstance(v) || !(v instanceof TextView)) return null;
        TextView t = (TextView) v;
        CharSequence s = v instanceof EditText ? t.getHint() : t.getText();
        return s != null && (text.equals(s.toString().trim()) || link(s, text) != null) ? v : null;
    }

    /** The link (a ClickableSpan) over {@code text} inside a longer text, or null. */
    private static ClickableSpan link(CharSequence s, String text) {
        if (!(s instanceof Spanned)) return null;
        Spanned sp = (Spanned) s;
        for (ClickableSpan c : sp.getSpans(0, sp.length(), ClickableSpan.class)) {
            if (text.equals(sp.subSequence(sp.getSpanStart(c), sp.getSpanEnd(c)).toString().trim())) return c;
        }
        return null;
    }

    private static View shown(String text) {
        View v = find(TextView.class, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\"");
        return v;
    }

    public static boolean shows(String text) {
        return find(TextView.class, text) != null;
    }

    public static void tap(String text) {
        click(text);
        settle();
    }

    /** A tap without letting the looper run: a link inside a text, a list row, or the nearest clickable view. */
    public static void click(String text) {
        View v = shown(text);
        ClickableSpan link = link(((TextView) v).getText(), text);
        while (link == null && !v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (link != null) {
            link.onClick(v);
        } else if (v.getParent() instanceof AdapterView) { // a list row: the list gets the item click
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }

    /** A finger on the view showing {@code text}: DOWN at its centre, MOVE by dx, dy (dp), UP; 0 0 is a press. */
    public static void drag(String text, float dx, float dy) {
        View v = shown(text);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, dx, dy);
    }

    /** A finger on the window of {@code root}: DOWN at x, y (px), MOVE by dx, dy (dp), UP. */
    public static void touch(View root, float x, float y, float dx, float dy) {
        float density = root.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        x += dx * density;
        y += dy * density;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public static void type(String hint, String text) {
        EditText e = find(EditText.class, hint);
        if (e == null) throw new AssertionError("no field hints \"" + hint + "\"");
        e.setText(text);
        settle();
    }

    public static void back() {
        View root = window();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
