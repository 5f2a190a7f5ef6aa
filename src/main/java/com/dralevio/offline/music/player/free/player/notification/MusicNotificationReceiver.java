/*
 * Turns the three notification button broadcasts into player commands: toggle play and pause, skip
 * to the next track, or stop playback and remove the notification; any other action is ignored.
 */
package com.dralevio.offline.music.player.free.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;

public class MusicNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(MusicNotifier.ACTION_MUSIC_PLAYER_CHANGE_STATE))
            PlayerBridgeClient.getInstance().togglePlayPause();
        else if (action.equals(MusicNotifier.ACTION_MUSIC_PLAYER_NEXT))
            PlayerBridgeClient.getInstance().next();
        else if (action.equals(MusicNotifier.ACTION_MUSIC_PLAYER_CANCEL)) {
            PlayerBridgeClient.getInstance().stop();
            // Cancelling clears the notifier's held notification, so the next show builds a fresh
            // one.
            MusicNotifier.getInstance().cancelNotification(App.getInstance());
        }
    }
}
