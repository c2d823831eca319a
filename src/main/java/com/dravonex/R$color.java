package com.dravonex;

/**
 * Color resource IDs of type 07. These are static final int constants, so callers compile the
 * numbers in directly, and a changed ID only reaches code that is recompiled against this class.
 */
public final class R$color {
    /**
     * Upper-case names are kept exactly as declared in the color resources. Renaming one here
     * without renaming the resource breaks the link to the real value.
     */
    public static final int BLACK=0x7f070006;
    public static final int BLUE=0x7f070002;
    public static final int CLOCK=0x7f070003;
    public static final int DARKGREY=0x7f070008;
    public static final int GREEN=0x7f070000;
    public static final int GREY=0x7f070007;
    public static final int LIGHT_BLACK=0x7f070009;
    public static final int MENU_SHADE=0x7f07000b;
    public static final int RED=0x7f070001;
    public static final int SEMITR_BLACK=0x7f07000a;
    public static final int WHITE=0x7f070004;
    public static final int YELLOW=0x7f070005;
}
