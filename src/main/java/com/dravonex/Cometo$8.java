package com.dravonex;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the activity.
 */
class Cometo$8 implements DialogInterface.OnClickListener {
    final Cometo owner;

    Cometo$8(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
