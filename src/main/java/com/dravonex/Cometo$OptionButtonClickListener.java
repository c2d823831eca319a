package com.dravonex;

import android.view.View;

/**
 * Sends clicks on option buttons to the owning activity.
 */
public class Cometo$OptionButtonClickListener
  implements View.OnClickListener
{
  final Cometo owner;

  public Cometo$OptionButtonClickListener(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void onClick(View view)
  {
    this.owner.OnOptionButtonCalled(view);
  }
}
