package com.dravonex;

import android.view.View;

import com.dravonex.widgets.ButtonEx;

/**
 * Hides a status button and restores its matching tag button when controls are visible.
 */
public class Cometo$SelectedStatusButtonListener
  implements View.OnClickListener
{
  final Cometo owner;

  public Cometo$SelectedStatusButtonListener(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void onClick(View view)
  {
    view.setVisibility(8);
    ButtonEx tagButton = (ButtonEx)this.owner._statusToTagReplacementMap.get(view);
    if ((tagButton != null) && (this.owner._controlsScrollView.isShown()))
      tagButton.setVisibility(0);
    // The mapping is removed even when no tag button was restored.
    this.owner._statusToTagReplacementMap.remove(view);
  }
}
