/*
 * Play/stop button that shows a play icon, a stop icon or a spinner for the current playback
 * state, and turns clicks into play or stop calls on a PlaybackListener. Its size comes from an
 * XML attribute or from setSize, which picks the dimensions and the icon pair. setPlaybackStatus
 * then chooses whether the icon or the spinner shows. Clicks go through an internal handler, so
 * the public click setter is blocked.
 */
package com.lorlara.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.lorlara.prefs.ViewUtils;
import com.lorlara.radio.PlaybackService;
import com.prostreaming.hungjuryent.R;

public class PlaybackButton extends BaseLayoutView {
    /**
     * Ordinal order matters: the XML size value indexes values(), so 0 is SMALL and 1 is LARGE.
     */
    private enum ButtonSize {
        SMALL,
        LARGE
    }

    public interface PlaybackListener {
        void play();
        void stop();
    }

    @BindView(R.id.playback_button_container)
    protected ViewGroup container;
    @BindView(R.id.playback_button_image_view)
    protected ImageView imageView;
    @BindView(R.id.playback_button_progress_bar)
    protected ProgressBar progressBar;

    /**
     * Set only by setSize; they stay 0 when no size attribute was given and setSize was never
     * called.
     */
    private int playIconRes;
    private int stopIconRes;
    private PlaybackService.PlaybackState playbackState;
    private PlaybackListener listener;

    public PlaybackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);

        ViewUtils.tintProgressBar(progressBar, android.R.color.white);
        // Calls the superclass setter because this class's own override throws.
        super.setOnClickListener(this::onClick);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.playback_button, defStyle, 0);
        try {
            // The default -1 marks the attribute as absent, which leaves the layout's own
            // dimensions in place.
            int size = a.getInt(R.styleable.playback_button_size, -1);
            if (size >= 0) {
                setSize(ButtonSize.values()[size]);
            }
        } finally {
            // The finally block recycles the TypedArray even if setSize throws.
            a.recycle();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_playback_control_button;
    }

    private void onClick(View v) {
        // setPlaybackStatus must run before the first click, since switching on a null state
        // throws NullPointerException. Buffering counts as playing, so a tap stops it.
        switch (playbackState) {
            case PLAYING:
            case BUFFERING:
                if (listener != null) {
                    listener.stop();
                }
                break;

            case NONE:
            case STOPPED:
            case PAUSED:
                if (listener != null) {
                    listener.play();
                }
                break;
        }
    }

    public void setSize(ButtonSize buttonSize) {
        int sizePx;
        int progressSizePx;
        switch (buttonSize) {
            case SMALL:
                sizePx = getResources().getDimensionPixelSize(R.dimen.playback_button_size_small);
                progressSizePx = getResources().getDimensionPixelSize(R.dimen.playback_button_progress_size_small);
                playIconRes = R.drawable.ic_playback_button_play_small;
                stopIconRes = R.drawable.ic_playback_button_stop_small;
                break;
            case LARGE:
                sizePx = getResources().getDimensionPixelSize(R.dimen.playback_button_size_large);
                progressSizePx = getResources().getDimensionPixelSize(R.dimen.playback_button_progress_size_large);
                playIconRes = R.drawable.ic_playback_button_play_large;
                stopIconRes = R.drawable.ic_playback_button_stop_large;
                break;
            default:
                throw new RuntimeException("Invalid size");
        }
        ViewGroup.LayoutParams params;
        // Edits the existing layout params in place, then requestLayout applies the new sizes.
        params = container.getLayoutParams();
        params.width = sizePx;
        params.height = sizePx;
        params = progressBar.getLayoutParams();
        params.width = progressSizePx;
        params.height = progressSizePx;
        requestLayout();
    }

    public void setPlaybackStatus(PlaybackService.PlaybackState playbackState) {
        this.playbackState = playbackState;
        switch (playbackState) {
            case NONE:
            case STOPPED:
            case PAUSED:
                progressBar.setVisibility(GONE);
                // Uses the icon chosen by the last setSize call.
                imageView.setImageResource(playIconRes);
                imageView.setVisibility(VISIBLE);
                break;
            case BUFFERING:
                progressBar.setVisibility(VISIBLE);
                // INVISIBLE rather than GONE keeps the icon in the layout while the spinner shows.
                imageView.setVisibility(INVISIBLE);
                break;
            case PLAYING:
                progressBar.setVisibility(GONE);
                imageView.setImageResource(stopIconRes);
                imageView.setVisibility(VISIBLE);
                break;
        }
    }

    // Clicks are handled internally; callers use setListener instead
    @Deprecated
    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new RuntimeException("Don't use this");
    }

    public void setListener(PlaybackListener listener) {
        // Null is allowed; clicks then do nothing.
        this.listener = listener;
    }
}
