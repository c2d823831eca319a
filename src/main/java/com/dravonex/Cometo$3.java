package com.dravonex;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dravonex.AdditionalActivities.ShortcutOptions;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.AlbumMenuOption;
import com.dravonex.helpers.AlbumMenuOption$ALBUM_MENU_OPTION;
import com.dravonex.persist.PersistManager;
import com.dravonex.widgets.AlbumsListMenuAdapter;

import java.util.List;

/**
 * Handles album menu choices by option kind: create or manage, select, album, camera roll,
 * shortcuts.
 */
class Cometo$3 implements AdapterView.OnItemClickListener {
    final Cometo owner;

    Cometo$3(Cometo cometo) {
        owner = cometo;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AlbumMenuOption option = (AlbumMenuOption) ((Adapter) adapterView.getAdapter()).getItem(position);
        if ((option.get_option() == AlbumMenuOption$ALBUM_MENU_OPTION.Create) || (option.get_option() == AlbumMenuOption$ALBUM_MENU_OPTION.Manage)) {
            owner.manageAlbums(option);
        } else if (option.get_option() == AlbumMenuOption$ALBUM_MENU_OPTION.Select) {
            // Null results and lists of three or fewer leave the selection list hidden.
            List albums = PersistManager.getInstance().retrieveAll(AlbumInfo.class);
            if ((albums != null) && (albums.size() > 3)) {
                AlbumsListMenuAdapter adapter = new AlbumsListMenuAdapter(owner.getApplicationContext());
                // The last three entries are left out of the selection list
                adapter.init(albums.subList(0, -3 + albums.size()));
                owner._selectAlbumsListView.setAdapter(adapter);
                // Alpha 100 of 255 gives a translucent black backdrop behind the list.
                owner._selectAlbumsListView.setBackgroundColor(Color.argb(100, 0, 0, 0));

                owner._selectAlbumsListView.setVisibility(View.VISIBLE);
            }
        } else if (option.get_option() == AlbumMenuOption$ALBUM_MENU_OPTION.Album) {
            AlbumManager.getInstance().set_currentAlbum(option.get_albumInfo());
            owner.setAlbumName(option.getDescription());
        } else if (option.get_option() == AlbumMenuOption$ALBUM_MENU_OPTION.CameraRoll) {
            // A null current album means photos go to the camera roll.
            AlbumManager.getInstance().set_currentAlbum(null);
            owner.setAlbumName(option.getDescription());
        } else if (option.get_option() == AlbumMenuOption$ALBUM_MENU_OPTION.Shortcuts) {
            Intent intent = new Intent(owner, ShortcutOptions.class);
            owner.startActivity(intent);
        }
    }
}
