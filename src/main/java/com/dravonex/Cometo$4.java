package com.dravonex;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.helpers.AlbumManager;

/**
 * Makes the tapped album current, shows its name on the button and hides both menus.
 */
class Cometo$4 implements AdapterView.OnItemClickListener {
    final Cometo owner;

    Cometo$4(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AlbumInfo albumInfo = (AlbumInfo) ((Adapter) adapterView.getAdapter()).getItem(position);
        AlbumManager.getInstance().set_currentAlbum(albumInfo);
        // invalidate forces the button to redraw with the new name.
        owner._buttonManageAlbums.setText(albumInfo.get_name());
        owner._buttonManageAlbums.invalidate();
        owner._menuOptionsListView.setVisibility(View.GONE);
        owner._selectAlbumsListView.setVisibility(View.GONE);
    }
}
