/*
 * Receives the seekbar's progress, which is sent on each redraw.
 */
package com.dralevio.offline.music.player.free.view.vertical;

public interface VerticalSeekbarListener {
    void onProgressChanged(int progress);
}
