/*
 * Lets a subclass override only the callbacks it needs; the others of the four stay empty.
 */
package com.lorlara.prefs;

import android.animation.Animator;

/**
 * Animator listener whose callbacks do nothing until overridden.
 */
public class AnimatorEndAdapter implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationEnd(Animator animation) { }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
