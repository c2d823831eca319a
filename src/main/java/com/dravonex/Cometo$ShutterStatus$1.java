package com.dravonex;

/**
 * Runnable that clicks the shutter on whatever thread runs it.
 */
class Cometo$ShutterStatus$1 implements Runnable {
    final Cometo$ShutterStatus shutterStatus;

    Cometo$ShutterStatus$1(Cometo$ShutterStatus shutterStatus) {
        this.shutterStatus = shutterStatus;
    }

    @Override
    public void run() {
        this.shutterStatus.clickShutter();
    }
}
