/*
 * Same crossfade, but the factory hook, called from init during construction, makes both stacked
 * views oval RoundedImageViews so each image is clipped round.
 */
package com.lorlara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

public class CrossfadeRoundedImageView extends CrossfadeImageView {
    public CrossfadeRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImageView createImageView() {
        RoundedImageView imageView = new RoundedImageView(getContext());
        imageView.setOval(true);
        return imageView;
    }
}
