/*
 * Backs a tab-bar grid in which each cell shows an icon and a label, and the selected cell uses
 * another icon and a highlight colour. setSelected stores a position and asks for a redraw, and
 * getView rebuilds every cell's look from that value. The cell at position 1 also shows an unread
 * marker whenever the notice DAO reports unread notices.
 */
package com.pelroria.capi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.activities.MainActivity;
import com.pelroria.capi.dbAction.NoticeDao;

/**
 * 
 * 描述：GridView数据适配器
 */
public class GridViewAdapter extends BaseAdapter {

	private Context context;

	private int[] mImageviewArray;

	private String[] mTextViewArray;

	private LayoutInflater mLayoutInflater;

	/**
	 * -1 matches no position, so no cell is highlighted until setSelected is called.
	 */
	private int selected = -1;


	public GridViewAdapter(Context context, int[] imageIds, String[] texts) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		mImageviewArray = imageIds;
		mTextViewArray = texts;
	}

	/**
	 * Returns the position itself rather than a data object.
	 */
	public Object getItem(int position) {
		return position;
	}


	public long getItemId(int position) {
		return position;
	}

	public void setSelected(int position) {
		this.selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.main_tab_menu_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			holder.tvUnread = (TextView) convertView.findViewById(R.id.main_tab_unread_tv);
			holder.itemtv = (TextView) convertView.findViewById(R.id.tab_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each cell is first set to its normal icon and colour so a recycled view loses any
		// selected look, and then the selected cell overrides both.
		holder.imageView.setImageResource(mImageviewArray[position]);
		holder.itemtv.setTextColor(context.getResources().getColor(R.color.tab_fontcolor));
		// The label is taken from MainActivity.mTextviewArray at the same index as the icon, so
		// that array must be at least as long as imageIds.
		holder.itemtv.setText(MainActivity.mTextviewArray[position]);
		if (selected == position) {
			// The selected icon comes from MainActivity.imageRecordType at the same position.
			holder.imageView.setImageResource(MainActivity.imageRecordType[position]);
			holder.itemtv.setTextColor(context.getResources().getColor(R.color.tab_fontfocuscolor));
		}

		// The DAO is queried each time this cell is drawn: a count of 0 hides the marker and any
		// other count shows it.
		if (position == 1) {
			int unReadNum = NoticeDao.getInstance(context).getUnReadDataNum();
			if (unReadNum == 0) {
				holder.tvUnread.setVisibility(View.GONE);
			} else {
				holder.tvUnread.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tvUnread.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// The icon array alone decides how many cells exist.
		return mImageviewArray.length;
	}


	public class ViewHolder {
		ImageView imageView;
		TextView itemtv;
		TextView tvUnread;
	}
}
