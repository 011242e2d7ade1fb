/*
 * Binds each sample record, a map of string keys to values, to a reusable list row that shows the
 * sample name, a coloured status badge and an answer-time line. getView picks the badge in a fixed
 * order. A non-blank contact_status wins and shows the refused label. Otherwise the sample id is
 * looked up in historyDataMH: the matched ResponseItem's upload state and response status set the
 * badge, and no match or no map gives the not-started label. currentPosition, set from outside,
 * marks the one row whose extra panel is not hidden here.
 */
package com.pelroria.capi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyDetailSampleListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> newsItems;

	private LayoutInflater layoutInflater;

	private Context context;

	/***
	 * 问题和人员列表
	 */
 	public ArrayList<HashMap<String, Object>> questionPersonalList = null;

	/**
	 * 历史数据
	 */
 	public HashMap<String, Object> historyDataMH = null;
	
	/**当前选中的位置**/
	public int currentPosition=-1;
	
	/**拒访样本**/
	public HashMap<String, Object> refuseSampleMH = null;
		
	
	/**是否是拒访样本**/
	private boolean isRefuseSample=false;



	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it show up once
	 * the adapter is told to refresh with notifyDataSetChanged.
	 */
	public SurveyDetailSampleListAdapter(Context context,
			List<HashMap<String, Object>> newsitems) {
		this.newsItems = newsitems;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so an id names a different sample once the list is reordered
		// or changed.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are inflated once and their child views cached in a Holder stored as the view's
		// tag; a recycled view reuses that holder, so every field set below must be reset for each
		// row or it keeps the previous row's value.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.sample_list_item,
					null);
			holder.dataStatus = (TextView) convertView
					.findViewById(R.id.answer_status);
			holder.sample_name = (TextView) convertView
					.findViewById(R.id.tv_sample_name);
			holder.responseCreateTime = (TextView) convertView
					.findViewById(R.id.tv_response_create_time);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_other);
			holder.viewAnswerLayout=(LinearLayout) convertView
					.findViewById(R.id.item_view_answer_layout);
			holder.viewSampleLayout=(LinearLayout) convertView
					.findViewById(R.id.item_view_sample_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, Object> map = newsItems.get(position);
		// Concatenating with "" turns a numeric id into text, e.g. 42 becomes "42", which is the
		// form historyDataMH is looked up with; a missing id gives "null".
		String sample_id = map.get("id") + "";
		String contact_status = (String) map.get("contact_status");

		holder.sample_name.setText(map.get("name") + "");
		// These resets undo what a recycled row last showed; without them a row reused from a
		// refused or uploaded sample would keep its red badge or grey name.
		holder.responseCreateTime.setVisibility(View.VISIBLE);
		isRefuseSample=false;
		
		holder.responseCreateTime.setText("");
		holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_black));
		// This default text stays only when a ResponseItem exists whose upload state is none of
		// WAIT_UPLOAD, UPLOADED or TEMP_STORAGE and whose status is not middlerefuse.
		holder.dataStatus.setText("答卷时间答卷时间");
		holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_white));
		// Any non-blank contact_status marks the sample refused and skips the history lookup, so a
		// refused sample never shows an answer time.
		if (StringUtil.isNotBlank(contact_status)){
			isRefuseSample=true;
			holder.dataStatus.setText(" 拒访 ");	
			holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_red));
			holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_blackGray));

		}else{
			if (historyDataMH != null) {
				ResponseItem responseItem = (ResponseItem) historyDataMH
						.get(sample_id);
				if (responseItem != null) {
					holder.responseCreateTime.setText("答卷时间："
							+ new DateUtil(responseItem.start_time)
									.toMonthDayHourMinuteStr());

					// Upload state picks the badge: 1 gives orange pending, 2 gives green uploaded
					// with a grey name, 3 gives pink in progress.
					if(responseItem.is_upload==ConstantDef.UploadStatus.WAIT_UPLOAD){
						holder.dataStatus.setText(" 待传 ");
						holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_orange));
					}else if (responseItem!=null && responseItem.is_upload==ConstantDef.UploadStatus.UPLOADED){
						holder.dataStatus.setText(" 已传 ");
						holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_green));
						holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_blackGray));
					}else if (responseItem!=null && responseItem.is_upload == ConstantDef.UploadStatus.TEMP_STORAGE){
						holder.dataStatus.setText(" 执行中 ");
						holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.pink));
					}
					
					// Runs after the upload check and replaces only the text, so a middlerefuse
					// answer shows the abnormal-sample label on the colour its upload state chose,
					// e.g. orange when is_upload is 1.
					if (responseItem.response_status.equals(ConstantDef.ResponseStatus.RESPONSE_STATUS_MIDDLEREFUSE)){
						holder.dataStatus.setText(" 样本异常 ");
					}

				} else {

					// No saved answer for this sample id, so the row shows the not-started text on
					// a red badge, the same as when no history map is set.
					holder.responseCreateTime.setText("未开始答卷");
					holder.dataStatus.setText(" 未开始 ");
					holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_red));
				
				}
			} else {

				holder.responseCreateTime.setText("未开始答卷");
				holder.dataStatus.setText(" 未开始 ");
				holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_red));

			}
		}

		// currentPosition starts at -1, which no position matches, so every row's panel is hidden
		// until it is set; the matching row is left as the inflated or recycled view had it.
		if (position != currentPosition) {
			holder.linearLayout.setVisibility(View.GONE);
			
			holder.viewAnswerLayout.setClickable(false);
			holder.viewSampleLayout.setClickable(false);
		} 
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class Holder {

		public TextView dataStatus;

		public TextView sample_name;

		public TextView responseCreateTime;

		public LinearLayout linearLayout;
		
		public LinearLayout viewAnswerLayout;
		
		public LinearLayout viewSampleLayout;

	}

}
