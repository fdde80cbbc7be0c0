package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galvovel.sdk.NovaInitProvider;
import com.galvovel.sdk.bridge.NovaBridge;
import com.galvovel.sdk.bridge.NovaJsBridge;
import com.meldelia.wuhujiang.youai.MainActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainActivity under Robolectric, with the engine's, the user's and the OS's part read as
 * commands on standard input (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing, for shot
public class Start {
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.servers();
        // the process start: the device's id and the manifest's provider, then the other hosts' ends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new Random().nextLong()));
        Robolectric.setupContentProvider(NovaInitProvider.class);
        NovaBridge.addSink(json -> System.out.println("sink: " + json));
        NovaJsBridge.setEvaluator(js -> System.out.println("js: " + js));
        Host.launch(MainActivity.class, null);
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        long last = System.currentTimeMillis();
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) continue;
            // the device's clock ran on between commands
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - last));
            try {
                command(w, line.trim());
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            Host.settle();
            last = System.currentTimeMillis();
            System.out.println("ok");
        }
    }

    private static void command(String[] w, String line) throws Exception {
        String rest = w.length > 1 ? line.substring(w[0].length()).trim() : "";
        switch (w[0]) {
            case "call": {
                String[] p = rest.split("\\s+", 3);
                String[] a = p.length > 2 ? p[2].split("\\s+") : new String[0];
                System.out.println("= " + call(Class.forName(p[0]), p[1], a));
                break;
            }
            case "tap": Host.tap(rest); break;
            case "drag": {
                String[] p = rest.split("\\s+");
                int n = p.length;
                float dx = Float.parseFloat(p[n - 2]), dy = Float.parseFloat(p[n - 1]);
                if (n == 3 && p[0].matches("@[\\d.]+,[\\d.]+")) { // a point in dp, for a view that shows no text
                    View root = Host.window();
                    float d = root.getResources().getDisplayMetrics().density;
                    String[] xy = p[0].substring(1).split(",");
                    Host.touch(root, Float.parseFloat(xy[0]) * d, Float.parseFloat(xy[1]) * d, dx, dy);
                } else {
                    Host.drag(String.join(" ", Arrays.copyOf(p, n - 2)), dx, dy);
                }
                break;
            }
            case "type": {
                int cut = rest.lastIndexOf(' ');
                Host.type(rest.substring(0, cut).trim(), rest.substring(cut + 1));
                break;
            }
            case "back": Host.back(); break;
            case "pause": Host.top().pause(); break;
            case "resume": Host.top().resume(); break;
            case "destroy": Host.top().pause().stop().destroy(); Host.stack.remove(Host.stack.size() - 1); break;
            case "intent": {
                Context app = RuntimeEnvironment.getApplication();
                Intent i = rest.isEmpty() ? new Intent(app, MainActivity.class).setAction(Intent.ACTION_MAIN) // the launcher
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE);
                i.setPackage(app.getPackageName());
                app.startActivity(i.setComponent(i.resolveActivity(app.getPackageManager())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "get": {
                try (InputStream s = new URL(rest).openStream()) {
                    System.out.println(new String(s.readAllBytes(), StandardCharsets.UTF_8));
                }
                break;
            }
            case "shot": {
                View v = Host.window();
                Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(b));
                try (FileOutputStream o = new FileOutputStream(rest)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
                break;
            }
            default: System.out.println("commands: call, tap, drag, type, back, shot, pause, resume, destroy, intent, get");
        }
    }

    /** A static call as Lua's bridge makes it: ints, floats, booleans and strings. */
    private static Object call(Class<?> c, String name, String[] a) throws Exception {
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != a.length) continue;
            Object[] v = new Object[a.length];
            Class<?>[] t = m.getParameterTypes();
            for (int i = 0; i < a.length; i++) {
                v[i] = t[i] == int.class ? (Object) Integer.parseInt(a[i])
                        : t[i] == long.class ? (Object) Long.parseLong(a[i])
                        : t[i] == float.class ? (Object) Float.parseFloat(a[i])
                        : t[i] == double.class ? (Object) Double.parseDouble(a[i])
                        : t[i] == boolean.class ? (Object) Boolean.parseBoolean(a[i]) : a[i];
            }
            return m.invoke(null, v);
        }
        throw new NoSuchMethodException(name + "/" + a.length);
    }
}
