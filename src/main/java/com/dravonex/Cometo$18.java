package com.dravonex;

import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drives the shutter from raw touch events; returns false so the click listener still fires.
 */
class Cometo$18 implements View.OnTouchListener {
    final Cometo owner;

    Cometo$18(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d("OnTouch action:", String.format("Action = %d, %f %f %f %f %d", new Object[]{Integer.valueOf(event.getAction()), Float.valueOf(event.getX()), Float.valueOf(event.getY()), Float.valueOf(event.getXPrecision()), Float.valueOf(event.getYPrecision()), Integer.valueOf(event.getPointerCount())}));
        if (Cometo.cameraEnabled) {
            owner.setButton(event, owner._buttonShutter, 2130837524, 2130837525, 2130837525);
            // Action 0 is ACTION_DOWN; it only starts focus when the shutter is not already held.
            if (!owner.shutterStatus.isShutterClicked() && event.getAction() == 0) {
                // Preference mode 1 is MODE_WORLD_READABLE; vibration follows the system-sounds
                // setting, defaulting to on.
                if (owner.getApplicationContext().getSharedPreferences("Cometo", 1).getBoolean("systemSoundsOn", true))
                    ((Vibrator) owner.getSystemService("vibrator")).vibrate(300L);
                owner._down = true;
                owner.setFocusStatus(2103);
                owner._dispatchEventsHandler.sendEmptyMessage(6);
                owner.shutterStatus.setShutterClicked();
            } else if ((2 == event.getAction()) && (owner.shutterStatus.isShutterClicked()) && (event.getPointerCount() > 1)) {
                owner.shutterStatus.setShutterReleased();
                owner.postAsyncCameraReleaseFocusMessage();
            } else if (1 == event.getAction() && (owner.shutterStatus.isShutterClicked())) {
                float x = event.getX();
                float y = event.getY();
                // Release only when the finger is lifted outside the button
                if ((x < 0.0F) || (y < 0.0F)) {
                    Log.d("SHUTTER", ".OnTouch(): Releasing");
                    owner.shutterStatus.setShutterReleased();
                    owner.postAsyncCameraReleaseFocusMessage();
                }
            }
        }
        return false;
    }
}
