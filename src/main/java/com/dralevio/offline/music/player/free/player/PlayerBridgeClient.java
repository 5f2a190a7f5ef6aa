/*
 * Wraps the Bridge binder to the player service behind a singleton, so app code can control
 * playback without handling binder errors. BridgeService supplies the bridge on connection and
 * calls release on disconnect or destroy. Each method forwards only while a bridge is set.
 * Otherwise, or when a RemoteException is thrown and printed, it does nothing or returns a
 * default: null for the playlist and current track, the stopped state string, or -1 for the audio
 * session.
 */
package com.dralevio.offline.music.player.free.player;

import android.os.RemoteException;

import com.dralevio.offline.music.player.free.Bridge;
import com.dralevio.offline.music.player.free.IMusicPlayListener;
import com.dralevio.offline.music.player.free.bean.Music;

import java.util.List;

public final class PlayerBridgeClient {

    private static PlayerBridgeClient instance = null;

    /**
     * After release, a new instance is created here, and it has no bridge until setBridge is
     * called again.
     */
    public static PlayerBridgeClient getInstance() {
        if (instance == null) {
            synchronized (PlayerBridgeClient.class) {
                if (null == instance) {
                    instance = new PlayerBridgeClient();
                }
            }
        }
        return instance;
    }

    /**
     * Clears both the bridge and the singleton. Anyone still holding the old instance keeps an
     * object whose calls all do nothing.
     */
    public void release() {
        bridge = null;
        instance = null;
    }

    /**
     * Null until BridgeService connects, and null again after release.
     */
    private Bridge bridge = null;

    private PlayerBridgeClient() {
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void setPlaylist(List<Music> list) {
        try {
            if (bridge != null)
                bridge.setPlaylist(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null means not connected or the call failed, which callers can tell apart from an empty
     * playlist.
     */
    public List<Music> getPlaylist() {
        try {
            if (bridge != null)
                return bridge.getMusicList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void playAt(int index) {
        try {
            if (bridge != null)
                bridge.playAt(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void previous() {
        try {
            if (bridge != null)
                bridge.previous();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void next() {
        try {
            if (bridge != null)
                bridge.next();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void togglePlayPause() {
        try {
            if (bridge != null)
                bridge.togglePlayPause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (bridge != null)
                bridge.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when disconnected, when the call fails, or when the service has no current track yet.
     */
    public Music getCurrentMusic() {
        try {
            if (bridge != null)
                return bridge.getCurrentMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPlayState() {
        try {
            if (bridge != null)
                return bridge.getPlayState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // This is the same string the player service starts with, so a disconnected player reads
        // as stopped.
        return "_music_stopped_";
    }

    public void clearPlaylist() {
        try {
            if (bridge != null)
                bridge.clearPlaylist();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getAudioSessionId() {
        try {
            if (bridge != null)
                return bridge.getAudioSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // -1 matches what the player service returns before it has created a player.
        return -1;
    }

    public void setPlayMode(String playMode) {
        try {
            if (bridge != null)
                bridge.setPlayMode(playMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeMusic(Music music) {
        try {
            if (bridge != null)
                bridge.removeMusic(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addNext(Music music) {
        try {
            if (bridge != null)
                bridge.addNext(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the end of the playlist; addNext inserts after the current track instead.
     */
    public void enqueue(Music music) {
        try {
            if (bridge != null)
                bridge.enqueue(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is in milliseconds and is passed on to the player's seekTo.
     */
    public void seekTo(int position) {
        try {
            if (bridge != null)
                bridge.seekTo(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is widened to the long that Bridge.setFadeDuration takes.
     */
    public void setFadeDuration(int duration) {
        try {
            if (bridge != null)
                bridge.setFadeDuration(duration);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration is skipped silently when there is no bridge, which is why BridgeService calls
     * setBridge first.
     */
    public void registerListener(IMusicPlayListener listener) {
        try {
            if (bridge != null)
                bridge.registerListener(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterListener(IMusicPlayListener listener) {
        try {
            if (bridge != null)
                bridge.unregisterListener(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
