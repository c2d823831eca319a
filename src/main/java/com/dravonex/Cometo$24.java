package com.dravonex;

import java.util.TimerTask;

/**
 * Timer task that clears the pending focus request and sends message 2101.
 */
class Cometo$24 extends TimerTask {
    final Cometo owner;

    Cometo$24(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void run() {
        owner._focusRequested.set(false);
        owner._handler.sendEmptyMessage(2101);
    }
}
