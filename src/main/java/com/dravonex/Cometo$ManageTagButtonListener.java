package com.dravonex;

import android.view.View;

/**
 * Sends clicks on the manage-tags button to the owning activity.
 */
public class Cometo$ManageTagButtonListener
  implements View.OnClickListener
{
  final Cometo owner;

  public Cometo$ManageTagButtonListener(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void onClick(View view)
  {
    this.owner.OnManageTagsButtonCalled(view);
  }
}
