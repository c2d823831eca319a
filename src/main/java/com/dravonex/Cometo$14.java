package com.dravonex;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

/**
 * A short shake of the given view: two rotations of 100 ms each, repeated twice.
 */
class Cometo$14 implements Runnable {
    final Cometo owner;
    private final View view;

    Cometo$14(Cometo cometo, View view) {
        owner = cometo;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            AnimationSet animationSet = new AnimationSet(true);
            Animation firstRotation = new RotateAnimation(0.0F, 5.0F, 1, 0.5F, 1, 0.5F);
            firstRotation.setDuration(100L);
            firstRotation.setInterpolator(new AccelerateInterpolator());
            firstRotation.setRepeatCount(2);
            // The second rotation reverses on repeat, so the view swings between about +5 and -10
            // degrees.
            Animation secondRotation = new RotateAnimation(0.0F, -10.0F, 1, 0.5F, 1, 0.5F);
            secondRotation.setDuration(100L);
            secondRotation.setInterpolator(new AccelerateInterpolator());
            secondRotation.setRepeatCount(2);
            secondRotation.setRepeatMode(2);
            animationSet.addAnimation(firstRotation);
            animationSet.addAnimation(secondRotation);
            this.view.setAnimation(animationSet);
            animationSet.startNow();
            return;
        } catch (Exception ignored) {
        }
    }
}
