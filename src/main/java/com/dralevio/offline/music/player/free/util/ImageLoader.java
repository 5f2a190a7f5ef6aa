/*
 * Glide wrappers that load an image URL into an ImageView, center-cropped, with a placeholder
 * while loading and a cross-fade when done. Both keep the memory cache on and store the
 * transformed result on disk. The second variant also applies RoundedCornersTransformation.
 */
package com.dralevio.offline.music.player.free.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public final class ImageLoader {
	
	public static final void loadImage(Context context, ImageView imageView, String url, int placeholder) {
		// DiskCacheStrategy.RESULT stores the transformed image, so a later load of the same URL
		// at the same size skips decoding and cropping.
		Glide.with(context).load(url)
				.crossFade()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.centerCrop().placeholder(placeholder)
				.into(new WeakReference<ImageView>(imageView).get());
	}
	
	public static final void loadRoundedImage(Context context, ImageView imageView, String url, int placeholder) {
		// The rounded corners use radius 6 and margin 6, passed to RoundedCornersTransformation
		// through bitmapTransform.
		Glide.with(context).load(url)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.centerCrop().crossFade()
				.placeholder(placeholder)
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new RoundedCornersTransformation(context, 6, 6)})
				.into(new WeakReference<ImageView>(imageView).get());
	}
}
