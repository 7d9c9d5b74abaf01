/*
 * Runs two kinds of 300 ms view animations: a fade between two alpha values, and a height change
 * that rewrites the view's layout params on every frame. Both can report completion through
 * OnBooleanListener.onCallback(true). The overloads without a listener pass null, and the
 * animation code checks for null before calling back.
 */
package com.syvivel.xyad.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvivel.xyad.impl.OnBooleanListener;

public class AnimatorUtils {

    /**
     * Builds, but does not start, an int animator from start to end, and each frame sets the
     * view's layout height to the current value. For example, startMove(view, 0, 200) grows the
     * height from 0 to 200 pixels. The listener is called on any frame whose value equals end.
     */
    private ValueAnimator createDropAnimator(View view, int start, int end, OnBooleanListener onBooleanListener) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);

                if (value == end && onBooleanListener != null)
                    onBooleanListener.onCallback(true);
            }
        });
        return valueAnimator;
    }

    public void startFadeInFadeOut(View view, float startAlpha, float endAlpha) {
        startFadeInFadeOut(view, startAlpha, endAlpha, null);
    }

    public void startFadeInFadeOut(View view, float startAlpha, float endAlpha, OnBooleanListener onBooleanListener) {
        // A null view returns quietly, and in that case no callback is delivered.
        if (view == null) return;

        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(300);
        // setFillAfter keeps the end alpha after the animation stops, so the view does not snap
        // back to startAlpha.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onBooleanListener != null)
                    onBooleanListener.onCallback(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(alphaAnimation);
    }

    public void startMove(View view, int start, int end) {
        startMove(view, start, end, null);
    }

    /**
     * Requires a view whose getLayoutParams() is non-null, since every frame writes its height.
     */
    public void startMove(View view, int start, int end, OnBooleanListener onBooleanListener) {
        ValueAnimator valueAnimator = createDropAnimator(view, start, end, onBooleanListener);
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }
}
