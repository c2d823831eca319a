package com.dravonex;

import android.view.View;

/**
 * Sends clicks on the manage-albums button to the owning activity.
 */
public class Cometo$ManageAlbumButtonListener implements View.OnClickListener
{
  final Cometo owner;

  public Cometo$ManageAlbumButtonListener(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void onClick(View view)
  {
    this.owner.OnManageAlbumsButtonCalled(view);
  }
}
