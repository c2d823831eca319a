package com.dravonex;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing, so pressing just dismisses.
 */
class Cometo$22 implements DialogInterface.OnClickListener {
    Cometo$22(Cometo cometo) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
