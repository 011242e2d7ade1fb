/*
 * Shows a survey's greeting as HTML inside a web view and hands the survey and sample identifier
 * to the answer screen. onCreate reads the intent extras, setupView looks up the web view and
 * wires the buttons, and initData then loads the greeting, so setupView must run first. The start
 * button opens AnswerActivity and closes this screen; the title back button only closes it.
 */
package com.pelroria.capi.activities.survey;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.activities.mobile.AnswerActivity;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.StringUtil;

/**
 * 欢迎界面
 * 
 */
public class GreetingActivity extends BaseActivity implements
		View.OnClickListener {

	private SurveyItem surveyItem = null;
	private WebView tvWelcomeContext = null;
	private String sampleId = null;
	private String sampleName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurveyApplication.getInstance().addActivity(this);
		setContentView(R.layout.welcome_activity);
		surveyItem = (SurveyItem) this.getIntent().getSerializableExtra(
				"surveyData");
		// The sample id is read under "sample_id" here but sent on under "sampleId"; a blank value
		// is replaced with a generated GUID in initData.
		sampleId = this.getIntent().getStringExtra("sample_id");
		sampleName = this.getIntent().getStringExtra("sample_name");
		setupView();
		initData();
	}

	/**
	 * 初始化包含的数据
	 */
	private void initData() {
		if (StringUtil.isBlank(sampleId)) {
			sampleId = GUIDUtil.getGuidStr();
		}
		// A blank greeting or the literal text "null" leaves the web view with nothing loaded,
		// since no fallback text is set here.
		if(StringUtil.isNotBlank(surveyItem.greeting) && !surveyItem.greeting.equalsIgnoreCase("null"))
		{
			Html.fromHtml(surveyItem.greeting);
			// Both the base URL and the history URL are null, and the greeting string is rendered
			// directly as UTF-8 HTML.
			tvWelcomeContext.loadDataWithBaseURL(null,surveyItem.greeting, "text/html", "utf-8", null);
		}
	}

	/**
	 * 初始化界面
	 */
	private void setupView() {
		tvWelcomeContext = (WebView) this.findViewById(R.id.tv_welcome);
		ImageView btnLeft = (ImageView) this.findViewById(R.id.btn_title_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		Button startQuestionnaireBtn = (Button) this
				.findViewById(R.id.btn_start_questionnaire);
		startQuestionnaireBtn.setOnClickListener(this);

		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("欢迎界面");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_left:
			finish();
			break;

		case R.id.btn_start_questionnaire:
			Intent mIntent = new Intent(this, AnswerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sampleId", sampleId);
			bundle.putSerializable("surveyData", surveyItem);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			finish();
			break;

		default:
			break;
		}
	}

}
