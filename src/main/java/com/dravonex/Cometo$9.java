package com.dravonex;

import android.view.View;

/**
 * Dismissing help records the first start, runs the verifier and frees the help image.
 */
class Cometo$9 implements View.OnClickListener {
    final Cometo owner;

    Cometo$9(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onClick(View view) {
        owner.getSharedPreferences("Cometo", 1).edit().putInt("Started", 1).commit();
        owner.runConsistVerifier();
        owner.helpImageView.setVisibility(View.GONE);
        owner.helpImageView.setImageResource(0);
        owner.helpImageView.setOnClickListener(null);
    }
}
