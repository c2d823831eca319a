package com.dravonex;

import android.util.Log;

/**
 * Timer callback that stops the shaker, clears the screen and releases the shutter.
 */
class Cometo$2 implements Runnable {
    final Cometo owner;

    Cometo$2(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void run() {
        Log.e("COMETO TIMER", "TICK");
        owner.shaker.Stop();
        owner.cleanScreen();
        owner.shutterStatus.setShutterReleased();
    }
}
