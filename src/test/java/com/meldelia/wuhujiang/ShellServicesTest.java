/*
 * Robolectric tests that call the game shell's static entry points and check two things: what
 * reaches Android's shadowed system services (clipboard, vibrator, alarms, notifications,
 * connectivity, telephony, location) and what Lua receives through Cocos2dxLuaJavaBridge.calls.
 * Each test starts with launch(), so callbacks recorded by earlier tests or by startup do not leak
 * into its assertions. Results mostly arrive through work posted to the main looper, so each call
 * is followed by Host.settle() before lua() reads the payload for a handle.
 */
package com.meldelia.wuhujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.wuhujiang.crashlog.CrashHandler;
import com.meldelia.wuhujiang.devices.DevicesUtils;
import com.meldelia.wuhujiang.video.VideoPlayer;
import com.meldelia.wuhujiang.video.VideoView;
import com.meldelia.wuhujiang.youai.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Host;

/** Jobs 6-10 of the game shell (clipboard, vibration, alarms, video, device info, crash log) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {
    /**
     * Starts the servers, empties Host's activity stack and launches a fresh MainActivity;
     * recorded Lua calls are cleared after the launch, so callbacks made during startup are
     * dropped too.
     */
    static MainActivity launch() {
        Host.servers();
        Host.stack.clear();
        MainActivity a = Host.launch(MainActivity.class, null);
        Cocos2dxLuaJavaBridge.calls.clear();
        return a;
    }

    /**
     * Gives the data of the first recorded call for that handle, or null if the handle was never
     * called back; tests rely on null to show a callback has not fired yet.
     */
    static String lua(int handle) {
        for (Cocos2dxLuaJavaBridge.Call c : Cocos2dxLuaJavaBridge.calls) if (c.handle == handle) return c.data;
        return null;
    }

    /**
     * Reads the text of item 0 of the primary clip, so it assumes a clip has already been set.
     */
    static String clip(Context c) {
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void clipboardAndVibrate() {
        MainActivity a = launch();
        // The "text" field of the JSON argument becomes the clip; the vibrate call takes no
        // argument and is expected to vibrate for 100 ms.
        SDKInterface.setClipboardData("{\"text\":\"INVITE-42\"}");
        SDKInterface.notifyVibrate();
        Host.settle();
        assertEquals("INVITE-42", clip(a));
        assertEquals(100, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void nUtilTurnsParamsIntoStringsKeepsCallbacksAndDropsWithoutActivity() throws Exception {
        MainActivity a = launch();
        // A numeric field is passed on in string form: 60 becomes the clip text "60".
        SDKInterface.setClipboardData("{\"n\":60}");
        Host.settle();
        assertEquals("60", clip(a));
        // Unparsable JSON replaces the clip with an empty text rather than leaving "60" in place.
        SDKInterface.setClipboardData("not json");
        Host.settle();
        assertEquals("", clip(a));
        // Even with bad JSON the pay call still answers its Lua handle 4, with result "failed".
        SDKInterface.gotoSDKPay("not json", 4);
        Host.settle();
        assertEquals("failed", new JSONObject(lua(4)).getString("result"));
        // Destroying the only activity clears GameActivity's static reference; the later clipboard
        // call then finds no activity and is dropped, so the clip stays empty.
        Host.top().pause().stop().destroy();
        assertNull(GameActivity.getGameActivity());
        SDKInterface.setClipboardData("{\"text\":\"late\"}");
        Host.settle();
        assertEquals("", clip(a));
    }

    @Test
    public void alarmsSetOnExitPostNotificationsAndCancelAll() {
        // Each exit sets the alarms again; the last exit's texts win.
        for (String raid : new String[]{"Raid soon", "Boss raid"}) {
            launch();
            // Two alarm groups joined by <group>, each with five <team>-separated fields whose
            // last field is the notification text; the second argument is the server clock in
            // milliseconds.
            MainActivity.setAlamsData("1<team>0<team>20<team>30<team>" + raid + "<group>2<team>3<team>8<team>0<team>Season gift",
                    String.valueOf(System.currentTimeMillis()), 1);
            // The alarms are set when the activity is torn down, so each round ends with destroy.
            Host.top().pause().stop().destroy();
        }
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
        // Two groups over two rounds still give two alarms, not four: the second exit's alarms
        // replace the first's.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm al : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, al.type);
            assertTrue(al.triggerAtTime > System.currentTimeMillis());
        }
        for (ShadowAlarmManager.ScheduledAlarm al : alarms) {
            try {
                // Sending each PendingIntent delivers it as if its time had come; settle then lets
                // the receiver post its notification.
                al.operation.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        Host.settle();
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertEquals("五虎将", n.extras.getString(Notification.EXTRA_TITLE));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(texts.contains("Boss raid") && texts.contains("Season gift") && texts.size() == 2);
        // A fresh launch comes before the static cancel call, which must clear both the scheduled
        // alarms and the notifications already posted.
        launch();
        MainActivity.cancleAllAllarmsStatic();
        assertTrue(am.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void alarmTimeFollowsServerClockDailyAndSeasonDays() {
        MainActivity a = launch();
        Calendar server = Calendar.getInstance();
        server.set(2030, Calendar.JANUARY, 15, 10, 0, 0);
        MainActivity.setAlamsData("", String.valueOf(server.getTimeInMillis()), 2);
        // Units in milliseconds for the case table below.
        long m = 60000, h = 60 * m, d = 24 * h;
        // {hour, minute, day, expected delay}; the server's clock says 10:00 on season day 2 of 4
        long[][] cases = {
                {20, 30, 0, 10 * h + 30 * m},  // every day, later today
                {8, 0, 0, 22 * h},             // every day, already past: tomorrow
                {10, 0, 0, d},                 // every day, this very minute: tomorrow
                {20, 30, 2, 10 * h + 30 * m},  // today's season day, later today
                {8, 0, 2, 3 * d + 22 * h},     // today's season day, past: next round
                {20, 30, 3, d + 10 * h + 30 * m},  // next season day
                {8, 0, 4, d + 22 * h},         // two season days on, earlier hour
                {20, 30, 1, 3 * d + 10 * h + 30 * m},  // season day 1 of the next round
        };
        for (long[] c : cases) {
            // Each delay is measured from a device-time reading taken just before the call, so the
            // expected values hold only because getAlarmTime counts from the server's 10:00, not
            // from the device clock.
            long before = Calendar.getInstance().getTimeInMillis();
            long delay = a.getAlarmTime((int) c[0], (int) c[1], (int) c[2]) - before;
            // The 5 s window allows for time passing during the call. Worked example: {8, 0, 2} on
            // day 2 at 10:00 is already past, so the next day 2 comes one 4-day round later at
            // 08:00, giving 4d - 2h = 3d + 22h.
            assertTrue(c[0] + ":" + c[1] + " day " + c[2] + " -> " + delay, delay >= c[3] && delay < c[3] + 5000);
        }
    }

    @Test
    public void videoWithoutAssetCoversGameUntilSkipped() {
        launch();
        // With no playable asset the view stays up until the player is skipped or completes, and
        // handle 6 is answered only then.
        VideoPlayer.playVideo("opening", "mp4", 6);
        Host.settle();
        VideoView v = VideoPlayer.getVideoPlayer().getVideoView();
        ViewGroup group = (ViewGroup) v.getParent();
        assertNotNull(group);
        // The skip control sits inside the last child added to the video view's parent, and it
        // starts out disabled.
        ViewGroup skipBox = (ViewGroup) group.getChildAt(group.getChildCount() - 1);
        View skip = skipBox.getChildAt(0);
        assertFalse(skip.isEnabled());
        // Advancing the looper by 10 s enables skip and brings it to full opacity without ending
        // the video, so handle 6 is still unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(skip.isEnabled());
        assertEquals(1f, skip.getAlpha(), 0);
        assertNull(lua(6));
        skip.performClick();
        // Skip opens a confirmation dialog; its negative button keeps the video running, so Lua is
        // still not called.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("跳过开场视频？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertNull(lua(6));
        // A touch on the video opens a new prompt rather than reusing the dismissed one. Accepting
        // it answers Lua with "{}", releases handle 6 and detaches both the video view and the
        // skip box.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(ShadowDialog.getLatestDialog() != prompt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("{}", lua(6));
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(6));
        assertNull(v.getParent());
        assertNull(skipBox.getParent());
        VideoPlayer.playVideo("opening", "mp4", 7);
        Host.settle();
        VideoPlayer.getVideoPlayer().getVideoView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Completion alone answers handle 7 with "{}"; the open prompt is accepted afterwards only
        // to close it.
        VideoPlayer.getVideoPlayer().getVideoView().onCompletion(null); // the video ends with the prompt open
        Host.settle();
        assertEquals("{}", lua(7));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        Host.closeAll();
        // After every activity is destroyed and MainActivity is launched again, the player must
        // attach to the new activity's decor view, not to the destroyed one.
        MainActivity again = launch(); // the game opened again in the same process
        VideoPlayer.playVideo("opening", "mp4", 8);
        Host.settle();
        assertSame(again.getWindow().getDecorView(), VideoPlayer.getVideoPlayer().getVideoView().getParent());
    }

    @Test
    public void deviceInfoGoesToLua() throws Exception {
        MainActivity a = launch();
        // Wi-Fi connected, a device id set and GPS enabled; each DevicesUtils call below answers
        // its own Lua handle with a one-key JSON object.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DevicesUtils.getSystemVersion(1);
        DevicesUtils.getDeviceModel(2);
        DevicesUtils.getNetWorkState(3);
        DevicesUtils.checkNet(4);
        DevicesUtils.getDeviceMacAddress(5);
        DevicesUtils.getDeviceImei(6);
        DevicesUtils.getLocalIpAddress(7);
        Host.settle();
        assertEquals(Build.VERSION.RELEASE, new JSONObject(lua(1)).getString("systemVersion"));
        assertEquals(Build.MODEL, new JSONObject(lua(2)).getString("deviceModel"));
        assertEquals("true", new JSONObject(lua(3)).getString("state"));
        assertEquals("TYPE_WIMAX", new JSONObject(lua(4)).getString("networkType"));
        // The MAC address must be six lowercase hex pairs joined by colons.
        assertTrue(new JSONObject(lua(5)).getString("macAddress").matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertEquals("860000000000001", new JSONObject(lua(6)).getString("imei"));
        String ip = new JSONObject(lua(7)).getString("localIp");
        // The local IP may be empty, but when one is given it is never a loopback address.
        assertTrue(ip, ip.isEmpty() || !java.net.InetAddress.getByName(ip).isLoopbackAddress());
        assertTrue(DevicesUtils.isGpsEnable());
    }

    @Test
    public void deviceInfoWithoutNetworkDeviceIdOrGps() throws Exception {
        MainActivity a = launch();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        // With no device id, the IMEI answer falls back to Settings.Secure.ANDROID_ID, set here to
        // a known value.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DevicesUtils.getNetWorkState(3);
        DevicesUtils.checkNet(4);
        DevicesUtils.getDeviceImei(6);
        Host.settle();
        // With no active network, the state is "false" and the network type is the error string.
        assertEquals("false", new JSONObject(lua(3)).getString("state"));
        assertEquals("GET_NET_TYPE_ERROR", new JSONObject(lua(4)).getString("networkType"));
        assertEquals("a1b2c3d4e5f60708", new JSONObject(lua(6)).getString("imei"));
        assertFalse(DevicesUtils.isGpsEnable());
    }

    @Test
    public void crashesAreAppendedToLogPassedOnAndClearedByPostReport() throws Exception {
        List<Throwable> passed = new ArrayList<>();
        // Replaces the default handler with one that records what it receives, so the test can see
        // that CrashHandler passes each crash on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        launch();
        Host.closeAll();
        // The exact counts below show that each crash is handled once, even though MainActivity
        // was created twice in this process.
        launch(); // MainActivity created again in the same process
        CrashHandler h = CrashHandler.getInstance();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        h.postReport();
        // postReport before any crash leaves the file path empty.
        assertEquals("", h.getFilePath());
        RuntimeException one = new RuntimeException("boom-one"), two = new IllegalStateException("boom-two");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), one);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), two);
        // Both crashes reach the previous handler, once each and in order.
        assertEquals(List.of(one, two), passed);
        String path = h.getFilePath();
        // Both crashes go to one file; it holds two entries separated by "=====" lines, with the
        // exception texts and the app's versionName.
        assertTrue(path, path.endsWith("/errorLog/whj_log.txt"));
        String log = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        assertEquals(2, log.split("=====\n").length - 1);
        assertTrue(log.contains("java.lang.RuntimeException: boom-one") && log.contains("IllegalStateException: boom-two"));
        assertTrue(log.contains("versionName=1.0"));
        h.postReport();
        // postReport after crashes empties the path again.
        assertEquals("", h.getFilePath());
    }
}
