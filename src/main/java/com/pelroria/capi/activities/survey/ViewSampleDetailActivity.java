/*
 * Shows one sample's properties for a survey as a read-only list, with a title-bar button that
 * closes the screen. onCreate reads the survey and a map of field values from the launching
 * intent. setupView must run before initData, because initData appends into the table that
 * setupView finds. For each property the DAO returns for the survey ID, initData adds a name/value
 * row and a separator line to one vertical layout, then adds that layout to the table.
 */
package com.pelroria.capi.activities.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.dbAction.SamplePropertyDao;
import com.pelroria.capi.entity.SamplePropertyItem;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.base.BaseActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ViewSampleDetailActivity extends BaseActivity implements View.OnClickListener {

	private SurveyItem surveyItem = null; // 问卷详细信息

	private TableLayout tableLayout = null;

	private HashMap<String, Object> sampleValuesHashMap = new HashMap<String, Object>();

	private HashMap<String, Object> historyDataMH = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurveyApplication.getInstance().addActivity(this);
		setContentView(R.layout.view_sample_detail_activity);
		// Both extras are deserialized from the intent, and the history map is read under the key
		// "hsitory", so a caller has to use that exact spelling.
		surveyItem = (SurveyItem) getIntent().getSerializableExtra("surveyData");
		historyDataMH = (HashMap<String, Object>) getIntent().getSerializableExtra("hsitory");
		// setupView binds tableLayout, which initData writes into, so swapping these two calls
		// would leave initData with a null table.
		setupView();
		initData();
	}

	private void initData() {
		// Property definitions come from the local DAO keyed by the survey's ID, and their list
		// order sets the row order on screen.
		List<SamplePropertyItem> propertyList = SamplePropertyDao.getInstance(this).getSampleProprty(surveyItem.surveyId);
		LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Every row goes into this one vertical container, which joins the table only after the
		// loop, so the table gains a single child.
		LinearLayout questionLayout = new LinearLayout(getApplicationContext());
		questionLayout.setLayoutParams(layoutP);
		questionLayout.setOrientation(LinearLayout.VERTICAL);
		questionLayout.removeAllViews();

		Iterator<SamplePropertyItem> iterator = propertyList.iterator();
		while (iterator.hasNext()) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// 单个文本细节信息
			LinearLayout questionRowLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_sample_detail_item, null);
			TextView propertyName = (TextView) questionRowLayout.findViewById(R.id.tv_property_name);
			TextView propertyValue = (TextView) questionRowLayout.findViewById(R.id.tv_property_value);
			SamplePropertyItem samplePropertyItem = iterator.next();
			// field_desc supplies the visible label, while field_name is the key used to look up
			// the value in the history map.
			propertyName.setText(samplePropertyItem.field_desc + ":");
			// The empty-string prefix turns a field missing from the history map into the text
			// null instead of throwing.
			String sampleFieldValue = "" + historyDataMH.get(samplePropertyItem.field_name);
			propertyValue.setText(sampleFieldValue);
			questionLayout.addView(questionRowLayout, lp);
			// A one-pixel-high view with the separator drawable follows every row, including the
			// last, with 10 px above and 15 px below, since layout margins are in pixels.
			View imageView = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			layoutParams.topMargin = 10;
			layoutParams.bottomMargin = 15;
			imageView.setLayoutParams(layoutParams);
			imageView.setBackgroundResource(R.drawable.horizontal_separation_line_repeat);
			questionLayout.addView(imageView);

		}
		tableLayout.addView(questionLayout);
	}

	private void setupView() {
		// custom_layout is the table that initData fills.
		tableLayout = (TableLayout) findViewById(R.id.custom_layout);
		ImageView leftView = (ImageView) findViewById(R.id.btn_title_left);
		// Makes the title bar's left image visible and routes its clicks to onClick, which
		// finishes this activity.
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("样本详细");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_title_left:
				finish();
				break;
			default:
				break;
		}

	}
}
