/*
 * Runs a media file scan as soon as the screen opens and shows its progress. A MediaScanTask runs
 * on a new cached thread pool and reports through a MediaScanCallback, whose onStart,
 * onFileScanned and onFinish update the counters, the scanned path and two animations. The
 * stateButton tag ("on" or "off") records whether a scan runs: the click listener reads it to
 * choose between startScan and stopScan, and the callback and stopScan write it. scanTask holds
 * the task so stopScan and onDestroy can cancel it, and scanAnimator holds the animator that
 * pulses the background line.
 */
package com.dralevio.offline.music.player.free;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.util.media.MediaScanCallback;
import com.dralevio.offline.music.player.free.util.media.MediaScanTask;

import java.util.concurrent.Executors;

public class RescanActivity extends BaseActivity {

    private TextView stateButton; //开始 结束扫描 按钮
    private TextView progressText, pathText, resultText;
    private ImageView circleLine; // 圆点的背景线
    private ImageView animateImage; // 动画图片

    private MediaScanTask scanTask = null;
    /**
     * Kept so setScanAnimation can cancel the previous animator before starting another, and
     * onDestroy can cancel the last one.
     */
    private ValueAnimator scanAnimator = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescan);
        // Scanning starts at once, and the callback's onStart uses stateButton and animateImage
        // without null checks, so the views must already be found by this call.
        startScan();
    }

    @Override
    protected void onDestroy() {
        // stopScan writes to progressText, resultText and stateButton. The NullPointerException
        // catch lets teardown go on to cancel the animator and call super.onDestroy even when
        // those views are missing.
        try {
            stopScan();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();

        circleLine = findViewById(R.id.circlr_line);
        animateImage = findViewById(R.id.animate_image);
        progressText = findViewById(R.id.scanProgress);
        pathText = findViewById(R.id.scanPath);
        resultText = findViewById(R.id.resultNum);


        stateButton = findViewById(R.id.scanState);
        // The tag starts at "off", so the first tap starts a scan. A scan's onStart switches it to
        // "on", and onFinish or stopScan switch it back.
        stateButton.setTag("off");
        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag other than "on" or "off" makes the tap do nothing.
                if (stateButton.getTag().equals("on")) {
                    try {
                        stopScan();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (stateButton.getTag().equals("off")) {
                    startScan();
                }
            }
        });
    }


    private void startScan() {
        // Each call builds a fresh task and callback and replaces scanTask, so stopScan cancels
        // only the task stored last.
        scanTask = new MediaScanTask(new MediaScanCallback() {

            @Override
            public boolean isActive() {
                // The scan goes ahead only when both read and write storage permissions are
                // granted. Otherwise both are requested with request code 1 and false is returned;
                // onRequestPermissionsResult here only forwards to the base class and starts
                // nothing.
                if (ActivityCompat.checkSelfPermission(RescanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(RescanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(RescanActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return false;
                }
            }

            @Override
            public void onStart() {
                // Marking the button "on" first means a tap during the scan goes to stopScan.
                stateButton.setTag("on");
                stateButton.setText(R.string.stop_scan);
                if (progressText != null) {
                    progressText.setText("0");
                }
                if (resultText != null) {
                    resultText.setText("0");
                }

                Animation animation = AnimationUtils.loadAnimation(RescanActivity.this, R.anim.scan_image_animate);
                if (animation != null) {
                    animateImage.startAnimation(animation);
                } else {
                    animateImage.setAnimation(animation);
                    animateImage.startAnimation(animation);
                }
                // With stop false, the animator scales the line from 1 up to 2.5 on every cycle.
                setScanAnimation(circleLine, false);

            }

            @Override
            public void onFileScanned(final String path, final int count) {
                try {
                    // Results go through MainHandler so the view updates run on its thread. count
                    // is shown directly as the result number.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultText != null) {
                                resultText.setText("" + count);
                            }
                            if (pathText != null) {
                                // The external storage root is replaced by "...", so a file under
                                // that root shows as, for example, ".../Music/a.mp3" inside the
                                // scanning string.
                                String shownPath = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "...");
                                pathText.setText(String.format(getString(R.string.scanning), shownPath));
                            }
                            // rough progress estimate from the number of scanned files
                            int percent = count / 5;
                            // Five files make one percent: 240 files show 48. From 495 files on
                            // the value stays at 99 until onFinish sets 100.
                            if (percent > 99) {
                                percent = 99;
                            }
                            if (progressText != null) {
                                progressText.setText("" + percent);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                stateButton.setText(R.string.start_scan);
                stateButton.setTag("off");
                if (progressText != null) {
                    progressText.setText("100");
                }
                animateImage.clearAnimation();
                // With stop true, a new animator keeps running, but every frame resets the line's
                // scale to 1. The line therefore settles at normal size once the pulsing animator
                // is cancelled.
                setScanAnimation(circleLine, true);
            }
        });
        // Each scan gets its own cached thread pool as the task's executor.
        scanTask.executeOnExecutor(Executors.newCachedThreadPool());
    }


    private void stopScan() throws NullPointerException {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        scanTask = null;
        // Resets the counters and the button without touching the animations. The views are used
        // without null checks, which is why both callers catch NullPointerException.
        progressText.setText("0%");
        resultText.setText("0");

        stateButton.setText(R.string.start_scan);
        stateButton.setTag("off");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setScanAnimation(final ImageView image, final boolean stop) {
        // One animator drives the line: the previous one is cancelled, and none starts once the
        // screen is destroyed (a scan cancelled by onDestroy reports its end afterwards).
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        if (isDestroyed()) {
            return;
        }
        // Each 2000 ms cycle runs from 1 to 2.5 and restarts at 1 with no end; only cancel stops
        // it.
        ValueAnimator anim = ValueAnimator.ofFloat(1F, 2.5F);
        anim.setDuration(2000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // stop is fixed when the animator is built, so one animator either pulses or holds
                // scale 1. requestLayout follows every scale change.
                if (!stop) {
                    Float value = (Float) animation.getAnimatedValue();
                    image.setScaleX(value);
                    image.setScaleY(value);
                    image.requestLayout();
                } else {
                    image.setScaleX(1F);
                    image.setScaleY(1F);
                    image.requestLayout();
                }

            }
        });
        scanAnimator = anim;
        anim.start();
    }
}
