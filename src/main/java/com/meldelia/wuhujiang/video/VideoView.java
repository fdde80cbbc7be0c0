/*
 * Plays one asset file descriptor on a SurfaceView through MediaPlayer. setVideo stores the
 * source, and surfaceCreated builds, prepares and starts a player only once a video is set.
 * Completion, a setup failure and stop() all go through stop, which releases the player and then
 * posts onVideoFinish to the main looper. The finished flag limits that callback to one per
 * setVideo. surfaceDestroyed only releases the player.
 */
package com.meldelia.wuhujiang.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one asset video on its surface. The player starts once the surface exists; the end of
 * playback, an error or stop() reports onVideoFinish once, on the UI thread.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

    public interface OnFinishListener {
        void onVideoFinish();
    }

    private OnFinishListener finishListener;
    private AssetFileDescriptor video;
    private MediaPlayer player;
    /**
     * Guards finish so the listener fires once per video; only setVideo clears it again.
     */
    private boolean finished = false;

    public VideoView(Context context) {
        super(context);
        // Registers this view for its own surface lifecycle, which is what starts playback.
        getHolder().addCallback(this);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void setVideo(AssetFileDescriptor afd) {
        video = afd;
        // Re-arms the finish callback for the new source. Playback begins only on the next
        // surfaceCreated, so the video must be set before the surface appears.
        finished = false;
    }

    public void stop() {
        release();
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no video set the surface stays blank and nothing is reported.
        if (video == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDisplay(holder);
            // Offset and length select this asset's bytes, because the descriptor can cover a
            // larger file than the asset itself.
            player.setDataSource(video.getFileDescriptor(), video.getStartOffset(), video.getLength());
            player.setOnCompletionListener(this);
            // prepare() blocks the calling thread, here the UI thread, until the player is ready.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failed setup is reported as a finish, so the listener can move on as after normal
            // playback.
            stop();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface frees the player but reports no finish; only stop() does that.
        release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        // Posting to the main looper makes the listener run on the UI thread, whichever thread
        // called stop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishListener.onVideoFinish();
            }
        });
    }
}
