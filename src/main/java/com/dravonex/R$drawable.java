package com.dravonex;

/**
 * Drawable IDs of type 02, numbered by entry name in alphabetical order: album_check is 0000 and
 * zoom_in is 0083. Adding a drawable that sorts earlier shifts the IDs of every entry after it.
 */
public final class R$drawable {
    public static final int album_check=0x7f020000;
    public static final int album_manage=0x7f020001;
    public static final int album_move=0x7f020002;
    public static final int album_new=0x7f020003;
    public static final int album_new_transparent=0x7f020004;
    public static final int allphotosthumbnail=0x7f020005;
    public static final int antishake_alert=0x7f020006;
    public static final int antishake_alert_notext=0x7f020007;
    public static final int antishake_off=0x7f020008;
    public static final int antishake_on=0x7f020009;
    public static final int autofocus=0x7f02000a;
    public static final int autofocus_infinity=0x7f02000b;
    public static final int autofocus_macro=0x7f02000c;
    /**
     * baba and baba_pressed are separate resources. A pressed image is never derived from its base
     * image here.
     */
    public static final int baba=0x7f02000d;
    public static final int baba_pressed=0x7f02000e;
    public static final int back=0x7f02000f;
    public static final int butborder=0x7f020010;
    public static final int button_camera=0x7f020011;
    public static final int button_preview=0x7f020012;
    public static final int button_settings=0x7f020013;
    public static final int button_shutter=0x7f020014;
    public static final int button_shutter_pressed=0x7f020015;
    public static final int check=0x7f020016;
    public static final int crop=0x7f020017;
    public static final int details=0x7f020018;
    public static final int effect=0x7f020019;
    public static final int effect_mono=0x7f02001a;
    public static final int effect_negative=0x7f02001b;
    public static final int effect_none=0x7f02001c;
    public static final int effect_posterize=0x7f02001d;
    public static final int effect_sepia=0x7f02001e;
    public static final int effect_solarize=0x7f02001f;
    public static final int effect_underwater=0x7f020020;
    public static final int exposure=0x7f020021;
    public static final int fb_button=0x7f020022;
    public static final int fb_delay=0x7f020023;
    public static final int fb_error=0x7f020024;
    public static final int fb_icon_large=0x7f020025;
    public static final int fb_noflag=0x7f020026;
    public static final int fb_ok=0x7f020027;
    public static final int fb_sending=0x7f020028;
    public static final int flash_auto=0x7f020029;
    public static final int flash_off=0x7f02002a;
    public static final int flash_on=0x7f02002b;
    public static final int flash_torch=0x7f02002c;
    /**
     * focus_inprocess1 and focus_inprocess2 are two distinct drawables. Any alternation between
     * them has to be done by the code that uses them.
     */
    public static final int focus_finish=0x7f02002d;
    public static final int focus_inprocess1=0x7f02002e;
    public static final int focus_inprocess2=0x7f02002f;
    public static final int focus_photo_taken=0x7f020030;
    public static final int focus_start=0x7f020031;
    public static final int frame=0x7f020032;
    public static final int fx=0x7f020033;
    public static final int gradient_shape=0x7f020034;
    public static final int grip_bottom=0x7f020035;
    public static final int grip_left=0x7f020036;
    public static final int grip_middle=0x7f020037;
    public static final int grip_top=0x7f020038;
    public static final int grip_top_curve=0x7f020039;
    public static final int icon=0x7f02003a;
    public static final int icon_small=0x7f02003b;
    public static final int info=0x7f02003c;
    public static final int keyboard_map=0x7f02003d;
    public static final int makefacebook=0x7f02003e;
    public static final int makefacebook_done=0x7f02003f;
    public static final int makefast=0x7f020040;
    public static final int makefast_done=0x7f020041;
    public static final int makefx=0x7f020042;
    public static final int makefx_done=0x7f020043;
    public static final int makesilent=0x7f020044;
    public static final int makesilent_done=0x7f020045;
    public static final int manage_albums=0x7f020046;
    public static final int marketplace_header=0x7f020047;
    public static final int mode=0x7f020048;
    public static final int mode_camera=0x7f020049;
    public static final int mode_video=0x7f02004a;
    public static final int notification_icon=0x7f02004b;
    public static final int oldicon=0x7f02004c;
    public static final int oval=0x7f02004d;
    public static final int pecan_background_transparent=0x7f02004e;
    public static final int pecan_plain=0x7f02004f;
    public static final int recyclebin=0x7f020050;
    public static final int rename=0x7f020051;
    public static final int resolution_l=0x7f020052;
    public static final int resolution_m=0x7f020053;
    public static final int resolution_s=0x7f020054;
    public static final int resolution_xl=0x7f020055;
    public static final int resolution_xs=0x7f020056;
    public static final int rotate_left=0x7f020057;
    public static final int rotate_right=0x7f020058;
    public static final int round_rectangle=0x7f020059;
    public static final int selftimer=0x7f02005a;
    /**
     * Digit suffixes sort as text, so selftimer_10 and selftimer_15 come before selftimer_2. The
     * IDs therefore do not rise with the delay value.
     */
    public static final int selftimer_10=0x7f02005b;
    public static final int selftimer_15=0x7f02005c;
    public static final int selftimer_2=0x7f02005d;
    public static final int send=0x7f02005e;
    public static final int set_as=0x7f02005f;
    public static final int share=0x7f020060;
    public static final int shutter_large=0x7f020061;
    public static final int shutter_large_invert=0x7f020062;
    public static final int tag=0x7f020063;
    public static final int tag_add=0x7f020064;
    public static final int tag_what=0x7f020065;
    public static final int tag_where=0x7f020066;
    public static final int tag_who=0x7f020067;
    public static final int textviewshape=0x7f020068;
    public static final int timepicker_down_btn=0x7f020069;
    public static final int timepicker_down_disabled=0x7f02006a;
    public static final int timepicker_down_disabled_focused=0x7f02006b;
    public static final int timepicker_down_normal=0x7f02006c;
    public static final int timepicker_down_pressed=0x7f02006d;
    public static final int timepicker_down_selected=0x7f02006e;
    public static final int timepicker_input=0x7f02006f;
    public static final int timepicker_input_disabled=0x7f020070;
    public static final int timepicker_input_normal=0x7f020071;
    public static final int timepicker_input_pressed=0x7f020072;
    public static final int timepicker_input_selected=0x7f020073;
    public static final int timepicker_up_btn=0x7f020074;
    public static final int timepicker_up_disabled=0x7f020075;
    public static final int timepicker_up_disabled_focused=0x7f020076;
    public static final int timepicker_up_normal=0x7f020077;
    public static final int timepicker_up_pressed=0x7f020078;
    public static final int timepicker_up_selected=0x7f020079;
    public static final int transpback=0x7f02007a;
    public static final int upgrade_camera=0x7f02007b;
    public static final int whitebalance=0x7f02007c;
    public static final int whitebalance_auto=0x7f02007d;
    public static final int whitebalance_cloudy=0x7f02007e;
    public static final int whitebalance_fluorescent=0x7f02007f;
    public static final int whitebalance_lightbulb=0x7f020080;
    public static final int whitebalance_sunny=0x7f020081;
    public static final int wrench=0x7f020082;
    public static final int zoom_in=0x7f020083;
}
