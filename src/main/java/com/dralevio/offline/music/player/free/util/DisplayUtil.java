/*
 * Static helpers that turn density-independent pixels into screen pixels and read the default
 * display's width and height in pixels.
 */
package com.dralevio.offline.music.player.free.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtil {
	
	// 密度转换像素
	public static int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5 rounds a non-negative product to the nearest pixel before truncation: at
		// density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * The width is read from the default display's metrics, so it follows the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}
	
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}
}
