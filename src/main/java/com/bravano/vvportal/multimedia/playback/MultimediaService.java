/*
 * Started service that plays one media item at a time with a MediaPlayer, taking the item from the
 * start intent. The running flag and the current item are static, so other code can read them
 * without binding. onStartCommand sets them and posts a connected event, and onDestroy clears them
 * and posts a disconnected event.
 */
package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.event.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.event.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.model.PlaybackItem;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class MultimediaService extends Service {
    public static final String EXTRA_ITEM = "playback_item";

    private static boolean running;
    private static PlaybackItem playingItem;
    private MediaPlayer player;

    public static boolean isRunning() {
        return running;
    }

    /** The item being played, or null. */
    public static PlaybackItem getPlayingItem() {
        return playingItem;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with a null intent or no item under EXTRA_ITEM plays nothing and leaves the
        // current state untouched.
        PlaybackItem item = intent == null ? null : (PlaybackItem) intent.getSerializableExtra(EXTRA_ITEM);
        if (item != null) {
            // Releasing the previous player before creating a new one makes a second start replace
            // the first item instead of playing both.
            if (player != null) player.release();
            player = new MediaPlayer();
            try {
                player.setDataSource(item.url);
                // Playback starts from the prepared callback, so start is never called on a player
                // that has not finished preparing.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                AppLogger.logError(e);
            }
            item.playState = 1;
            playingItem = item;
            EventBus.getDefault().post(new ServiceConnectedEvent());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        playingItem = null;
        if (player != null) player.release();
        EventBus.getDefault().post(new ServiceDisconnectedEvent());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
