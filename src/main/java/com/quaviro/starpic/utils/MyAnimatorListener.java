/*
 * Adapts an animation listener to two optional callbacks, one run when the animation starts and
 * one when it ends; cancel and repeat do nothing.
 */
package com.quaviro.starpic.utils;

import com.nineoldandroids.animation.Animator;

public class MyAnimatorListener implements Animator.AnimatorListener {
    MethodContent startConten;
    MethodContent endContent;

    @Override
    public void onAnimationStart(Animator animator) {
        if (startConten != null)
            startConten.onCallMethod();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (endContent != null)
            endContent.onCallMethod();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Returns this so the start and end setters can be chained; passing null turns that callback
     * off.
     */
    public MyAnimatorListener setAnimatorStart(MethodContent content) {
        startConten = content;
        return this;
    }

    public MyAnimatorListener setAnimatorEnd(MethodContent content) {
        endContent = content;
        return this;
    }

    public interface MethodContent {
        void onCallMethod();
    }
}
