package com.dralevio.offline.music.player.free.player.e_player;

import com.dralevio.offline.music.player.free.bean.Music;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * AbstractPlaylist Manager.
 */
public final class PlaylistManager {

    /**
     * 1 means playerA is active and 2 means playerB. It starts at 1, so the first track loads into
     * playerB.
     */
    private int activePlayerIndex = 1;
    /**
     * -1 means no track has been chosen yet.
     */
    private int currentIndex = -1;

    private ArrayList<Music> playlist = new ArrayList<>();

    private AbstractPlayer playerA = null;
    private AbstractPlayer playerB = null;

    private String playMode = "_music_mode_cycle_";
    private Music currentMusic = null;

    private Random random = new Random();

    /**
     * You must call this first before call other functions with A and B AbstractPlayer.
     * @param players Standard only two players.
     */
    public void setPlayers(AbstractPlayer[] players) {
        // Needs an array of at least two players; any beyond the second are ignored.
        playerA = players[0];
        playerB = players[1];
    }

    /**
     * Set the default playlist.
     */
    public void setPlaylist(ArrayList<Music> list) {

        // A null or empty list is ignored and the current one is kept. The list is copied, and
        // neither currentIndex nor playback changes.
        if (null == list) {
            return;
        }

        if (list.size() == 0) {
            return;
        }

        // clear all music in the queues
        playlist.clear();

        // add all musics
        playlist.addAll(list);
    }

    /**
     * Returns the live list, so changes the caller makes show up here.
     */
    public ArrayList<Music> getPlaylist() {

        return playlist;

    }

    /**
     * Any string is accepted. A value other than the three known modes makes next() and previous()
     * do nothing.
     */
    public void setPlayMode(String mode) {
        playMode = mode;
    }

    public void resume() {
        if (activePlayerIndex == 1) {
            if (null != playerA) {
                playerA.play();
            }
        } else if (activePlayerIndex == 2) {
            if (null != playerB) {
                playerB.play();
            }
        }
    }

    /**
     * Fades out the active player without a stopped broadcast, resets the other one and loads
     * music into it, then swaps. For example, index 1 stops A, loads B and becomes 2. currentIndex
     * is not changed here.
     */
    public void play(Music music) {
        currentMusic = music;
        if (activePlayerIndex == 1) {

            if (null != playerA) {
                playerA.stop(false);
            }

            if (null != playerB) {
                resetOther(playerB);
                // start to cache the new music
                playerB.load(music.url);
                // notify the music changed.
                playerB.notifyMusic(music);
            }

            activePlayerIndex = 2;
        } else if (activePlayerIndex == 2) {

            if (null != playerB) {
                playerB.stop(false);
            }

            if (null != playerA) {
                resetOther(playerA);
                // start to cache the new music
                playerA.load(music.url);
                playerA.notifyMusic(music);
            }

            activePlayerIndex = 1;
        }

    }


    public void playAt(int index) {
        // if a playlist has not been set then we should not do anything.
        if (null == playlist) {
            return;
        }

        // if a playlist is empty, then we should not do anything.
        if (playlist.size() == 0) {
            return;
        }

        // if a index is less than zero, then we should not to do anything.
        if (index < 0) {
            return;
        }

        // if a index is greater than the playlist, then we should not do anything.
        if (index >= playlist.size()) {
            return;
        }

        currentIndex = index;

        // play new
        play(playlist.get(currentIndex));
    }


    public void next() {

        if (null == playlist) {
            return;
        }

        if (playlist.size() == 0) {
            return;
        }

        if (playMode.equals("_music_mode_cycle_")) { // 到末尾后回到序列中的第一个音频
            // With 3 tracks, index 2 wraps to 0; from -1 the first call plays index 0.
            currentIndex++;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
            play(playlist.get(currentIndex));
        } else if (playMode.equals("_music_mode_single_")) {
            if (currentIndex != -1) {
                play(playlist.get(currentIndex)); // 这里模式造成底层播放结束后，重新播放该音频
            }
        } else if (playMode.equals("_music_mode_random_")) {
            // May pick the track that is already playing.
            currentIndex = random.nextInt(playlist.size());
            play(playlist.get(currentIndex));
        }
    }


