/*
 * Static wrappers that register, unregister and send intents through the in-process
 * LocalBroadcastManager, so broadcasts stay inside the app. Every call needs
 * BaseApplication.instance, which is set only once the application's onCreate has run.
 */
package com.bravano.vvportal.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;

public class BroadcastTool {
    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void send(Intent intent) {
        manager().sendBroadcast(intent);
    }

    /**
     * Receivers must filter on the action "notify_refresh"; the intent has no extras.
     */
    public static void notifyRefresh() {
        send(new Intent("notify_refresh"));
    }

    /**
     * getInstance hands back the one shared manager for the process.
     */
    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BaseApplication.instance);
    }
}
