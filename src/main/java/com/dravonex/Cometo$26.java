package com.dravonex;

/**
 * Clears the pending focus request and sends message 2101 to the handler.
 */
class Cometo$26 implements Runnable {
    final Cometo owner;

    Cometo$26(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void run() {
        owner._focusRequested.set(false);
        owner._handler.sendEmptyMessage(2101);
    }
}
