package com.dravonex;

/**
 * Raw resource IDs of type 05. The single entry has index 0000.
 */
public final class R$raw {
    public static final int autofocus_success=0x7f050000;
}
