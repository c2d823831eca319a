package com.dravonex;

/**
 * Runnable that sends message 6 to the dispatch-events handler.
 */
class Cometo$25 implements Runnable {
    final Cometo owner;

    Cometo$25(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void run() {
        owner._dispatchEventsHandler.sendEmptyMessage(6);
    }
}
