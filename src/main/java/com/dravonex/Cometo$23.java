package com.dravonex;

/**
 * Runnable that sets the focus status to 2102.
 */
class Cometo$23 implements Runnable {
    final Cometo owner;

    Cometo$23(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void run() {
        owner.setFocusStatus(2102);
    }
}
