package com.dravonex;

/**
 * Layout IDs of type 03, numbered alphabetically by file name. Names such as vericalpairview and
 * setupalboum must match their files character for character.
 */
public final class R$layout {
    public static final int album_photos=0x7f030000;
    public static final int albumsreview=0x7f030001;
    public static final int albumsreview_man=0x7f030002;
    public static final int albumview=0x7f030003;
    public static final int all_pictures=0x7f030004;
    public static final int allpictures=0x7f030005;
    public static final int allpictures_grid=0x7f030006;
    public static final int allpictures_list=0x7f030007;
    public static final int allpictures_man=0x7f030008;
    public static final int allpictures_row=0x7f030009;
    public static final int askcreateuser=0x7f03000a;
    public static final int backgroundsyncset=0x7f03000b;
    public static final int cometo=0x7f03000c;
    public static final int control_buttons=0x7f03000d;
    public static final int facebookalbums=0x7f03000e;
    public static final int fortests=0x7f03000f;
    public static final int gradient=0x7f030010;
    public static final int help_screen=0x7f030011;
    public static final int horizontal_slider=0x7f030012;
    public static final int image_menu_row=0x7f030013;
    public static final int image_text_view=0x7f030014;
    public static final int image_thumb_nails=0x7f030015;
    public static final int imageclickable=0x7f030016;
    public static final int imagepreviewbutton=0x7f030017;
    public static final int imagepreviewlayout=0x7f030018;
    public static final int imagethumb=0x7f030019;
    public static final int in_app_billing=0x7f03001a;
    public static final int info=0x7f03001b;
    public static final int list_header=0x7f03001c;
    public static final int location_view=0x7f03001d;
    public static final int main=0x7f03001e;
    public static final int month_photos=0x7f03001f;
    public static final int month_row=0x7f030020;
    public static final int month_row_all=0x7f030021;
    public static final int new_album=0x7f030022;
    public static final int number_picker=0x7f030023;
    public static final int number_picker_dialog=0x7f030024;
    public static final int option_buttons=0x7f030025;
    public static final int optionbutton=0x7f030026;
    public static final int photo=0x7f030027;
    public static final int photo_info=0x7f030028;
    public static final int selectstatusbutton=0x7f030029;
    public static final int selectwhat=0x7f03002a;
    public static final int selectwhere=0x7f03002b;
    public static final int selectwho=0x7f03002c;
    public static final int setupaccount=0x7f03002d;
    public static final int setupalboum=0x7f03002e;
    public static final int setupfacebook=0x7f03002f;
    public static final int setupfacebookalbum=0x7f030030;
    public static final int setuptag=0x7f030031;
    public static final int setupuser=0x7f030032;
    public static final int shortcut_options=0x7f030033;
    public static final int suboptionbutton=0x7f030034;
    public static final int toptrans=0x7f030035;
    public static final int two_col_row=0x7f030036;
    public static final int vericalpairview=0x7f030037;
    public static final int vericaltripleview=0x7f030038;
}
