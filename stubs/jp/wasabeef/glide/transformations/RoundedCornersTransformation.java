/*
 * Stand-in for the RoundedCornersTransformation of the glide-transformations library (2.x line, for
 * Glide 3), which the registry does not serve. Written here from what ImageLoader.loadRoundedImage
 * needs: a Glide 3 Transformation<Bitmap> built from (Context, radius, margin) that gives back the
 * bitmap with its corners rounded by radius, drawn inset by margin on every side.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private final BitmapPool pool;
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this.pool = Glide.get(context).getBitmapPool();
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();

        // Reuse a bitmap of the right size from Glide's pool when one is there.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap may hold old pixels: the area outside the rounded rectangle must be clear.
        result.eraseColor(Color.TRANSPARENT);

        // The source pixels fill the rounded rectangle through a shader; everything outside it
        // (the corners and the margin band) stays transparent.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        RectF area = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(area, radius, radius, paint);

        return BitmapResource.obtain(result, pool);
    }

    @Override
    public String getId() {
        // Glide keys its result cache by this id, so it names every parameter that changes the output.
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
