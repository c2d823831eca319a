package com.dravonex;

import android.util.Log;

/**
 * Posts a focus status draw as a Runnable so it runs on the thread it is handed to.
 */
class Cometo$10 implements Runnable {
    final Cometo owner;
    private final int focusStatus;

    Cometo$10(Cometo cometo, int focusStatus) {
        owner = cometo;
        this.focusStatus = focusStatus;
    }

    @Override
    public void run() {
        owner.drawFocusStatus(this.focusStatus);
        Log.i("Oded", "In strange setFocusStatus: After drawfocus");
    }
}
