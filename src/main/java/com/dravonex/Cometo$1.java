package com.dravonex;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import com.dravonex.helpers.AntiShaker$AntiShakerListener;

/**
 * Shows the anti-shake button only while the listener reports it active, wobbling it as a hint
 * that the camera is waiting.
 */
class Cometo$1 implements AntiShaker$AntiShakerListener {
    final Cometo owner;

    Cometo$1(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void OnStateChanged(boolean active) {
        // Visibility 0 is VISIBLE and 4 is INVISIBLE, so the button keeps its layout space when
        // hidden.
        owner._buttonAntiShake.setVisibility(active ? 0 : 4);
        if (active) {
            AnimationSet animationSet = new AnimationSet(true);
            Animation firstRotation = new RotateAnimation(0.0F, 20.0F, 1, 0.5F, 1, 0.5F);
            firstRotation.setDuration(1000L);
            firstRotation.setInterpolator(new AccelerateInterpolator());
            firstRotation.setRepeatCount(1);
            Animation secondRotation = new RotateAnimation(0.0F, -40.0F, 1, 0.5F, 1, 0.5F);
            secondRotation.setDuration(1000L);
            secondRotation.setInterpolator(new AccelerateInterpolator());
            // A repeat count of -1 repeats forever and repeat mode 2 reverses each pass, so the
            // swing never stops until cleared.
            secondRotation.setRepeatCount(-1);
            secondRotation.setRepeatMode(2);
            animationSet.addAnimation(firstRotation);
            animationSet.addAnimation(secondRotation);
            owner._buttonAntiShake.setAnimation(animationSet);
            animationSet.startNow();
        } else {
            // Clearing is needed because the infinite rotation would otherwise keep running on a
            // hidden button.
            owner._buttonAntiShake.clearAnimation();
        }
    }
}
