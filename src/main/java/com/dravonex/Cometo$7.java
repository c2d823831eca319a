package com.dravonex;

import android.content.DialogInterface;

/**
 * Records the first start in preferences, then starts the app and shows help.
 */
class Cometo$7 implements DialogInterface.OnClickListener {
    final Cometo owner;

    Cometo$7(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getSharedPreferences("Cometo", 1).edit().putInt("Started", 1).commit();
        owner.startPecan();
        owner.onHelp(null);
    }
}
