/*
 * Started from RemotePlayerService.onCreate; it refuses every bind and has no other behaviour of
 * its own.
 */
package com.dralevio.offline.music.player.free.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PlayNannyService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
