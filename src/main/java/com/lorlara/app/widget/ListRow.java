/*
 * Reusable list row for items of type I: inflates a swipeable layout with an image, spinner, text,
 * detail line and buy button, and leaves the image request to subclasses. setImageLoader must come
 * first, since setImage and reset use the loader. setImage shows the spinner and has loadImage
 * start a request; the loader's callback then fades the bitmap in and the spinner out. reset
 * clears the loader, click listeners, swipe state and animation so the row can be reused.
 */
package com.lorlara.app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.daimajia.swipe.SwipeLayout;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.AnimatorEndAdapter;
import com.lorlara.prefs.ViewUtils;
import com.prostreaming.hungjuryent.R;

public abstract class ListRow<I> extends BaseLayoutView {
    @BindView(R.id.list_row_swipe_layout)
    protected SwipeLayout swipeLayout;
    @BindView(R.id.list_row_surface_view)
    protected ViewGroup surfaceView;
    @BindView(R.id.list_row_image_container)
    protected ViewGroup imageContainer;
    @BindView(R.id.list_row_image_view)
    protected ImageView imageView;
    @BindView(R.id.list_row_progress_bar)
    protected ProgressBar progressBar;
    @BindView(R.id.list_row_text_view)
    protected TextView textView;
    @BindView(R.id.list_row_detail_text_view)
    protected TextView detailTextView;
    @BindView(R.id.list_row_buy_button)
    protected Button buyButton;

    private AlbumArtLoader2 imageLoader;
    private AnimatorSet animatorSet;

    public ListRow(Context context) {
        super(context);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);

        // Runs after super.init, so the bound views already exist.
        ViewUtils.tintProgressBar(progressBar, R.color.gray_text);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_list_row;
    }

    public void setImageLoader(AlbumArtLoader2 imageLoader) {
        this.imageLoader = imageLoader;
        // Bitmaps the loader delivers are routed to onImageLoaded.
        imageLoader.setListener(this::onImageLoaded);
    }

    private void onImageLoaded(AlbumArtLoader2.ImageType type, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);

        animatorSet = new AnimatorSet();
        // Single-value ofFloat animates from each view's current alpha, normally spinner 1 and
        // image 0 as setImage leaves them.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(progressBar, View.ALPHA, 0),
                ObjectAnimator.ofFloat(imageView, View.ALPHA, 1));
        // Android also calls onAnimationEnd after a cancel, so a cancelled fade hides the spinner
        // too.
        animatorSet.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(GONE);
            }
        });
        animatorSet.start();
    }

    public void reset() {
        imageLoader.clear();
        surfaceView.setOnClickListener(null);
        buyButton.setOnClickListener(null);
        // Closes without animation, so a recycled row shows no leftover open swipe.
        swipeLayout.close(false);

        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public void enableSwipe() {
        swipeLayout.close(true);
    }

    public void setOnSurfaceClickListener(OnClickListener listener) {
        surfaceView.setOnClickListener(listener);
    }

    public void setOnBuyButtonClickListener(OnClickListener listener) {
        buyButton.setOnClickListener(listener);
    }

    protected abstract void loadImage(AlbumArtLoader2 imageLoader, I data);

    public void setImage(I data) {
        // Cancel before resetting visibility: the cancelled set's end listener hides the spinner,
        // so doing it afterwards would hide the new spinner.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        progressBar.setVisibility(VISIBLE);
        progressBar.setAlpha(1);
        imageView.setAlpha(0);

        loadImage(imageLoader, data);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setDetail(String detail) {
        // A null or empty detail hides the line entirely, so it takes no space.
        detailTextView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        detailTextView.setText(detail);
    }
}
