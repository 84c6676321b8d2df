/*
 * Adapts an array of color strings to grid cells, each cell showing one color as the background of
 * an image view. Both getItem and getView parse the string with Color.parseColor, which throws
 * IllegalArgumentException for any text it cannot read. Recycled cells reuse the ViewHolder stored
 * in the view's tag.
 */
package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ColorListAdapter extends BaseAdapter {
	private Context mContext;
	private final String[] colorIdArr;

	public ColorListAdapter(Context c, String[] colorIdArr) {
		mContext = c;
		this.colorIdArr = colorIdArr;
	}

	public int getCount() {
		return colorIdArr.length;
	}

	public Object getItem(int position) {
		// Returns the parsed color as a boxed int, not the original string.
		return Color.parseColor(colorIdArr[position]);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the cell and caches its ImageView only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			convertView=inflater.inflate(R.layout.btxt_lst_item, parent, false);
			holder=new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.imageView.setBackgroundColor(Color.parseColor(colorIdArr[position]));
		return convertView;
	}
	
	public class ViewHolder
	{
		ImageView imageView;
	}
}
