/*
 * Callbacks the knob view fires on touch down, each drag move, and release.
 */
package com.dralevio.offline.music.player.free.view.croller;

public interface CrollerListener {

    void onProgressChanged(int progress);

    void onStartTracking(int progress);

    void onStopTracking(int progress);

}
