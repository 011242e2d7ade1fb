/*
 * Adapts a list of notices to rows that show title, content, publish time and a read/unread icon.
 * Views are recycled through a holder stored as each view's tag, and every shown field is
 * rewritten on each bind, so text and icon never carry over from an earlier row.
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
import com.pelroria.capi.entity.NoticeItem;
import com.pelroria.capi.utils.StringUtil;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	/**
	 * getCount and getView read this list directly, so it must be set and non-null.
	 */
	public List<NoticeItem> noticeList = null;

	private LayoutInflater layoutInflater;


	public NoticeListAdapter(Context context, List<NoticeItem> data) {
		this.noticeList = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NoticeView holder = null;
		if (null == convertView) {
			holder = new NoticeView();
			convertView = layoutInflater.inflate(R.layout.notice_list_item, null);

			holder.newImageView = (ImageView) convertView.findViewById(R.id.new_image);
			holder.next_image = (ImageView) convertView.findViewById(R.id.next_image);
			holder.name = (TextView) convertView.findViewById(R.id.tv_sample_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(holder);
		} else {
			holder = (NoticeView) convertView.getTag();
		}
		NoticeItem item = noticeList.get(position);
		holder.name.setText(item.title);
		// Leading and trailing whitespace is stripped from the content before display.
		holder.content.setText(item.content.trim());
		String time = item.publish_time;
		// A blank or missing publish time is replaced by a fixed placeholder text.
		if (StringUtil.isNotBlank(time)) {
			holder.time.setText(time);
		} else {
			holder.time.setText("不详");
		}

		// Only an is_read value exactly equal to MARKREAD selects icon_news_n. Null, blank or any
		// other value gets icon_news_s, and the blank check comes first so equals is never called
		// on null.
		if (!StringUtil.isBlank(item.is_read) && item.is_read.equals("MARKREAD")) {
			holder.newImageView.setImageResource(R.drawable.icon_news_n);
		} else {
			holder.newImageView.setImageResource(R.drawable.icon_news_s);
		}

		return convertView;
	}

	public final class NoticeView {
		public ImageView newImageView;
		public ImageView next_image;
		public TextView name;
		public TextView time;
		public TextView content;
	}
}
