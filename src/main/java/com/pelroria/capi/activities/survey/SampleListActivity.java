/*
 * Shows the interview samples of one survey, passed in as the "surveyData" extra, in a list that
 * can be filtered by visit state or searched by name, and opens a sample's detail screen when a
 * row is tapped. onCreate wires the views, loads the survey's submitted responses, binds the
 * adapter to the static sampleDataList and then starts a getSampleDataAsyncTask for the filter
 * kept in the static mCurrentSampleType. Each task queries SampleDao in doTask, then on the UI
 * thread swaps the results into sampleDataList, hands the response map to the adapter and updates
 * the empty label, search bar and title. The filter popup and the search button start further
 * tasks over the same list.
 */
package com.pelroria.capi.activities.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.adapter.GroupAdapter;
import com.pelroria.capi.adapter.SampleListAdapter;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.framework.pushview.XListView;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.utils.ViewUtil;
import com.pelroria.capi.view.CommonToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SampleListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String LOG_TAG = "SampleListActivity";

	private static final int SHOW_SEARCH_LAYOUT = 30; // 如果列表数据超过这个数据，则显示搜索框，否则隐藏搜索框
	private static final int ALL_SAMPLE = 0; // 全部样本
	private static final int VISIT_SAMPLE = 1; // 已访问样本
	private static final int NO_VISIT_SAMPLE = 2; // 未访问样本
	private static final int REFUSAL_SAMPLE = 3; // 拒访样本

	private static final int SEARCH_SAMPLE = 4; // 搜索样本

	/**
	 * Static, so the last filter picked in the popup outlives this activity and is the one loaded
	 * by the next onCreate.
	 */
	private static int mCurrentSampleType = ALL_SAMPLE; // 默认是全部样本

	/**
	 * Backing list of both the adapter and the row click handler; each finished task replaces its
	 * contents, so the rows show the result of the last task to finish.
	 */
	public static List<HashMap<String, Object>> sampleDataList = new ArrayList<HashMap<String, Object>>(); // 样本集合

	private XListView refeshSampleListView = null;
	/**
	 * Message codes understood by mHandler below.
	 */
	private final int REFESH_START_TIME = 7;
	private final int REFESH_FINSIH_TIME = 8;

	private SampleListAdapter adapter;

	private TextView tvNoData = null;

	private TextView tvTitle = null;
	private EditText edtSearchSample = null;
	private ImageView ivSearchClear = null;
	private ImageView ivFilterBtn = null;
	private Button searchBtn = null;
	private RelativeLayout sampleSreachLayout = null;

	private PopupWindow popupWindow;
	// 分组列表
	private List<String> groups;
	private ListView lv_group;
	private View view;

	private SurveyItem surveyItem = null;

	private HashMap<String, Object> historyDataMH = null; // 历史提交的数据

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both messages carry a time string in msg.obj, which DateUtil turns into
			// month-day-hour-minute text for the "last updated" label; the finish message also
			// stops the list's refresh and load-more animations first.
			switch (msg.what) {
			case REFESH_START_TIME:
				String refreshTime = (String) msg.obj;
				refeshSampleListView.setRefreshTime("最后更新：" + new DateUtil(refreshTime).toMonthDayHourMinuteStr());
				break;

			case REFESH_FINSIH_TIME:
				String refreshTime2 = (String) msg.obj;

				refeshSampleListView.stopRefresh();
				refeshSampleListView.stopLoadMore();
				refeshSampleListView.setRefreshTime("最后更新：" + new DateUtil(refreshTime2).toMonthDayHourMinuteStr());
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurveyApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.sample_list_activity);

		surveyItem = (SurveyItem) getIntent().getSerializableExtra("surveyData");

		// Order matters: the views must exist before listeners attach to them, the response map
		// must be loaded before a task copies it into the adapter, and the adapter must be set
		// before onPostExecute notifies it.
		setupViews();

		setListener();

		getHistoryResonseData(); // 获取过去的数据

		refeshSampleData(); // 初始化样本列表

		new getSampleDataAsyncTask(SampleListActivity.this, mCurrentSampleType).execute();
	}

	private void setupViews() {
		// 获取title 栏
		final ImageView backBtn = (ImageView) findViewById(R.id.btn_title_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		ivFilterBtn = (ImageView) this.findViewById(R.id.btn_title_right);
		ivFilterBtn.setImageResource(R.drawable.btn_shaixuan_cn);
		ivFilterBtn.setVisibility(View.VISIBLE);
		ivFilterBtn.setOnClickListener(this);

		// 搜索样本按钮
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);

		refeshSampleListView = (XListView) findViewById(R.id.sample_listview);

		// 没有数据视图
		tvNoData = (TextView) findViewById(R.id.no_data);

		// 标题
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("我的样本");

		// 搜索视图
		sampleSreachLayout = (RelativeLayout) findViewById(R.id.sample_sreach_layout);
		sampleSreachLayout.setVisibility(View.GONE); // 默认为隐藏

		edtSearchSample = (EditText) findViewById(R.id.search_sample_edt);
		ivSearchClear = (ImageView) findViewById(R.id.search_clear);
	}

	private void refeshSampleData() {

		// Pull-to-refresh and load-more are both off, so the list changes only through
		// getSampleDataAsyncTask.
		refeshSampleListView.setPullRefreshEnable(false);
		refeshSampleListView.setPullLoadEnable(false);

		adapter = new SampleListAdapter(this, sampleDataList);
		refeshSampleListView.setAdapter(adapter);

		refeshSampleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent mIntent = new Intent(SampleListActivity.this, ViewSampleDetailActivity.class);
				mIntent.putExtra("surveyData", surveyItem);
				// position - 1 maps list position 1 to sampleDataList index 0; the tapped sample's
				// map goes to the detail screen under the "hsitory" key, next to the survey.
				mIntent.putExtra("hsitory", sampleDataList.get(position - 1));
				startActivity(mIntent);
			}
		});

	}

	private void setListener() {
		// 实现搜索内容改变的监听器
		edtSearchSample.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// beforeTextChanged sees the old text and onTextChanged the new, so after each
				// edit the clear icon is visible exactly when the box holds at least one
				// character.
				if (edtSearchSample.getText().length() > 0) {
					ivSearchClear.setVisibility(View.VISIBLE);
				} else {
					ivSearchClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (edtSearchSample.getText().length() > 0) {
					ivSearchClear.setVisibility(View.VISIBLE);
				} else {
					ivSearchClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 清除按钮
		ivSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtSearchSample.setText("");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_title_left:
			finish();
			break;

		case R.id.btn_title_right:
			showPopuWindow();
			break;

		case R.id.search_btn:
			// Blank or whitespace-only input only shows a toast; a non-blank keyword runs the
			// search task, which trims it before querying, and leaves mCurrentSampleType
			// unchanged.
			if (StringUtil.isNotBlank(edtSearchSample.getText().toString())) {
				new getSampleDataAsyncTask(SampleListActivity.this, SEARCH_SAMPLE).execute();
			} else {
				CommonToast.makeText(this, "请输入样本名字进行搜索").show();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {

		// Only clicks in the filter popup's list reach this branch; sample rows have their own
		// listener, set in refeshSampleData.
		if (parent == lv_group) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Popup positions 0 to 3 follow the order of groups and equal ALL_SAMPLE,
			// VISIT_SAMPLE, NO_VISIT_SAMPLE and REFUSAL_SAMPLE, so the position serves directly as
			// the filter type and is remembered for the next onCreate.
			mCurrentSampleType = position;
			new getSampleDataAsyncTask(SampleListActivity.this, position).execute();
		}
	}

	private class getSampleDataAsyncTask extends ProgressAsyncTask {

		/**
		 * One of the five type constants; doTask loads all samples for any value it doesn't match,
		 * 0 included.
		 */
		private int sample_type = 0;
		// filled off the UI thread, handed to the shown list in onPostExecute
		private List<HashMap<String, Object>> loaded = new ArrayList<HashMap<String, Object>>();

		public getSampleDataAsyncTask(Activity activity, int sampleType) {
			super(activity, ProgressAsyncTask.PROGRESS_BAR_TYPE_PROGRESS_DIALOG);
			sample_type = sampleType;
		}

		@Override
		protected int doTask() {
			setProgressDlgMessage("获取样本数据...");

			// Every run collects the chosen filter's samples.
			SampleDao sampleDao = SampleDao.getInstance(activity);
			if (sample_type == VISIT_SAMPLE) {
				loaded.addAll(sampleDao.getVisitSampleData(surveyItem.surveyId));
			} else if (sample_type == NO_VISIT_SAMPLE) {
				loaded.addAll(sampleDao.getNoVisitSampleData(surveyItem.surveyId));
			} else if (sample_type == REFUSAL_SAMPLE) {
				loaded.addAll(sampleDao.getRefusalSampleData(surveyItem.surveyId));
			} else if (sample_type == SEARCH_SAMPLE) {
				loaded.addAll(sampleDao.getSampleData(surveyItem.surveyId, edtSearchSample.getText().toString().trim()));
			} else {
				loaded.addAll(sampleDao.getAllSampleData(surveyItem.surveyId));
			}
			// RESULT_OK is returned on every path, so onPostExecute's update branch runs whenever
			// the query returns normally.
			return ProgressAsyncTask.RESULT_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() == ProgressAsyncTask.RESULT_OK) {
				// Refilling the same list instance, not assigning a new one, keeps the adapter and
				// the click handler reading the data now on screen.
				sampleDataList.clear();
				sampleDataList.addAll(loaded);
				adapter.historyDataMH = historyDataMH;

				adapter.notifyDataSetChanged();

				if (sampleDataList.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					// The search bar is only ever made visible here: 31 rows show it, while 30 or
					// fewer leave it as it was.
					if (sampleDataList.size() > SHOW_SEARCH_LAYOUT) {
						sampleSreachLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// A search (type 4) has no message of its own, so an empty search keeps
					// whatever text the label last showed.
					if (sample_type == VISIT_SAMPLE) {
						tvNoData.setText("当前无已访问的样本");
					} else if (sample_type == NO_VISIT_SAMPLE) {
						tvNoData.setText("当前无未访问的样本");
					} else if (sample_type == ALL_SAMPLE) {
						tvNoData.setText("当前无样本数据");
					} else if (sample_type == REFUSAL_SAMPLE) {
						tvNoData.setText("当前无拒访的样本");
					}
					tvNoData.setVisibility(View.VISIBLE);
				}
				// groups stays null until the popup is first opened, so until then the title reads
				// "我的样本", and a search (type 4) resets it to that text.
				if (groups != null && sample_type >= 0 && sample_type <= 3) {
					tvTitle.setText(groups.get(sample_type));
				} else {
					tvTitle.setText("我的样本");
				}
			}

			// Called whatever the result, after the list has been updated.
			super.onPostExecute(result);
		}
	}

	private void getHistoryResonseData() {
		// Kept in a field because every finished task assigns it to the adapter again.
		historyDataMH = ResponseDao.getInstance(this).getSurveyAllResponse(surveyItem.surveyId);
	}

	/**
	 * 显示popuWindow
	 */
	private void showPopuWindow() {
		// The popup view, its list and the four filter labels are built on the first call and
		// reused; later calls only reapply the window settings and show it again.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 引入窗口配置文件
			view = inflater.inflate(R.layout.group_list, null);
			// 找到布局控件
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			// 对PopupWindow中的ListView进行初始化
			groups = new ArrayList<String>();
			groups.add("全部样本");
			groups.add("已访问");
			groups.add("未访问");
			groups.add("拒访");
			GroupAdapter groupAdapter = new GroupAdapter(SampleListActivity.this, groups);
			lv_group.setAdapter(groupAdapter);
			// 创建PopupWindow
			popupWindow = new PopupWindow(view, ViewUtil.dip2px(SampleListActivity.this, 200), LayoutParams.WRAP_CONTENT);
		}
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置弹出窗体的动画效果
		popupWindow.setAnimationStyle(R.style.PopupWindow_Top_Animation);
		// 设置一个透明的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops down below the filter button, shifted right by the button's left edge minus 10 px
		// and up by 5 px.
		popupWindow.showAsDropDown(ivFilterBtn, ivFilterBtn.getLeft() - 10, -5);
		// 给ListView设置Item的单击事件
		lv_group.setOnItemClickListener(this);
	}
}
