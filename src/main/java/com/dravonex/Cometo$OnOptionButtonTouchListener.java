package com.dravonex;

import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights an option button blue while pressed; action 4 is ACTION_OUTSIDE.
 */
public class Cometo$OnOptionButtonTouchListener
  implements View.OnTouchListener
{
  public Cometo$OnOptionButtonTouchListener(Cometo cometo)
  {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == 0)
      view.setBackgroundColor(-16776961);
    else if ((event.getAction() == 4) || (event.getAction() == 1))
      view.setBackgroundColor(0);
    // Returns false so click handling still happens.
    return false;
  }
}
