/*
 * The game's main activity. On create it wires the asset manager, the platform SDK and the crash
 * handler, keeps itself in a static for static callers, and applies immersive full-screen again on
 * create, on resume and on gaining focus. setAlamsData records an encoded alarm list, a reference
 * time and a season number. On destroy, each alarm entry is parsed, getAlarmTime computes its fire
 * time, and a wake-up broadcast to NotifyReceiver is scheduled. cancleAllAllarmsStatic parses the
 * same list to cancel those alarms and then clears the app's shown notifications.
 */
package com.meldelia.wuhujiang.youai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.game.platform.SDKUtil;
import com.meldelia.wuhujiang.GameActivity;
import com.meldelia.wuhujiang.crashlog.CrashHandler;
import com.meldelia.wuhujiang.notification.NotifyReceiver;
import com.meldelia.wuhujiang.platform.SDKGameManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.youai.YouAiExtend;

public class MainActivity extends GameActivity {
    /**
     * Set in onCreate; cancleAllAllarmsStatic dereferences it, so that method may only be called
     * after onCreate.
     */
    public static MainActivity mainActivity;
    /**
     * Entries are separated by "<group>" and fields by "<team>": id, day, hour, minute, content,
     * e.g. "1<team>0<team>20<team>30<team>Hi".
     */
    public static String alarmsStr;
    public static String systemTime;
    public static int currSeason;
    /**
     * Device clock in ms at setAlamsData; getAlarmTime subtracts it from the current time and adds
     * systemTime.
     */
    public static Long startAppTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YouAiExtend.setAssetManager(getAssets());
        SDKGameManager.setSDK(SDKUtil.getPlatformSDK(this));
        CrashHandler.getInstance().init(getApplicationContext());
        mainActivity = this;
        Immersive.apply(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Immersive.apply(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Immersive.apply(this);
        }
    }

    private static final class Immersive {
        // WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        private static final int  BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;
        // WindowInsets.Type.systemBars()
        private static final int TYPE_SYSTEM_BARS = 7;

