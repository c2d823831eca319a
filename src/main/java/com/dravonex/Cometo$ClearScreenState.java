package com.dravonex;

/**
 * Screen clutter levels that the touch handlers toggle between.
 */
enum Cometo$ClearScreenState {
    Clear,
    Controls,
    ControlsAndAlbums;
}
