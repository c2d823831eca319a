package com.dravonex;

/**
 * Resource IDs for string arrays. Every value in these classes has the form 0x7f TT EEEE: 0x7f is
 * the application package, TT is the resource type and EEEE is the entry index within that type.
 */
public final class R$array {
    /**
     * Here the type byte is 06 for every entry, and the entries are numbered in name order rather
     * than declaration order, so albums is 0000 and album_indices is 0001.
     */
    public static final int album_indices=0x7f060001;
    public static final int albums=0x7f060000;
    public static final int delay_values=0x7f060002;
}
