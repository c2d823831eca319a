package com.dravonex;

import android.content.DialogInterface;

/**
 * Dialog button handler that starts the app and shows help.
 */
class Cometo$6 implements DialogInterface.OnClickListener
{
  final Cometo owner;

  Cometo$6(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    owner.startPecan();
    owner.onHelp(null);
  }
}
