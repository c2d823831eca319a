package com.dravonex;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the activity.
 */
class Cometo$21 implements DialogInterface.OnClickListener {
    final Cometo owner;

    Cometo$21(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
