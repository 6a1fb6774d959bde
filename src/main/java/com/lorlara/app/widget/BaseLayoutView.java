/*
 * Base for views that inflate their own layout into themselves and bind it with ButterKnife; both
 * constructors route to init, which subclasses extend after calling super.
 */
package com.lorlara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

public abstract class BaseLayoutView extends FrameLayout {
    public BaseLayoutView(Context context) {
        super(context);
        init(null, 0);
    }

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        int layoutRes = getLayoutResId();
        // Zero means no layout, so nothing is inflated or bound.
        if (layoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(layoutRes, this);
            ButterKnife.bind(this);
        }
    }

    protected abstract int getLayoutResId();
}
