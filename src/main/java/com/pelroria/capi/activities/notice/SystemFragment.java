/*
 * Lists system notices from NoticeDao in a plain ListView. Tapping one opens NoticeDetailActivity
 * and marks that notice as read by its id. The data is refilled in onStart, so the list is
 * reloaded once the fragment starts again after the detail screen closes.
 */
package com.pelroria.capi.activities.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.adapter.NoticeListAdapter;
import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.entity.NoticeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知
 */
public class SystemFragment extends Fragment {
	
	/**
	 * Filled in place and never replaced, so the adapter created in setupViews keeps showing its
	 * contents.
	 */
	private List<NoticeItem> list = new ArrayList<NoticeItem>();
	private ListView listView;
	private NoticeListAdapter noticeListAdapter;
	private Activity mActivity = null;
	private TextView noData = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.notice_listview, null);
		setupViews(view);
		return view;
	}
	
	private void setupViews(View view) {
		noData = (TextView) view.findViewById(R.id.no_data);
		listView = (ListView) view.findViewById(R.id.list);
		noticeListAdapter = new NoticeListAdapter(mActivity, list);
		listView.setAdapter(noticeListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, NoticeDetailActivity.class);
				// Position indexes the list directly. The read-status update runs after
				// startActivity and uses the id of the same item.
				if (list.size() > 0) {
					intent.putExtra("map",list.get(position));
					startActivity(intent);
					NoticeDao.getInstance(mActivity).updateNotcieReadStatus(list.get(position).id);
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		list.clear();
		list.addAll(NoticeDao.getInstance(mActivity).getSystemNotice());
		noticeListAdapter.notifyDataSetChanged();
		// When the list is empty, the ListView is hidden and the no-data text is shown instead.
		if (list.size() == 0) {
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noData.setText("当前无系统通知的相关数据！");
		} else {
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
}
