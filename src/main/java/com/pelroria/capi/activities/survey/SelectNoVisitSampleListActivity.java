/*
 * Lets the user pick one not-yet-visited sample of the survey passed as "surveyData" and returns
 * its id and name to the calling screen. onCreate reads the result code to use, binds the adapter
 * to the static sampleDataList in setupViews, loads the survey's submitted responses and starts a
 * getSampleDataAsyncTask for the not-visited samples; the search button starts another task that
 * queries by name instead. Each task fills sampleDataList on the UI thread, and a tap on a row
 * ends the activity through setResult.
 */
package com.pelroria.capi.activities.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.adapter.SampleListAdapter;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.CommonToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择未访问样本的列表界面，选中后把样本ID和名称作为结果返回
 */
public class SelectNoVisitSampleListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final String LOG_TAG = "SampleListActivity";
	private static final int SHOW_SEARCH_LAYOUT = 30; // 如果列表数据超过这个数据，则显示搜索框，否则隐藏搜索框

	/**
	 * These codes belong to this screen alone and differ from SampleListActivity's, where 1 means
	 * visited.
	 */
	private static final int NO_VISIT_SAMPLE = 1; // 未访问样本
	private static final int SEARCH_SAMPLE = 2; // 搜索样本

	/**
	 * A separate static list from SampleListActivity.sampleDataList; the adapter and onItemClick
	 * both read it, and each finished task replaces its contents.
	 */
	public static List<HashMap<String, Object>> sampleDataList = new ArrayList<HashMap<String, Object>>(); // 样本集合

	private ListView sampleListView = null;
	private SampleListAdapter adapter;

	private TextView tvNoData = null;

	private TextView tvTitle = null;
	private EditText edtSearchSample = null;
	private ImageView ivSearchClear = null;

	private Button searchBtn = null;
	private RelativeLayout sampleSreachLayout = null;

	private SurveyItem surveyItem = null;
	private HashMap<String, Object> historyDataMH = null; // 历史提交的数据
	// 返回选中样本时使用的结果码
	private int resultId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurveyApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.sample_list_activity);

		surveyItem = (SurveyItem) getIntent().getSerializableExtra("surveyData");
		// The caller's "resultId" extra, 0 when absent, becomes the result code given to
		// setResult.
		resultId = getIntent().getIntExtra("resultId", 0);

		setupViews();

		// Runs before the task so onPostExecute can hand the response map to the adapter.
		setSampleData();

		setListener();

		new getSampleDataAsyncTask(SelectNoVisitSampleListActivity.this, NO_VISIT_SAMPLE).execute();
	}

	private void setupViews() {
		// 获取title 栏
		final ImageView backBtn = (ImageView) findViewById(R.id.btn_title_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		ImageView mTvTitleRight = (ImageView) findViewById(R.id.btn_title_right);
		// Made invisible rather than gone, so the title bar keeps its layout while this screen
		// offers no filter popup.
		mTvTitleRight.setVisibility(View.INVISIBLE); // 隐藏右边

		// 搜索样本按钮
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);

		sampleListView = (ListView) findViewById(R.id.sample_listview);
		adapter = new SampleListAdapter(this, sampleDataList);
		sampleListView.setAdapter(adapter);
		// Row taps go to this activity's onItemClick, which returns the tapped sample.
		sampleListView.setOnItemClickListener(this);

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

	private void setSampleData() {
		historyDataMH = ResponseDao.getInstance(this).getSurveyAllResponse(surveyItem.surveyId);
	}

	private void setListener() {
		// 实现搜索内容改变的监听器
		edtSearchSample.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// beforeTextChanged sees the old text and onTextChanged the new, so after each
				// edit the clear icon shows exactly when the box is non-empty.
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
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_title_left:
			finish();
			break;

		case R.id.search_btn:
			// Blank or whitespace-only input only shows a toast; otherwise the search task runs
			// with the trimmed keyword.
			if (StringUtil.isNotBlank(edtSearchSample.getText().toString())) {
				new getSampleDataAsyncTask(SelectNoVisitSampleListActivity.this, SEARCH_SAMPLE).execute();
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
		// The list is an XListView whose header row comes first, so position 1 is sampleDataList.get(0).
		final HashMap<String, Object> sampleMap = sampleDataList.get(position - 1);
		// The intent only carries the result extras; setResult does not start
		// SurveyDetailActivity.
		Intent mIntent = new Intent(this, SurveyDetailActivity.class);
		// Both values are turned into strings by concatenation, so a missing key arrives as the
		// text "null" rather than as null.
		mIntent.putExtra("sample_id", "" + sampleMap.get("id"));
		mIntent.putExtra("sample_name", "" + sampleMap.get("name"));
		setResult(resultId, mIntent);
		// Finishing right after setResult delivers the result code and extras to the caller.
		finish();
	}

	private class getSampleDataAsyncTask extends ProgressAsyncTask {

		/**
		 * NO_VISIT_SAMPLE or SEARCH_SAMPLE; doTask loads the not-visited samples for any value
		 * other than SEARCH_SAMPLE.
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

			// Each run collects the not-visited or the searched samples.
			if (sample_type == SEARCH_SAMPLE) {
				loaded.addAll(SampleDao.getInstance(activity).getSampleData(surveyItem.surveyId, edtSearchSample.getText().toString().trim()));
			} else {
				loaded.addAll(SampleDao.getInstance(activity).getNoVisitSampleData(surveyItem.surveyId));
			}
			// RESULT_OK is returned on both paths, so onPostExecute's update branch runs whenever
			// the query returns normally.
			return ProgressAsyncTask.RESULT_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() == ProgressAsyncTask.RESULT_OK) {
				// Refilling the same list instance keeps the adapter and onItemClick reading the
				// rows now on screen.
				sampleDataList.clear();
				sampleDataList.addAll(loaded);
				adapter.historyDataMH = historyDataMH;

				adapter.notifyDataSetChanged();

				if (sampleDataList.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					// Only ever made visible here: 31 rows show the search bar, while 30 or fewer
					// leave it as it was.
					if (sampleDataList.size() > SHOW_SEARCH_LAYOUT) {
						sampleSreachLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// Each of the two task types has its own empty message, so the label always
					// matches the query that just ran.
					if (sample_type == NO_VISIT_SAMPLE) {
						tvNoData.setText("当前无未访问的样本");
					} else if (sample_type == SEARCH_SAMPLE) {
						tvNoData.setText("当前无对应的样本数据");
					}

					tvNoData.setVisibility(View.VISIBLE);
				}
			}

			// Called whatever the result, after the list has been updated.
			super.onPostExecute(result);
		}
	}
}
