package com.dralevio.offline.music.player.free.view.visualizer;

/**
 * Type of a field in MainActivity that nothing reads or writes.
 */
public class VisualizerHolder {
}
