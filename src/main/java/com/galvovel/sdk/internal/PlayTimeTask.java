package com.galvovel.sdk.internal;

/**
 * Play-time reminder, posted by scheduleRefresh when the foreground time reaches the next
 * multiple of the reminder interval.
 */
public final class PlayTimeTask implements Runnable {
    public final SdkContext core;

    public PlayTimeTask(SdkContext core) { this.core = core; }

    @Override
    public final void run() {
        int minutes = core.serverConfig.playtimeReminderMinutes;
        if (core.currentUser == null || minutes <= 0) return;
        // Counting the reminder moves the next threshold one interval further.
        core.sessionTimer.remindersShown++;
        core.getUi().showToast(Strings.format("play_time_toast", "minutes",
                String.valueOf(core.sessionTimer.remindersShown * minutes)));
        core.scheduleRefresh();
    }
}
