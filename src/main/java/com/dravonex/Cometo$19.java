package com.dravonex;

import android.view.View;

/**
 * Takes the shot only when the camera is enabled and the shutter flag is set.
 */
class Cometo$19 implements View.OnClickListener {
    final Cometo owner;

    Cometo$19(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onClick(View view) {
        if ((Cometo.cameraEnabled) && (owner._shutterClicked.get())) {
            owner.cleanScreen();
            owner.postAsyncShotMessage();
        }
    }
}
