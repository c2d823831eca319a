package com.dravonex;

/**
 * Custom attribute IDs, all of type 01. Their entry indices are the order R$styleable.ButtonEx
 * reads them in, not the alphabetical order they are listed in here; for example border_size is
 * 0x7f010000 and alpha is 0x7f010007.
 */
public final class R$attr {
    /** left icon alpha
    <p>Must be a floating point value, such as "<code>1.2</code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int alpha=0x7f010007;
    /** background color
    <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
    "<code>#<i>aarrggbb</i></code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int bkg_color=0x7f010008;
    /** border size (dp)
    <p>Must be a dimension value, which is a floating point number
    appended with a unit such as "<code>14.5sp</code>".
     Available units are: px (pixels), dip (density-independent pixels),
     sp (scaled pixels based on preferred font size), in (inches), and
     mm (millimeters).
    	<p>This is a private symbol.
        @attr
    */
    public static final int border_size=0x7f010000;
    /** image corner radio
    <p>Must be a floating point value, such as "<code>1.2</code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int corner=0x7f010006;
    /** has border
    <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int has_border=0x7f010009;
    /** has image
    <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int has_image=0x7f01000a;
    /** image size (dp)
    <p>Must be a dimension value, which is a floating point number
    appended with a unit such as "<code>14.5sp</code>".
     Available units are: px (pixels), dip (density-independent pixels),
     sp (scaled pixels based on preferred font size), in (inches), and
     mm (millimeters).
    	<p>This is a private symbol.
        @attr
    */
    public static final int image_size=0x7f010001;
    /** enable state text color
    <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
    "<code>#<i>aarrggbb</i></code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int text_color=0x7f010002;
    /** pressed state text color
    <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
    "<code>#<i>aarrggbb</i></code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int text_color_pressed=0x7f010003;
    /** image enabled state
    <p>Must be a reference to an other resource, in the form
    "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
    or to a theme attribute in the form
    "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int image_enabled=0x7f010004;
    /** image pressed state
    <p>Must be a reference to an other resource, in the form
    "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
    or to a theme attribute in the form
    "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
    	<p>This is a private symbol.
        @attr
    */
    public static final int image_pressed=0x7f010005;
}
