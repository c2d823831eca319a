package com.dravonex;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;

/**
 * On every chronometer tick the screen is forced clear and the timer pulses.
 */
class Cometo$17 implements Chronometer.OnChronometerTickListener {
    final Cometo owner;

    Cometo$17(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        owner._clearScreenState = Cometo$ClearScreenState.Clear;
        owner.cleanScreen();
        // Alpha stops at 0.9 and lasts 900 ms, so each one-second tick fades in once.
        Animation fadeIn = new AlphaAnimation(0.1F, 0.9F);
        fadeIn.setDuration(900L);
        chronometer.setAnimation(fadeIn);
        fadeIn.startNow();
    }
}
