/*
 * Adapts a list of strings to a list view, one row per string, reusing recycled row views and only
 * rebinding their text.
 */
package com.pelroria.capi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelroria.capi.R;

import java.util.List;

/**
 * 筛选弹出框的列表：每行一个筛选项。
 */
public class GroupAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so changes the caller makes show after notifyDataSetChanged.
	 */
	private List<String> groups = null;

	private LayoutInflater layoutInflater;

	public GroupAdapter(Context context, List<String> groups) {
		this.groups = groups;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflating with a null parent means the root layout params from the row XML are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.group_item, null);
		}
		((TextView) convertView.findViewById(R.id.group_item_text)).setText(groups.get(position));
		return convertView;
	}
}
