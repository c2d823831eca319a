package com.dravonex;

/**
 * Style IDs of type 0a. The resource name Theme.Dialog.NoTitle has its dots replaced by
 * underscores in the Java identifier.
 */
public final class R$style {
    public static final int Theme_Dialog_NoTitle=0x7f0a0000;
}
