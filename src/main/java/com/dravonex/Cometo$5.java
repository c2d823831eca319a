package com.dravonex;

import android.content.Intent;
import android.view.View;

import com.dravonex.AdditionalActivities.PhotoView;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ImageManager;

import java.io.File;

/**
 * Opens the last image in PhotoView, but only if its file is readable; otherwise nothing happens.
 */
class Cometo$5 implements View.OnClickListener {
    final Cometo owner;

    Cometo$5(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onClick(View view) {
        owner._currentImage = 0;
        String lastImagePath = ImageManager.getLastImagePath();
        if (new File(lastImagePath).canRead()) {
            // PhotoView reads these static fields, so they must be set before the activity starts.
            PhotoView.photoPath = lastImagePath;
            if (AlbumManager.getInstance().get_currentAlbum() != null) {
                PhotoView.albumName = AlbumManager.getInstance().get_currentAlbum().get_name();
            } else {
                // An empty album name stands for the camera roll when no album is current.
                PhotoView.albumName = "";
            }
            PhotoView.ImageProvider = owner;
            owner.startActivity(new Intent(owner.getApplicationContext(), PhotoView.class));
        }
    }
}
