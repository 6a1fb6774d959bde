/*
 * Crossfades between two stacked full-size image views. Each new bitmap goes into the hidden back
 * view, which fades in while the front fades out. The end listener then swaps the two references,
 * so the newly shown view is the front for the next call. Starting a crossfade first cancels any
 * running one, which swaps the pair at once. No layout is inflated; init builds both views in
 * code.
 */
package com.lorlara.app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorlara.prefs.AnimatorEndAdapter;

public class CrossfadeImageView extends BaseLayoutView {
    private ImageView frontImage;
    private ImageView backImage;
    private AnimatorSet animatorSet;

    public CrossfadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);

        // Both views start fully transparent, so nothing shows until the first crossfade; the back
        // view is added last and sits on top.
        frontImage = createImageView();
        setupImageView(frontImage);

        backImage = createImageView();
        setupImageView(backImage);
    }

    protected ImageView createImageView() {
        return new ImageView(getContext());
    }

    private void setupImageView(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageAlpha(0);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setImageBitmap(Bitmap bitmap) {
        crossfadeBitmap(bitmap, ImageView.ScaleType.CENTER_CROP);
    }

    public void crossfadeBitmap(Bitmap bitmap, ImageView.ScaleType scaleType) {
        // Cancelling runs the swap, so the view that was fading in becomes the front and now fades
        // out from its current alpha, while the other view is reloaded with the new bitmap.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        backImage.setImageBitmap(bitmap);
        backImage.setScaleType(scaleType);

        animatorSet = new AnimatorSet();
        // The front fades from its current alpha, e.g. 128 after a cancel, down to 0; the back
        // always restarts at 0 and rises to 255.
        animatorSet.playTogether(
            ObjectAnimator.ofInt(frontImage, "imageAlpha", frontImage.getImageAlpha(), 0x0),
            ObjectAnimator.ofInt(backImage, "imageAlpha", 0x0, 0xff));
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animatorSet.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also ends the set, after onAnimationCancel has swapped the pair.
                if (animatorSet != animation) {
                    return;
                }
                // The faded-in view becomes the front one for the next crossfade
                ImageView temp = frontImage;
                frontImage = backImage;
                backImage = temp;
                animatorSet = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * Returns the front view's drawable, which during a crossfade is still the old image until the
     * swap happens.
     */
    public Drawable getImageDrawable() {
        return frontImage.getDrawable();
    }
}
