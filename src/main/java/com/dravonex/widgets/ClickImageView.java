/*
 * A RelativeLayout tile that shows a Displayable's description and image. The tile must be
 * inflated from the layout returned by getLayoutResource and given its Displayable and type before
 * initView runs. initView then looks up the child views, fills them and records them for
 * setVisibility. After initView, setLayoutParams also sizes the image to 80% of the tile height,
 * and setBorder adds a rounded outline painted over the children.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.API.Displayable;
import com.dravonex.helpers.ClickImageType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClickImageView extends RelativeLayout
{
    @SuppressWarnings("unused")
    private static final String TAG = ClickImageView.class.getName();

    private Paint _paintBorder = null;

    ClickImageType _imageType = ClickImageType.TEXT_AND_PICTURE;
    private Displayable _disp = null;
    private TextView _textName = null;
    private ImageView _imageView = null;
    /**
     * Child views found by setTextAndPictureSkin; setVisibility applies to these, so the list
     * stays empty until initView runs with TEXT_AND_PICTURE.
     */
    private List _views = new ArrayList();

    public ClickImageView(Context context)
    {
        super(context);
    }

    public ClickImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ClickImageView(Context context, Displayable dp)
    {
        super(context);
        _disp = dp;
    }

    public ClickImageView(Context context, Displayable dp, ClickImageType imageType)
    {
        super(context);
        _imageType = imageType;
        _disp = dp;
    }

    public static Integer getLayoutResource(ClickImageType imageType)
    {
        // Every image type currently maps to the same text-and-picture layout.
        Integer layoutId = R.layout.clickimage_text_pic;

        switch (imageType)
        {
            case TEXT:
                break;

            case PICTURE:
                break;

            case TEXT_AND_PICTURE:
                break;
        }

        return layoutId;
    }

    private void setLayout(int layoutId)
    {
        // Only TEXT_AND_PICTURE fills child views; the other types leave the inflated children as
        // they are.
        switch (_imageType)
        {
            case TEXT:
                break;

            case PICTURE:
                break;

            case TEXT_AND_PICTURE:
                setTextAndPictureSkin();
                break;
        }
    }

    private void setTextAndPictureSkin()
    {
        // Requires the tile to already hold the inflated children with these ids, and a non-null
        // _disp.
        _textName = (TextView) findViewById(R.id.textName);
        if (_textName != null)
        {
            _views.add(_textName);
            _textName.setText(_disp.getDescription());
        }

        _imageView = (ImageView) findViewById(R.id.imageView);
        if (_imageView != null)
            _views.add(_imageView);

        Bitmap bitmap = _disp.getImage();
        if (bitmap == null)
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The fallback image is decoded at 1/16 of each dimension; CENTER_CROP then scales it
            // to fill the view.
            opts.inSampleSize = 16;
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pecan48, opts);
        }

        _imageView.setImageBitmap(bitmap);
        _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first so the border lies on top of them.
        super.dispatchDraw(canvas);

        if (_paintBorder != null)
        {
            Rect rect = new Rect();
            getDrawingRect(rect);

            Path path = new Path();
            path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CCW);

            canvas.drawPath(path, _paintBorder);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    public Integer getLayoutResource()
    {
        return getLayoutResource(_imageType);
    }

    /**
     * @return the _disp
     */
    public Displayable get_disp()
    {
        return _disp;
    }

    /**
     * @return the _imageType
     */
    public ClickImageType get_imageType()
    {
        return _imageType;
    }

    public void initView()
    {
        setLayout(getLayoutResource());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public void setBorder(int borderWidth, int color)
    {
        // The corner radius is fixed at 15 px.
        CornerPathEffect corner = new CornerPathEffect(15);

        _paintBorder = new Paint();
        _paintBorder.setStyle(Paint.Style.STROKE);
        _paintBorder.setStrokeWidth(borderWidth);
        _paintBorder.setAntiAlias(true);
        _paintBorder.setPathEffect(corner);
        _paintBorder.setColor(color);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        if (_imageView != null)
            _imageView.setMaxHeight(Math.round(params.height));
        super.setLayoutParams(params);
        if (_imageView != null)
        {
            // Copies the width and height from params into RelativeLayout params for the image
            // before the height is reduced.
            LayoutParams lp = new LayoutParams(params);
            lp.height = Math.round(params.height * 0.8f);
            _imageView.setLayoutParams(lp);
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Visibility is applied to this layout and to each of its child views.
        super.setVisibility(visibility);
        for (Iterator it = _views.iterator(); it.hasNext(); ((View) it.next()).setVisibility(visibility))
            ;
    }

    public void set_disp(Displayable dp)
    {
        _disp = dp;
    }

    public void set_imageType(ClickImageType _imageType)
    {
        this._imageType = _imageType;
    }

}
