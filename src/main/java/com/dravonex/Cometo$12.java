package com.dravonex;

import android.content.DialogInterface;

/**
 * Dialog button handler that changes the Facebook profile when pressed.
 */
class Cometo$12 implements DialogInterface.OnClickListener
{
  final Cometo owner;

  Cometo$12(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    owner.changeFacebookProfile();
  }
}
