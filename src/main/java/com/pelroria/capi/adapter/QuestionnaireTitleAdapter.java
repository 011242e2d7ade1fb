/*
 * Shows one row per question map, binding the title entry to the row's text view and falling back
 * to the qid entry when the title is rejected as blank. Row views are recycled.
 */
package com.pelroria.capi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 答题列表：每行一道已答的题，显示题目标题（没有标题时显示题号）。
 */
public class QuestionnaireTitleAdapter extends BaseAdapter {

	/**
	 * Each map is read by the keys title and qid; the list is kept by reference, not copied.
	 */
	private List<HashMap<String, String>> questionList = null;

	private LayoutInflater layoutInflater;

	public QuestionnaireTitleAdapter(Context context, List<HashMap<String, String>> data) {
		this.questionList = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not question ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.questionnaire_title_item, null);
		}
		HashMap<String, String> item = questionList.get(position);
		String title = item.get("title");
		((TextView) convertView.findViewById(R.id.question_title)).setText(StringUtil.isNotBlank(title) ? title : item.get("qid"));
		return convertView;
	}
}
