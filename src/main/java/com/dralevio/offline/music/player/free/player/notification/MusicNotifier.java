/*
 * Keeps one ongoing media notification for the current track, with play/pause, next and cancel
 * buttons that send broadcasts carrying the action constants, and a tap that opens MainActivity.
 * showNotification and refreshNotification post their work to the main handler, and each either
 * posts a new notification when none is held or rebuilds the views of the held one.
 * buildRemoteViews fills a new layout from currentMusic and the player's state, then starts an
 * asynchronous cover load into those same views. The loaded bitmap is applied and the notification
 * re-posted only if the track id still matches and the notification has not been cancelled.
 */
package com.dralevio.offline.music.player.free.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dralevio.offline.music.player.free.MainActivity;
import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.MainHandler;

public class MusicNotifier {
    /**
     * Each button's broadcast carries one of these actions, and MusicNotificationReceiver matches
     * them with equals, so the strings must stay identical on both sides.
     */
    public final static String ACTION_MUSIC_PLAYER_CHANGE_STATE = "com.android.process.player.state";
    public final static String ACTION_MUSIC_PLAYER_NEXT = "com.android.process.player.next";
    public final static String ACTION_MUSIC_PLAYER_CANCEL = "com.android.process.player.cancel";

    private static MusicNotifier instance = null;

    /**
     * Null before the first post and after cancelNotification; the show and refresh paths branch
     * on it, and the cover callback checks it before re-posting.
     */
    Notification notification = null;
    /**
     * Every notify and cancel uses this one id, so each post replaces the shown notification
     * instead of adding another.
     */
    int notificationId = 1;
    NotificationManager notificationManager = null;
    String channelId = "channel_02";
    String channelName = "Music";

    /**
     * buildRemoteViews reads its title, author, pic and id. While it is still null, that read
     * throws NullPointerException, which the callers catch and log.
     */
    Music currentMusic = null;

    private MusicNotifier() {
    }

    public static MusicNotifier getInstance() {
        if (instance == null) {
            synchronized (MusicNotifier.class) {
                instance = new MusicNotifier();
            }
        }
        return instance;
    }

    /**
     * Setting currentMusic inside the posted runnable keeps it in step with other work on the
     * handler's thread, including the cover callback that compares ids.
     */
    public void showNotification(final Context context, final Music music) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                currentMusic = music;
                try {
                    // A null notification means first use or a cancel since the last post, so
                    // everything is built again. Otherwise only the views are built anew.
                    if (notification == null)
                        postNotification(context);
                    else
                        updateViews(context);
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds with the track already held, so only the play state, and with it the button icon,
     * can differ from the last build.
     */
    public void refreshNotification(final Context context) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (notification == null)
                        postNotification(context);
                    else
                        updateViews(context);
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(Context context) {
        // Low importance makes the channel silent. Calling createNotificationChannel again with an
        // existing id does not recreate it, so running this on every post is harmless.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        getManager(context).createNotificationChannel(channel);
    }

    private NotificationManager getManager(Context context) {
        // Cached from the first context passed in and reused on later calls.
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    public void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        // Clearing the field sends the next show or refresh down the full post path. It also makes
        // a cover load still in flight skip its re-post.
        notification = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder newOreoBuilder(Context context, PendingIntent intent) {
        // Ongoing and not auto-cancelling: a tap leaves the notification in place and it cannot be
        // swiped away, so the cancel button is how it is removed.
        return new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_music_gray)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true);
    }

    private NotificationCompat.Builder newCompatBuilder(Context context, PendingIntent intent) {
        // Before Android O there are no channels, so the compat builder is made without a channel
        // id.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_music_gray)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true);
    }

    private void postNotification(Context context) throws NullPointerException {
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
        // stacking a new one. NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
            Notification.Builder builder = newOreoBuilder(context, pendingIntent);
            // The notification must be assigned before buildRemoteViews runs, because that method
            // writes its views into this field.
            notification = builder.build();
            buildRemoteViews(context);
            getManager(context).notify(notificationId, notification);
        } else {
            NotificationCompat.Builder builder = newCompatBuilder(context, pendingIntent);
            notification = builder.build();
            buildRemoteViews(context);
            getManager(context).notify(notificationId, notification);
        }

    }

    private void buildRemoteViews(Context context) throws NullPointerException {
        // A new RemoteViews is built for each post and each update, and becomes the notification's
        // contentView once it is filled.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        Intent stateIntent = new Intent(ACTION_MUSIC_PLAYER_CHANGE_STATE);
        Intent nextIntent = new Intent(ACTION_MUSIC_PLAYER_NEXT);
        Intent cancelIntent = new Intent(ACTION_MUSIC_PLAYER_CANCEL);
        // Each button gets its own action and request code, so the three broadcasts stay separate
        // PendingIntents and do not overwrite one another.
        views.setOnClickPendingIntent(R.id.playStatus, PendingIntent.getBroadcast(context, 2, stateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.playNext, PendingIntent.getBroadcast(context, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.cancel, PendingIntent.getBroadcast(context, 4, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        views.setTextViewText(R.id.title, currentMusic.title);
        views.setTextViewText(R.id.singer, currentMusic.author);
        // The cover is reset to the default image first, so the previous track's art is not shown
        // while the new image loads.
        views.setImageViewResource(R.id.cover, R.mipmap.default_bg);
        // The playing icon is shown only when the state string ends with "_music_playing_"; every
        // other state shows the paused icon.
        views.setImageViewResource(R.id.playStatus, PlayerBridgeClient.getInstance().getPlayState().endsWith("_music_playing_") ? R.mipmap.ic_notification_playing : R.mipmap.ic_notification_paused);

        // The load finishes later. The views are attached below before the bitmap arrives, and the
        // callback changes this same views object and then notifies again.
        loadCover(context, currentMusic.pic, currentMusic.id, views);

        notification.contentView = views;
    }

    private void loadCover(Context context, String url, final String id, final RemoteViews views) {
        // With no url the default cover stays and no load starts.
        if (url == null || url.length() == 0) return;
        try {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .override(144, 144)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> target) {
                            try {
                                // Skip covers that arrive after the track has changed
                                if (id.equals(currentMusic.id)) {
                                    // A null here means the notification was cancelled meanwhile,
                                    // and re-posting would bring it back. For example, if track
                                    // A's cover arrives after a switch to B, the ids "A" and "B"
                                    // differ and the image is dropped.
                                    if (notification != null) {
                                        views.setImageViewBitmap(R.id.cover, bitmap);
                                        // Changing views after they were posted has no visible
                                        // effect until notify is called again with the same id.
                                        getManager(context).notify(notificationId, notification);
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title, singer and play icon are written on new views, and the cover is reset to the default
     * until the new track's image loads. Errors, including OutOfMemoryError, are logged, and the
     * notification keeps its earlier content.
     */
    private void updateViews(Context context) {
        try {
            // Fresh views each time: a RemoteViews keeps every action set on it, so reusing one
            // would grow with each update until notify fails.
            buildRemoteViews(context);
            // Notifying with the same id replaces the shown notification in place.
            getManager(context).notify(notificationId, notification);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