        /**
         * 应用沉浸式（仅 SDK 35+）：先尝试 InsetsController，失败则回退到 SystemUIVisibility 方式 - 使用反射避免编译时符号缺失
         */
         static void apply(Activity activity) {
            if (activity == null) return;
            // SDK35 使用新的 InsetsController 来隐藏系统条
            if (Build.VERSION.SDK_INT >= 35) {
                Window window = activity.getWindow();
                if (window == null) return;
                try {

                    // Any failure in this block falls through to the flag-based path below.
                    Method getControllerMethod = Window.class.getMethod("getInsetsController");
                    Object controller = getControllerMethod.invoke(window);
                    if (controller != null) {
                        Class<?> controllerClass = Class.forName("android.view.WindowInsetsController");
                        // setSystemBarsBehavior(int)
                        Method setBehavior = controllerClass.getMethod("setSystemBarsBehavior", int.class);
                        setBehavior.invoke(controller, BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                        // hide(int)
                        Method hide = controllerClass.getMethod("hide", int.class);
                        hide.invoke(controller, TYPE_SYSTEM_BARS);
                        // Returning skips the fallback; a null controller or a thrown error
                        // reaches it instead.
                        return;
                    }
                } catch (Throwable ignored) {
                    // 忽略，改用下面的回退方式
                }

                // 回退：通过 SystemUIVisibility 设置
                try {
                    View decor = window.getDecorView();
                    if (decor != null) {
                        // IMMERSIVE_STICKY lets a swipe show the bars briefly, matching the
                        // behavior set above; the LAYOUT flags lay content out as if the bars were
                        // hidden.
                        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                        decor.setSystemUiVisibility(flags);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static void cancleAllAllarmsStatic() {
        mainActivity.cancleAllAlarms();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // 退出时按配置注册本地推送
        if (alarmsStr != null && !alarmsStr.isEmpty()) {
            // Alarms are scheduled after super.onDestroy; an entry with fewer than five fields or
            // a non-numeric field throws, which stops the remaining entries and the SDK destroy.
            String[] alarmsStrArray = alarmsStr.split("<group>");
            for (int i = 0; i < alarmsStrArray.length; i++) {
                String[] paramsStr = alarmsStrArray[i].split("<team>");
                int notifyId = Integer.parseInt(paramsStr[0]);
                int day = Integer.parseInt(paramsStr[1]);
                int hour = Integer.parseInt(paramsStr[2]);
                int minutes = Integer.parseInt(paramsStr[3]);
                String content = paramsStr[4];
                Long alarmTime = getAlarmTime(hour, minutes, day);
                // cancleAllAlarms adds the same 200, so the PendingIntent request codes match.
                createAlarmIntent(notifyId + 200, alarmTime, content);
            }
        }
        SDKUtil.getPlatformSDK(this).destroy();
    }

    //day 0 每天，1-4 与 currSeason 比较
    public Long getAlarmTime(int hour, int minutes, int day) {
        SimpleDateFormat sdrHour = new SimpleDateFormat("HH");
        SimpleDateFormat sdrMinutes = new SimpleDateFormat("mm");
        Calendar startCalendar = Calendar.getInstance();
        Long currCalendarLongTime = startCalendar.getTimeInMillis();
        // Shifts the current time by the offset between systemTime and the device clock at
        // setAlamsData, which must have run, or unboxing the null startAppTime throws; e.g. now
        // 1000, startAppTime 400, systemTime "5000" gives 5600.
        currCalendarLongTime = currCalendarLongTime - startAppTime + Long.parseLong(systemTime);

        Date curr = new Date(currCalendarLongTime);
        int currHour = Integer.parseInt(sdrHour.format(curr));
        int currMinute = Integer.parseInt(sdrMinutes.format(curr));
        // Times of day in ms since midnight: 20:30 gives (20*60+30)*60000 = 73,800,000.
        Long alarmTime = (long) ((hour * 60 + minutes) * 60 * 1000);
        Long currTime = (long) ((currHour * 60 + currMinute) * 60 * 1000);

        // The base is the unshifted device clock, so the result is a time AlarmManager can use
        // directly.
        long alarmEndCalendarTime = startCalendar.getTimeInMillis();

        Long alarmNeedtime = 0L;
        Long dayLongTime = 24 * 60 * 60 * 1000L;
        int addDay = 1;
        int todayAdd = 0;
        // 判断当天还是第二天
        if (alarmTime >= currTime) {
            alarmNeedtime = alarmTime - currTime;
        } else {
            todayAdd = 1;
            alarmNeedtime = dayLongTime - currTime + alarmTime;
        }
        if (day == 0) {
            //每天
            if (alarmTime > currTime) {
                addDay = 0;
            }
        } else if (day >= 1) {
            //固定的某一天
            if (day > 4) {
                // A day above 4 adds no whole days.
                addDay = 0;
            } else {
                if (day > currSeason) {
                    // 算出差多少天走到目标日
                    addDay = day - currSeason;
                } else if (day < currSeason) {
                    // 目标日已过，进入下一轮
                    addDay = 4 - currSeason + day;
                } else {
                    // 同一天时，判断有无过期
                    if (alarmTime >= currTime) {
                        addDay = 0;
                    } else {
                        //过期了 需要多加一轮
                        addDay = 4;
                    }
                }
            }

        } else {
            addDay = 0;
        }

        return alarmEndCalendarTime + (addDay - todayAdd) * dayLongTime + alarmNeedtime;
    }


    private void createAlarmIntent(int notifyType,
                                   long alarmTime, String content) {
        if (alarmTime != -1) {
            ApplicationInfo metaInfo = null;
            try {
                metaInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // String.valueOf turns a missing AlarmTitle meta-data key into the text "null".
            String title = String.valueOf(metaInfo.metaData.get("AlarmTitle"));

            AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            Calendar c = Calendar.getInstance();
            Intent intent = new Intent(this, NotifyReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putInt("notifyType", notifyType);
            bundle.putInt("key", notifyType);
            bundle.putString("title", title);
            bundle.putString("content", content);
            intent.putExtras(bundle);
            // 推送Action
            intent.setAction("POST_NOTIFICATION_wuhujiang");

            // The request code is the only per-alarm key, and am.set replaces any alarm already
            // set for an equal PendingIntent; FLAG_UPDATE_CURRENT gives it this call's title and text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notifyType,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP takes wall-clock ms and wakes the device; set allows the system to
            // deliver the alarm inexactly.
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            Log.e("推送内容", content);
            Log.e("当前时间-----", "" + c.getTimeInMillis());
            Log.e("参数时间-----", "" + alarmTime);
        }
    }

    private void cancleAllAlarms() {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (MainActivity.alarmsStr != null && !MainActivity.alarmsStr.isEmpty()) {
            String[] alarmsStrArray = alarmsStr.split("<group>");
            for (int i = 0; i < alarmsStrArray.length; i++) {
                String[] paramsStr = alarmsStrArray[i].split("<team>");
                int notifyId = Integer.parseInt(paramsStr[0]);
                cancleAlarmNotification(notifyId + 200);
            }
        }
        // Clears every notification the app is showing, not only those tied to the parsed ids.
        mNotificationManager.cancelAll();

    }

    private void cancleAlarmNotification(int notifyType) {
        Intent intent = new Intent(this, NotifyReceiver.class);
        // Same action and request code as createAlarmIntent, so the PendingIntent matches the alarm's.
        intent.setAction("POST_NOTIFICATION_wuhujiang");
        AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notifyType,
                intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
        mNotificationManager.cancel(12);
    }

    /**
     * Must run before onDestroy schedules alarms; currTimeStr must parse as a long ms value, and
     * taking startAppTime at the same moment fixes the clock offset.
     */
    public static void setAlamsData(String alams, String currTimeStr, int season) {
        Calendar startCalendar = Calendar.getInstance();
        alarmsStr = alams;
        systemTime = currTimeStr;
        startAppTime = startCalendar.getTimeInMillis();
        currSeason = season;
    }
}
