/*
 * Plays a video from the app's assets over the Cocos2d-x activity and reports its end to a Lua
 * function. initVideoData must run first, because it sets the shared singleton, the activity and
 * the decor group. playVideo then posts play to the UI thread. play adds a VideoView and, in
 * landscape, a skip button that becomes usable after ten seconds. Touching the video or pressing
 * the button opens a single confirm dialog guarded by isShowJump. onVideoFinish removes both views
 * and hands the stored Lua handle to sendDataToLua, which calls and releases it on the GL thread.
 */
package com.meldelia.wuhujiang.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelia.wuhujiang.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VideoPlayer implements VideoView.OnFinishListener, View.OnTouchListener, View.OnClickListener {

    static {
        // A static initializer, so the native library is loaded before any member of this class is
        // used.
        System.loadLibrary("game");
    }

    static VideoPlayer instance;
    static Cocos2dxActivity activity;
    VideoView videoView = null;
    static ViewGroup group;
    /**
     * Handle from the latest playVideo call; onVideoFinish reads it, and sendDataToLua releases it
     * after one call.
     */
    static int luaCallBack;

    public static void initVideoData(Cocos2dxActivity activity) {
        // Each call takes the newest activity and its decor group; play() makes a view for each
        // video.
        if (instance == null) {
            instance = new VideoPlayer();
        }
        VideoPlayer.activity = activity;
        group = (ViewGroup) activity.getWindow().getDecorView();
    }

    public static VideoPlayer getVideoPlayer() {
        return instance;
    }

    public VideoView getVideoView() {
        // Reads through the singleton rather than this, so it gives the view of the instance made
        // by initVideoData.
        return instance.videoView;
    }

    // 播放时用的Name
    private void play(String name) {
        // Each play builds a fresh view and registers this object for both its finish and its
        // touch events.
        videoView = new VideoView(activity);
        videoView.setOnFinishListener(this);
        videoView.setOnTouchListener(this);
        try {
            AssetFileDescriptor afd = activity.getAssets().openFd(name);
            videoView.setVideo(afd);
        } catch (IOException ex) {

            // An IOException is only printed; the view and the skip button are still added.
            ex.printStackTrace();
        }
        group.addView(videoView);
        videoView.setZOrderMediaOverlay(true);
        //添加跳转按钮
        initVideoSkipBtn();
    }

    @Override
    public void onClick(View v) {
        if (isShowJump) {
            return;
        }
        showSkipVideoDialog();
    }

    //初始化跳转按钮
    private void initVideoSkipBtn() {
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Portrait displays (width less than height) get no button, so viewSkipBtn stays null,
        // which onVideoFinish checks for.
        if (manager.getDefaultDisplay().getWidth() < manager.getDefaultDisplay().getHeight()) {
            return;
        }
        viewSkipBtn = new RelativeLayout(activity);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final Button btnSkip = new Button(activity);
        btnSkip.setBackgroundResource(R.drawable.img_tiaoguo_word);
        btnSkip.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        viewSkipBtn.addView(btnSkip, params);
        // The button starts invisible and disabled; the Handler, made on the UI thread inside
        // play, enables it after 10000 ms.
        btnSkip.setAlpha(0);
        btnSkip.setEnabled(false);
        group.addView(viewSkipBtn, param);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnSkip.setAlpha(1);
                btnSkip.setEnabled(true);
            }
        }, 10000);
    }

    RelativeLayout viewSkipBtn;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on every path consumes all touches, so views underneath the video never
        // get them.
        if (isShowJump) {
            return true;
        }
        // 点按下时打开询问消息框
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showSkipVideoDialog();
        }
        return true;
    }

    private boolean isShowJump = false;

    public void showSkipVideoDialog() {
        if (isShowJump) {
            return;
        }
        // Set before the dialog shows, so further taps or clicks open no second dialog; with
        // setCancelable(false) only the two buttons can close it.
        isShowJump = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("跳过开场视频？");
        builder.setCancelable(false);
        builder.setPositiveButton("跳过", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag stays set after skipping; onVideoFinish clears it. A video that ended
                // while the prompt was open has no view left to stop.
                if (videoView != null) {
                    videoView.stop();
                }
            }
        });
        builder.setNegativeButton("观看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing to watch leaves playback untouched and allows the prompt to open again.
                isShowJump = false;
            }
        });
        builder.show();
    }

    // lua调动原生端接口
    public static void playVideo(final String name, final String type, final int luaCallbackFunction) {
        // Stored before the instance check, so it is kept even when initVideoData has not run and
        // nothing plays.
        luaCallBack = luaCallbackFunction;
        System.out.println("name====================" + name);
        System.out.println("name====================" + type);
        System.out.println("name====================" + luaCallbackFunction);
        if (instance != null) {
            // Example: name "intro" and type "mp4" give the asset path "intro.mp4".
            final String fileName = name + "." + type;
            // play creates and adds views, so it is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.play(fileName);
                }
            });
        }
    }

    @Override
    public void onVideoFinish() {
        group.removeView(videoView);
        if (viewSkipBtn != null) {
            group.removeView(viewSkipBtn);
            viewSkipBtn = null;
        }
        videoView = null;
        // An empty map makes the payload "{}".
        sendDataToLua(activity, luaCallBack, new HashMap<String, String>());
        // The flag is cleared last, after the views are removed and the Lua call is queued.
        isShowJump = false;
    }

    // lua回调，data拼成类似JSON的字符串
    private void sendDataToLua(Cocos2dxActivity activity, final int luaCallBackFunction, HashMap<String, String> data) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Values are not escaped; {a=1} yields {"a":"1", before the trailing comma is trimmed
            // and the closing brace added.
            builder.append("\"").append(entry.getKey()).append("\"").append(":");
            builder.append("\"").append(entry.getValue()).append("\"").append(",");

        }
        // 去掉末尾多余的逗号
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("}");
        final String tmpData = builder.toString();
        Log.i("SDKAbstract", String.format("sendDatatoLua data=%s", tmpData));
        // A handle of 0 means there is no Lua function, so nothing is sent or released.
        if (0 != luaCallBackFunction) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // 通知Lua层视频播放结束
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBackFunction, tmpData);
                    // Released straight after the call, so each handle reports only once.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallBackFunction);
                }
            });
        }
    }

}
