/*
 * Shows the answered questions in a list built from the "history" argument. Item clicks go to a
 * BackToTargetQuestionImpl listener set through setBackToTargetImpl, which receives the clicked
 * position and the whole list.
 */
package com.pelroria.capi.activities.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.adapter.QuestionnaireTitleAdapter;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionTtitleListFragment extends Fragment implements AdapterView.OnItemClickListener{

	private Activity mActivity = null;
	private ListView listView;
	private QuestionnaireTitleAdapter questionnaireTitleAdapter;
	private BackToTargetQuestionImpl backToTargetImpl = null;
	/** 问题的list */
	private List<HashMap<String, String>> questionList = new ArrayList<HashMap<String,String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		Bundle bundle = getArguments(); 
		if(bundle != null){
			String history = bundle.getString("history");
			if(StringUtil.isNotBlank(history)){
				// The list is replaced before setupViews builds the adapter, so the adapter sees
				// the parsed history.
				questionList = JsonUtil.stringToHashMapList(history);
			}
		}
		View view = inflater.inflate(R.layout.listview, null);
		setupViews(view);
		return view;
	}
	
	private void setupViews(View view) {
		listView =  (ListView) view.findViewById(R.id.list);
		questionnaireTitleAdapter = new QuestionnaireTitleAdapter(mActivity, questionList);
		listView.setAdapter(questionnaireTitleAdapter);
		listView.setOnItemClickListener(this);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("答题列表");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored until a listener is set.
		if(backToTargetImpl != null){
			backToTargetImpl.onItemClick(position, questionList);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter is created in onCreateView, which runs before onStart, so it is not null
		// here.
		questionnaireTitleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    public BackToTargetQuestionImpl getBackToTargetImpl() {
        return backToTargetImpl;
    }

    public void setBackToTargetImpl(BackToTargetQuestionImpl backToTargetImpl) {
        this.backToTargetImpl = backToTargetImpl;
    }
}
