package com.dravonex;

/**
 * Whether the camera preview is on or off.
 */
enum Cometo$PreviewState
{
    On,
    Off;
}
