package com.dravonex;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades the view in from 10% to full opacity over 250 ms.
 */
class Cometo$15 implements Runnable {
    final Cometo owner;
    private final View view;

    Cometo$15(Cometo cometo, View view) {
        owner = cometo;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            Animation fadeIn = new AlphaAnimation(0.1F, 1.0F);
            fadeIn.setDuration(250L);
            this.view.setAnimation(fadeIn);
            fadeIn.startNow();
            return;
        } catch (Exception ignored) {
        }
    }
}