    public void previous() {

        if (null == playlist) {
            return;
        }

        if (playlist.size() == 0) {
            return;
        }

        if (playMode.equals("_music_mode_cycle_")) { // 最多退回到序列中的第一个音频
            // Stops at the first track: from index 0 the same track plays again.
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            play(playlist.get(currentIndex));
        } else if (playMode.equals("_music_mode_single_")) {
            if (currentIndex != -1) {
                play(playlist.get(currentIndex));
            }
        } else if (playMode.equals("_music_mode_random_")) {
            currentIndex = random.nextInt(playlist.size());
            play(playlist.get(currentIndex));
        }
    }


    /**
     * Acts only on the active player, and only while it is playing.
     */
    public void seekTo(int progress) {

        if (activePlayerIndex == 1) {
            if (null != playerA) {
                playerA.seekTo(progress);
            }
        } else if (activePlayerIndex == 2) {
            if (null != playerB) {
                playerB.seekTo(progress);
            }
        }

    }


    public void pause() {
        if (activePlayerIndex == 1) {
            if (null != playerA) {
                playerA.pause();
            }
        } else if (activePlayerIndex == 2) {
            if (null != playerB) {
                playerB.pause();
            }
        }

    }


    public void stop() {

        if (activePlayerIndex == 1) {
            if (null != playerA) {
                playerA.stop(true);
            }
        } else if (activePlayerIndex == 2) {
            if (null != playerB) {
                playerB.stop(true);
            }
        }

    }

    /**
     * Both players get the same duration, so fade-in and fade-out stay in step.
     */
    public void setFadeDuration(long duration) {
        if (null != playerA) {
            playerA.setFadeDuration(duration);
        }
        if (null != playerB) {
            playerB.setFadeDuration(duration);
        }
    }

    /**
     * Returns the active player's audio session id, or -1 when that player is missing.
     */
    public int getAudioSessionId() {
        if (activePlayerIndex == 1) {
            if (null != playerA) {
                return playerA.getAudioSessionId();
            }
        } else if (activePlayerIndex == 2) {
            if (null != playerB) {
                return playerB.getAudioSessionId();
            }
        }
        return -1;
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    /**
     * After this, playlist is null; next, previous and playAt then return early.
     */
    public void release() {
        currentMusic = null;
        playlist.clear();
        playlist = null;
        random = null;
    }

    /**
     * Resets the idle player to an empty MediaPlayer before it is loaded.
     */
    private void resetOther(AbstractPlayer other) {
        other.resetPlayer();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Removes only the first entry with the same id. When it stood before currentIndex,
     * currentIndex moves back by one, so it keeps pointing at the same track.
     */
    public void removeMusic(Music music) {
        if (null == music) {
            return;
        }
        try {
            int index = 0;
            for (Iterator<Music> it = playlist.iterator(); it.hasNext(); index++) {
                Music mc = it.next();
                if (mc.id.equals(music.id)) {
                    it.remove();
                    if (index < currentIndex) currentIndex--;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback only if the list had entries.
     */
    public void clear() {
        if (playlist.size() > 0) {
            playlist.clear();
            stop();
        }
    }

    /**
     * Inserts right after currentIndex; with currentIndex 2 the track goes in at 3, and with -1 at
     * 0. When currentIndex is past the list (its track was removed or the list cleared), the
     * track goes at the end.
     */
    public void addNext(Music music) {
        try {
            if (playlist.size() > 0) {
                playlist.add(Math.min(currentIndex + 1, playlist.size()), music);
            } else {
                playlist.add(music);
                // The first track added to an empty list starts at once, and currentIndex moves to
                // it, so next plays the track added after it.
                playAt(0); // first add then play.
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMusic(Music music) {
        if (playlist.size() > 0) {
            playlist.add(music);
        } else {
            playlist.add(music);
            playAt(0); // first add then play.
        }
    }

    /**
     * A null list throws and the exception is swallowed; with a null or empty list nothing plays.
     */
    public void addAllMusic(List<Music> list) {
        try {
            if (playlist.size() > 0) {
                playlist.addAll(list);
            } else {
                playlist.addAll(list);
                playAt(0); // first add then play.
            }
        } catch (Exception e) {

        }
    }

}
