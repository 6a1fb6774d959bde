/*
 * A Glide transformation. transform draws the source through a canvas scaled by 1/sampling into a
 * pooled or new bitmap, runs boxBlur over the pixel array twice, and multiplies in the tint. getId
 * folds all three settings into the cache key, so different settings never share a cached result.
 */
package com.lorlara.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the picture down by sampling, box-blurs it by radius and darkens it by color (0 for none).
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;
    private final int sampling;
    private final int color;

    /**
     * sampling must be at least 1, because both sizes are divided by it. A radius of 0 leaves the
     * pixels unchanged, since each window then holds only the pixel itself.
     */
    public BlurTransformation(Context context, int radius, int sampling, int color) {
        super(context);
        this.radius = radius;
        this.sampling = sampling;
        this.color = color;
    }

    /**
     * outWidth and outHeight are not used: the result is the source size divided by sampling, with
     * integer division. For example, 300x200 with sampling 4 gives 75x50, and a width of 301 also
     * gives 75.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth() / sampling;
        int height = toTransform.getHeight() / sampling;
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the full-size source land shrunk in the small bitmap;
        // FILTER_BITMAP_FLAG smooths the down-scale.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Two buffers let each pass read one array while writing the other, so the second pass
        // writes back into pixels.
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows first, then columns.
        boxBlur(pixels, temp, width, height, 1, width);
        // Here n is the height and step the width, so each line is a column.
        boxBlur(temp, pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Zero means no tint. MULTIPLY scales each channel by the tint's, so a white tint leaves
        // the blur as it is; the fill covers the whole bitmap even though the canvas is scaled.
        if (color != 0) {
            canvas.drawColor(color, PorterDuff.Mode.MULTIPLY);
        }
        return bitmap;
    }

    /**
     * Averages each pixel of every line with its neighbours up to radius away. step moves along a
     * line of length n, lineStep from one line to the next.
     */
    private void boxBlur(int[] in, int[] out, int n, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            // Starts radius steps early so the window is primed before the first output. Trace
            // with radius 1 and n 4: i=-1 adds pixel 0; i=0 adds 1 and writes avg(0,1); i=1 adds 2
            // and writes avg(0,1,2); i=2 adds 3, drops 0 and writes avg(1,2,3); i=3 drops 1 and
            // writes avg(2,3).
            for (int i = -radius; i < n; i++) {
                // Near the ends fewer pixels fall in the window, and count tracks this so that
                // edges average only real pixels.
                if (i + radius < n) {
                    int p = in[start + (i + radius) * step];
                    // >>> keeps alpha unsigned; the other channels are masked to 0..255.
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
                if (i - radius - 1 >= 0) {
                    int p = in[start + (i - radius - 1) * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (i >= 0) {
                    // Each average stays within 0..255, so the channels pack back without
                    // overlapping.
                    out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                }
            }
        }
    }

    @Override
    public String getId() {
        return getClass().getName() + "(radius=" + radius + ", sampling=" + sampling + ", color=" + color + ")";
    }
}
