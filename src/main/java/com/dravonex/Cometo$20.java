package com.dravonex;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Any touch on the help image hides it, frees its bitmap and enables the camera.
 */
class Cometo$20 implements View.OnTouchListener {
    final Cometo owner;

    Cometo$20(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d("Pecan.Cometo", "OnTouch Action is " + String.valueOf(event.getAction()));
        owner.helpImageView.setVisibility(View.GONE);
        owner.helpImageView.setImageResource(0);
        Cometo.cameraEnabled = true;
        // Only ACTION_DOWN toggles Clear and Controls; ControlsAndAlbums is left unchanged.
        if (event.getAction() == 0) {

            if (owner._clearScreenState == Cometo$ClearScreenState.Controls) {
                owner._clearScreenState = Cometo$ClearScreenState.Clear;
            } else if (owner._clearScreenState == Cometo$ClearScreenState.Clear) {
                owner._clearScreenState = Cometo$ClearScreenState.Controls;
            }
            owner.cleanScreen();
        }
        return false;
    }
}
