/*
 * Lists the stored answer sheets for one survey and lets the user filter them by status through a
 * drop-down menu. The static responseListData list is shared with the adapter and refilled in
 * place. onResume reloads every response synchronously. Picking a menu entry runs
 * getResponseDataAsyncTask, which loads the chosen subset in the background and swaps it into the
 * same list on the UI thread. Menu positions double as the status constants, so the groups order
 * and ALL_RESPONSE to REFUSAL_RESPONSE must stay aligned.
 */
package com.pelroria.capi.activities.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.adapter.GroupAdapter;
import com.pelroria.capi.adapter.ResponseListAdapter;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.services.SubmitDataService;
import com.pelroria.capi.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String LOG_TAG = ResponseListActivity.class
			.getSimpleName();
	private ListView answerListView = null;
	private TextView tvNoData = null;
	private TextView tvTitle = null;
	private ImageView ivFilterBtn = null;
	/**
	 * Static, so it outlives this activity. The adapter is built on this same list object, so it
	 * is cleared and refilled rather than reassigned.
	 */
	public static List<HashMap<String, Object>> responseListData = new ArrayList<HashMap<String, Object>>();
	private ResponseListAdapter adapter;
	private SurveyItem surveyItem = null;

	private ListView lv_group;
	private View view;
	private PopupWindow popupWindow;

	private List<String> groups;

	/**
	 * These values equal the menu positions in groups: 0 all, 1 finished, 2 in progress, 3
	 * refused.
	 */
	private static final int ALL_RESPONSE = 0;
	private static final int FINISH_RESPONSE = 1;
	private static final int UNFINISH_RESPONSE = 2;
	private static final int REFUSAL_RESPONSE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurveyApplication.getInstance().addActivity(this);
		setContentView(R.layout.response_list_activity);
		// Called on every creation; the platform routes repeated starts to the one running service
		// instance.
		startService(new Intent(this, SubmitDataService.class));
		surveyItem = (SurveyItem) this.getIntent().getSerializableExtra(
				"surveyData");
		setupViews();
	}

	/**
	 * 初始化界面
	 */
	private void setupViews() {
		ImageView backBtn = (ImageView) findViewById(R.id.btn_title_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		ivFilterBtn = (ImageView) findViewById(R.id.btn_title_right);
		ivFilterBtn.setImageResource(R.drawable.btn_shaixuan_cn);
		ivFilterBtn.setVisibility(View.VISIBLE);
		ivFilterBtn.setOnClickListener(this);

		answerListView = (ListView) this.findViewById(R.id.answer_listview);
		adapter = new ResponseListAdapter(this, responseListData);
		answerListView.setAdapter(adapter);

		tvNoData = (TextView) findViewById(R.id.no_data);

		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText("我的答卷");

		answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		setDataList();
	}

	/**
	 * Runs on the UI thread on each resume and loads the full set of responses, whatever filter
	 * was picked before.
	 */
	private void setDataList() {
		responseListData.clear();
		responseListData.addAll(ResponseDao.getInstance(this)
				.getSurveyAllResponseData(surveyItem.surveyId));
		if (responseListData.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			// The adapter's extra history data is refreshed only when at least one response
			// exists; otherwise it keeps its previous value.
			adapter.historyDataMH = ResponseDao.getInstance(this)
					.getSurveyAllResponse(surveyItem.surveyId);
		} else {
			tvNoData.setText("当前无答卷数据！");
			tvNoData.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_title_left:
			this.finish();
			break;
		case R.id.btn_title_right:
			showPopuWindow();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Only clicks from the popup's group list are handled, with the position passed on as the
		// status. For example, position 2 loads the in-progress responses.
		if (parent == lv_group) {
			if (null != popupWindow && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			new getResponseDataAsyncTask(this, position).execute();
		}
	}

	private void showPopuWindow() {
		// The popup and its menu list are built once on first use and reused on later opens.
		if (null == popupWindow) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.group_list, null);

			lv_group = (ListView) view.findViewById(R.id.lvGroup);

			groups = new ArrayList<String>();
			groups.add("所有答卷");
			groups.add("已完成");
			groups.add("执行中");
			groups.add("拒访");

			GroupAdapter groupAdapter = new GroupAdapter(this, groups);
			lv_group.setAdapter(groupAdapter);
			// The width is 200 dp converted to pixels, and the height wraps the four entries.
			popupWindow = new PopupWindow(view,
					ViewUtil.dip2px(this, 200.0F),
					LayoutParams.WRAP_CONTENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.PopupWindow_Top_Animation);
		// 设置弹出窗体背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出位置
		popupWindow.showAsDropDown(ivFilterBtn,
				ivFilterBtn.getLeft() - 10, -5);
		// Set on each open. The listener is this activity, whose onItemClick sends the chosen
		// position to the filter task.
		lv_group.setOnItemClickListener(this);
	}

	private class getResponseDataAsyncTask extends ProgressAsyncTask {
		/**
		 * Holds the menu position the user chose, which is compared against the status constants.
		 */
		private int response_type = 0;
		// filled off the UI thread, handed to the shown list in onPostExecute
		private List<HashMap<String, Object>> loaded = new ArrayList<HashMap<String, Object>>();

		public getResponseDataAsyncTask(Activity activity, int responseType) {
			super(activity, ProgressAsyncTask.PROGRESS_BAR_TYPE_PROGRESS_DIALOG);
			response_type = responseType;
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("获取答卷数据...");
			// Each branch queries one status. The shared list is not touched here, so the list
			// view never sees it change during the load.
			if (response_type == FINISH_RESPONSE) {
				loaded.addAll(ResponseDao.getInstance(this.activity)
						.getSurveyFinishResponseData(surveyItem.surveyId));
			} else if (response_type == UNFINISH_RESPONSE) {
				loaded
						.addAll(ResponseDao.getInstance(this.activity)
								.getSurveyUnFinishResponseData(
										surveyItem.surveyId));
			} else if (response_type == ALL_RESPONSE) {
				loaded.addAll(ResponseDao.getInstance(this.activity)
						.getSurveyAllResponseData(surveyItem.surveyId));
			} else if (response_type == REFUSAL_RESPONSE) {
				loaded.addAll(ResponseDao.getInstance(this.activity)
						.getSurveyRefusalResponseData(surveyItem.surveyId));
			}
			return ProgressAsyncTask.RESULT_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Results are applied only when the task reports success, and doTask returns RESULT_OK
			// on every path.
			if (result == ProgressAsyncTask.RESULT_OK) {
				// A type outside 0..3 leaves the list empty.
				responseListData.clear();
				responseListData.addAll(loaded);
				adapter.notifyDataSetChanged();
				if (responseListData.size() > 0) {
					tvNoData.setVisibility(View.GONE);
				} else {
					if (response_type == FINISH_RESPONSE) {
						tvNoData.setText("当前无已完成的答卷");
					} else if (response_type == UNFINISH_RESPONSE) {
						tvNoData.setText("当前无未完成的答卷");
					} else if (response_type == ALL_RESPONSE) {
						tvNoData.setText("当前无答卷数据");
					} else if (response_type == REFUSAL_RESPONSE) {
						tvNoData.setText("当前无拒访的答卷");
					}
					tvNoData.setVisibility(View.VISIBLE);
				}
				// The title takes the chosen menu label; for example, type 1 shows "已完成". A null
				// menu or an out-of-range type falls back to the default title.
				if (groups == null
						|| response_type < 0 || response_type > 3) {
					tvTitle.setText("我的答卷");
				} else {
					tvTitle.setText(groups.get(response_type));
				}
			}
			super.onPostExecute(result);
		}
	}
}
