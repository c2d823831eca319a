package com.dravonex;

/**
 * XML resource IDs of type 04, numbered alphabetically. preferences is 0008 and is the last entry.
 */
public final class R$xml {
    public static final int album_photos_buttons=0x7f040000;
    public static final int albumsbuttons=0x7f040001;
    public static final int allpictbuttons=0x7f040002;
    public static final int controlarea=0x7f040003;
    public static final int imagepreviewcommands=0x7f040004;
    public static final int morecommands=0x7f040005;
    public static final int optionsarea=0x7f040006;
    public static final int photo_buttons=0x7f040007;
    public static final int preferences=0x7f040008;
}
