package com.dravonex;

import android.view.View;

/**
 * Sends clicks on property buttons to the owning activity.
 */
public class Cometo$ProperyButtonClickListener
  implements View.OnClickListener
{
  final Cometo owner;

  public Cometo$ProperyButtonClickListener(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void onClick(View view)
  {
    this.owner.OnPropertyButtonCalled(view);
  }
}
