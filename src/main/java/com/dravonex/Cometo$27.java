package com.dravonex;

import com.dravonex.helpers.AccelerometerManager;

/**
 * Background wait that polls every 500 ms until the accelerometer is idle.
 */
class Cometo$27 implements Runnable
{
  final Cometo owner;

  Cometo$27(Cometo cometo)
  {
    owner = cometo;
  }

  @Override
  public void run()
  {
    // Wait until the accelerometer has stopped listening
    while (AccelerometerManager.isListening())
    {
      Cometo.sleep(500);
    }
    // Pending global callbacks are removed before the shaker check so they cannot fire afterwards.
    this.owner.mFuckingGlobalHandler.removeCallbacks(this.owner.mFuckingGlobalRunnable);
    if (this.owner.shaker.Still())
      this.owner.runOnUiThread(new Cometo$27$1(this));
  }
}
