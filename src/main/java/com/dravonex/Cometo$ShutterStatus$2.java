package com.dravonex;

/**
 * Runnable that releases the shutter on whatever thread runs it.
 */
class Cometo$ShutterStatus$2 implements Runnable {
    final Cometo$ShutterStatus shutterStatus;

    Cometo$ShutterStatus$2(Cometo$ShutterStatus shutterStatus) {
        this.shutterStatus = shutterStatus;
    }

    @Override
    public void run() {
        this.shutterStatus.releaseShutter();
    }
}
