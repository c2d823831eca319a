package com.dravonex.widgets;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.helpers.ImageMenuOption;

/**
 * Shows ImageMenuOption items as an icon plus text, recycling rows through a ViewHolder.
 */
public class ImageMenuAdapter extends ArrayAdapter {

	private static final int RESOURCE = R.layout.image_menu_item_view;
	private LayoutInflater inflater;
	private Context _ctx = null;
	
	public ImageMenuAdapter(Context context, Object[] objects) {
		super(context, RESOURCE, objects);
		inflater = LayoutInflater.from(context);
		_ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder;

		// Inflating only when no recycled row exists avoids repeated inflation and findViewById
		// while scrolling.
		if (convertView == null) {

			view = inflater.inflate(RESOURCE, null);

			// cache view fields into the holder
			holder = new ViewHolder();
			holder.nameTxVw = (TextView) view.findViewById(R.id.menu_text_vw);
			holder.iconImgVw = (ImageView) view.findViewById(R.id.menu_image_vw);

			view.setTag(holder);

		} else {
			// view already exists, get the holder instance from the view
			view = convertView;
			// Recycled rows always carry a ViewHolder because this adapter set the tag when
			// inflating them.
			holder = (ViewHolder) view.getTag();
		}

		// object item based on the position
		ImageMenuOption option = (ImageMenuOption) getItem(position);

		// check if an object in the data list can be retrieved
		if (option == null) {
			// A null item is only logged, so a recycled row keeps the text and icon of its
			// previous item.
			Log.e("ImageMenuAdapter", "Invalid category for position: "
					+ position);
		} else {
			holder.nameTxVw.setText(option.get_text());
			holder.iconImgVw.setImageBitmap(option.get_icon());
		}
		
		return view;
	}

	static final class ViewHolder {
		TextView nameTxVw;
		ImageView iconImgVw;
	}
}
