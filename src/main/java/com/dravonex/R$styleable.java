package com.dravonex;

/**
 * ButtonEx lists attribute IDs in ascending order, and that order is what obtainStyledAttributes
 * fills the returned TypedArray in. Each ButtonEx_* constant is an index into that array. For
 * example, ButtonEx_alpha = 7 selects ButtonEx[7] = 0x7f010007, which is R$attr.alpha. Reordering
 * the array without updating these indices makes attribute reads return the wrong values.
 */
public final class R$styleable {
    /** Attributes that can be used with a ButtonEx.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #ButtonEx_alpha com.dravonex:alpha}</code></td><td>left icon alpha</td></tr>
       <tr><td><code>{@link #ButtonEx_bkg_color com.dravonex:bkg_color}</code></td><td>background color</td></tr>
       <tr><td><code>{@link #ButtonEx_border_size com.dravonex:border_size}</code></td><td>border size (dp)</td></tr>
       <tr><td><code>{@link #ButtonEx_corner com.dravonex:corner}</code></td><td>image corner radio</td></tr>
       <tr><td><code>{@link #ButtonEx_has_border com.dravonex:has_border}</code></td><td>has border</td></tr>
       <tr><td><code>{@link #ButtonEx_has_image com.dravonex:has_image}</code></td><td>has image</td></tr>
       <tr><td><code>{@link #ButtonEx_image_size com.dravonex:image_size}</code></td><td>image size (dp)</td></tr>
       <tr><td><code>{@link #ButtonEx_text_color com.dravonex:text_color}</code></td><td>enable state text color</td></tr>
       <tr><td><code>{@link #ButtonEx_text_color_pressed com.dravonex:text_color_pressed}</code></td><td>pressed state text color</td></tr>
       <tr><td><code>{@link #ButtonEx_image_enabled com.dravonex:image_enabled}</code></td><td>image enabled state</td></tr>
       <tr><td><code>{@link #ButtonEx_image_pressed com.dravonex:image_pressed}</code></td><td>image pressed state</td></tr>
       </table>
       @see #ButtonEx_alpha
       @see #ButtonEx_bkg_color
       @see #ButtonEx_border_size
       @see #ButtonEx_corner
       @see #ButtonEx_has_border
       @see #ButtonEx_has_image
       @see #ButtonEx_image_size
       @see #ButtonEx_text_color
       @see #ButtonEx_text_color_pressed
       @see #ButtonEx_image_enabled
       @see #ButtonEx_image_pressed
     */
    public static final int[] ButtonEx = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a
    };
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#alpha}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a floating point value, such as "<code>1.2</code>".

      @attr description
    */
    public static final int ButtonEx_alpha = 7;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#bkg_color}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
      "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
      "<code>#<i>aarrggbb</i></code>".

      @attr description
    */
    public static final int ButtonEx_bkg_color = 8;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#border_size}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a dimension value, which is a floating point number
      appended with a unit such as "<code>14.5sp</code>".
       Available units are: px (pixels), dip (density-independent pixels),
       sp (scaled pixels based on preferred font size), in (inches), and
       mm (millimeters).

      @attr description
    */
    public static final int ButtonEx_border_size = 0;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#corner}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a floating point value, such as "<code>1.2</code>".

      @attr description
    */
    public static final int ButtonEx_corner = 6;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#has_border}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

      @attr description
    */
    public static final int ButtonEx_has_border = 9;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#has_image}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

      @attr description
    */
    public static final int ButtonEx_has_image = 10;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#image_size}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a dimension value, which is a floating point number
      appended with a unit such as "<code>14.5sp</code>".
       Available units are: px (pixels), dip (density-independent pixels),
       sp (scaled pixels based on preferred font size), in (inches), and
       mm (millimeters).

      @attr description
    */
    public static final int ButtonEx_image_size = 1;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#text_color}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
      "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
      "<code>#<i>aarrggbb</i></code>".

      @attr description
    */
    public static final int ButtonEx_text_color = 2;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#text_color_pressed}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
      "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
      "<code>#<i>aarrggbb</i></code>".

      @attr description
    */
    public static final int ButtonEx_text_color_pressed = 3;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#image_enabled}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a reference to an other resource, in the form
      "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
      or to a theme attribute in the form
      "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

      @attr description
    */
    public static final int ButtonEx_image_enabled = 4;
    /**
      <p>This symbol is the offset where the {@link com.dravonex.R$attr#image_pressed}
      attribute's value can be found in the {@link #ButtonEx} array.


      <p>Must be a reference to an other resource, in the form
      "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
      or to a theme attribute in the form
      "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

      @attr description
    */
    public static final int ButtonEx_image_pressed = 5;
}
