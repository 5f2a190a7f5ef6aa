/*
 * Keeps playback wired up in the app process. It binds to the player service, passes the resulting
 * Bridge to the PlayerBridgeClient singleton, and registers a callback that forwards each player
 * event to PlaybackDispatcher and to the music notification. onCreate first puts the service in
 * the foreground on Android O and later, then registers the screen and notification receivers, and
 * only then binds. The bridge therefore arrives later, in onServiceConnected. Play mode and fade
 * duration are read from Prefs and pushed to the player on every connection. onDestroy undoes the
 * binding, the client and both receivers.
 */
package com.dralevio.offline.music.player.free.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.dralevio.offline.music.player.free.Bridge;
import com.dralevio.offline.music.player.free.IMusicPlayListener;
import com.dralevio.offline.music.player.free.LockScreenActivity;
import com.dralevio.offline.music.player.free.MainActivity;
import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.player.e_player.ERemotePlayerService;
import com.dralevio.offline.music.player.free.player.notification.MusicNotificationReceiver;
import com.dralevio.offline.music.player.free.player.notification.MusicNotifier;

public class BridgeService extends Service {

    /**
     * Handles the binding made in startPlayerService. setBridge must run before registerListener,
     * because every PlayerBridgeClient call does nothing while its bridge is null.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Bridge bridge = Bridge.Stub.asInterface(iBinder);
            PlayerBridgeClient.getInstance().setBridge(bridge);
            PlayerBridgeClient.getInstance().registerListener(playListener);
            try {
                // Reads the stored play mode, defaulting to cycle mode, so the player follows the
                // saved setting again after each reconnect.
                bridge.setPlayMode(Prefs.getString(BridgeService.this, "_music_mode_", "_music_mode_cycle_"));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                // The stored fade duration goes to the player, with 0 as the default.
                bridge.setFadeDuration(Prefs.getInt(BridgeService.this, "_key_music_fade_duration_", 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // The listener is unregistered while the client still holds the bridge; release then
            // drops both the bridge and the client singleton, so later getInstance calls get a
            // fresh client with no bridge until the next connection.
            PlayerBridgeClient.getInstance().unregisterListener(playListener);
            PlayerBridgeClient.getInstance().release();
        }
    };

    /**
     * Callback handed to the player. Each event goes to PlaybackDispatcher first, and state and
     * track changes then also update the notification.
     */
    private IMusicPlayListener playListener = new IMusicPlayListener.Stub() {

        public void onProgressChanged(int msec, int totalTime) throws RemoteException {
            PlaybackDispatcher.getInstance().dispatchProgress(msec, totalTime);
        }

        public void onPlayStateChanged(String state) throws RemoteException {
            PlaybackDispatcher.getInstance().dispatchState(state);
            // Every state except stopped refreshes the notification; a stop leaves the
            // notification as it is.
            if (state.equals("_music_stopped_")) return;
            MusicNotifier.getInstance().refreshNotification(App.getInstance());
        }

        public void onMusicChanged(Music music) throws RemoteException {
            PlaybackDispatcher.getInstance().dispatchMusic(music);
            // A new track rebuilds the notification with that track's details.
            MusicNotifier.getInstance().showNotification(App.getInstance(), music);
        }

        public void onAudioSessionChanged(int audioSessionId) throws RemoteException {
            PlaybackDispatcher.getInstance().dispatchAudioSession(audioSessionId);
        }
    };

    /**
     * Opens LockScreenActivity when the screen turns on, the device is unlocked or power is
     * connected. It does so only while a track is current and the lock screen preference is on.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_POWER_CONNECTED)) {
                try {
                    // getCurrentMusic returns null before the bridge is connected or after
                    // release, so nothing opens in those windows.
                    if (PlayerBridgeClient.getInstance().getCurrentMusic() == null) return;
                    boolean locker = Prefs.getBoolean(context, "_key_lock_screen_", false);
                    if (!locker) return;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                    // activity.
                    context.startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the three custom actions registered in registerNotificationReceiver.
     */
    private MusicNotificationReceiver notificationReceiver = new MusicNotificationReceiver();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so this service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O, a low-importance channel and a foreground notification are set up. On
        // older versions the service is not put in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_02", "Music", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);

            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 with FLAG_UPDATE_CURRENT makes a repeat of this call update the
            // existing PendingIntent instead of adding another. Tapping the notification brings
            // MainActivity forward, reusing the instance on top (CLEAR_TOP with SINGLE_TOP).
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(this, "channel_02")
                    .setSmallIcon(R.mipmap.ic_music_gray)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();

            // startForeground needs a non-zero notification id; 2 is used here.
            startForeground(2, notification);
        }
        // Binding comes last and is asynchronous, so the bridge is not usable until
        // onServiceConnected runs.
        registerScreenReceiver();
        registerNotificationReceiver();
        startPlayerService();
    }

    @Override
    public void onDestroy() {
        // unbindService does not call onServiceDisconnected, so the listener and the client are
        // released here by hand. The client still holds the bridge at this point, so the
        // unregister call is still sent.
        unbindService(connection);
        super.onDestroy();
        PlayerBridgeClient.getInstance().unregisterListener(playListener);
        PlayerBridgeClient.getInstance().release();
        unregisterReceiver(screenReceiver);
        unregisterReceiver(notificationReceiver);
    }

    private void startPlayerService() {
        Intent intent = new Intent(this, ERemotePlayerService.class);
        // BIND_AUTO_CREATE creates the player service if needed and keeps it alive for this
        // binding until unbindService in onDestroy.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Listens for the three actions screenReceiver checks. Because it is registered in code, it
     * hears them only while this service lives.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * These custom action strings are the only ones notificationReceiver gets from this
     * registration.
     */
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.process.player.state");
        filter.addAction("com.android.process.player.next");
        filter.addAction("com.android.process.player.cancel");
        registerReceiver(notificationReceiver, filter);
    }
}
