/*
 * Instance helpers for two 300 ms view animations. The first is an alpha fade that uses
 * AlphaAnimation and keeps its final alpha. The second is a height change, where a ValueAnimator
 * writes the view's layout height on each frame. Each helper can take an OnBooleanListener, which
 * gets callback(true) when the animation reaches its end.
 */
package com.syvivel.common.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvivel.common.impl.OnBooleanListener;

public class AnimatorUtils {
    private ValueAnimator createDropAnimator(final View view, int start, final int end, final OnBooleanListener onBooleanListener) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                // ValueAnimator.ofInt yields Integer values, which are unboxed here.
                int value = (int) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view
                        .getLayoutParams();
                // The view must already have layout params, since the height is written into them
                // without a null check.
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
                // The callback fires on a frame whose value equals end. If start equals end, every
                // frame holds end, so the callback runs on each frame.
                if (value == end) {
                    if (null != onBooleanListener) {
                        onBooleanListener.callback(true);
                    }
                }
            }
        });
        return animator;
    }

    /**
     * 透明度变化
     */
    public void startFadeInFadeOut(View view, float start, float end) {
        startFadeInFadeOut(view, start, end, null);
    }

    /**
     * 透明度变化
     */
    public void startFadeInFadeOut(View view, float start, float end, final OnBooleanListener onBooleanListener) {
        // A null view is ignored, and the listener is not called.
        if (view == null) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(300);
        // Without fill-after, the view would jump back to its previous alpha when the animation
        // ends.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onBooleanListener != null) {
                    onBooleanListener.callback(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);
    }

    /**
     * 高度变化
     */
    public void startMove(View view, int start, int end) {
        startMove(view, start, end, null);
    }

    /**
     * 高度变化
     */
    public void startMove(View view, int start, int end, OnBooleanListener onBooleanListener) {
        ValueAnimator anim = createDropAnimator(view, start, end, onBooleanListener);
        anim.setDuration(300);
        anim.start();
    }

}
