package com.dravonex;

/**
 * UI-thread step that sends message 1 to the dispatch-events handler.
 */
class Cometo$27$1 implements Runnable {
    final Cometo$27 parent;

    Cometo$27$1(Cometo$27 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.owner._dispatchEventsHandler.sendEmptyMessage(1);
    }
}
