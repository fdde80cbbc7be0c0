package standin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.meldelia.wuhujiang.youai.MainActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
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
        Host.launch(MainActivity.class, null);
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) continue;
            try {
                command(w, line.trim());
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            Host.settle();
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
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE);
                i.setPackage(RuntimeEnvironment.getApplication().getPackageName());
                RuntimeEnvironment.getApplication().startActivity(i.setComponent(i.resolveActivity(
                        RuntimeEnvironment.getApplication().getPackageManager())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "get": {
                try (InputStream s = new URL(rest).openStream()) {
                    System.out.println(new String(s.readAllBytes(), StandardCharsets.UTF_8));
                }
                break;
            }
            case "shot": {
                List<View> roots = Host.roots();
                View v = roots.get(roots.size() - 1);
                Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(b));
                try (FileOutputStream o = new FileOutputStream(rest)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
                break;
            }
            default: System.out.println("commands: call, tap, type, back, shot, pause, resume, destroy, intent, get");
        }
    }

    /** A static call as Lua's bridge makes it: ints and strings. */
    private static Object call(Class<?> c, String name, String[] a) throws Exception {
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != a.length) continue;
            Object[] v = new Object[a.length];
            Class<?>[] t = m.getParameterTypes();
            for (int i = 0; i < a.length; i++) {
                v[i] = t[i] == int.class ? (Object) Integer.parseInt(a[i])
                        : t[i] == long.class ? (Object) Long.parseLong(a[i]) : a[i];
            }
            return m.invoke(null, v);
        }
        throw new NoSuchMethodException(name + "/" + a.length);
    }
}
