/*
 * Result hook for dialogs: onConfirm carries the chosen value and onCancel reports backing out.
 */
package com.dralevio.offline.music.player.free.dialog;

public interface DialogCallback<T> {
    void onCancel();

    void onConfirm(T arg);
}
