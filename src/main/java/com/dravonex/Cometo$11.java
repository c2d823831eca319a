package com.dravonex;

import android.graphics.Bitmap;

/**
 * Carries a bitmap into a Runnable so the preview is shown later.
 */
class Cometo$11 implements Runnable {
    final Cometo owner;
    private final Bitmap bitmap;

    Cometo$11(Cometo cometo, Bitmap bitmap) {
        owner = cometo;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.showPreviewImageBitmap(this.bitmap);
    }
}
