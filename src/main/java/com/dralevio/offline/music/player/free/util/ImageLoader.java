package com.dralevio.offline.music.player.free.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public final class ImageLoader {
	
	/**
	 * Loads url into imageView using placeholder. DiskCacheStrategy.RESULT keeps the transformed
	 * image on disk rather than the source.
	 */
	public static final void loadImage(Context context, ImageView imageView, String url, int placeholder) {
		g_2.b(context).a(url)
				.d()
				.a(false)
				.a(DiskCacheStrategy.RESULT)
				.a().a(placeholder)
				.a(new WeakReference<ImageView>(imageView).get());
	}
	
	/**
	 * Same as loadImage, but a RoundedCornersTransformation with radius 6 and margin 6 is applied.
	 */
	public static final void loadRoundedImage(Context context, ImageView imageView, String url, int placeholder) {
		g_2.b(context).a(url)
				.a(false)
				.a(DiskCacheStrategy.RESULT)
				.a().d()
				.a(placeholder)
				.a(new com.bumptech.glide.load.f[]{new RoundedCornersTransformation(context, 6, 6)})
				.a(new WeakReference<ImageView>(imageView).get());
	}
}
