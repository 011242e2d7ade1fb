/*
 * Shows a survey's greeting before answering starts and passes the survey and a sample identifier
 * on to the answer screen. onCreate reads the intent extras, then setupView binds the views, then
 * initData fills in the text. That order is needed because initData writes to the text view that
 * setupView looks up. Pressing start opens AnswerActivity with the same extras and closes this
 * screen, while the title back button only closes it.
 */
package com.pelroria.capi.activities.survey;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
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

public class EndingActivity extends BaseActivity implements
		View.OnClickListener {

	private SurveyItem surveyItem = null;
	private TextView tvWelcomeContext = null;
	private String sampleId = null;
	private String sampleName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurveyApplication.getInstance().addActivity(this);
		setContentView(R.layout.welcome_activity);
		surveyItem = (SurveyItem) this.getIntent().getSerializableExtra(
				"surveyData");
		// The sample id is read under the key "sampleId"; a missing or blank value is replaced
		// later in initData.
		sampleId = this.getIntent().getStringExtra("sampleId");
		sampleName = this.getIntent().getStringExtra("sample_name");
		setupView();
		initData();
	}

	/**
	 * 初始化包含的数据
	 */
	private void initData() {
		// A blank id gets a freshly generated GUID, so the answer screen receives a generated id
		// instead of a blank one.
		if (StringUtil.isBlank(sampleId)) {
			sampleId = GUIDUtil.getGuidStr();
		}
		// The literal text "null", in any letter case, counts as no greeting. A real greeting is
		// rendered from HTML with clickable links; otherwise a fixed default welcome line is
		// shown.
		if(StringUtil.isNotBlank(surveyItem.greeting) && !surveyItem.greeting.equalsIgnoreCase("null"))
		{
			CharSequence greet = Html.fromHtml(surveyItem.greeting);
			tvWelcomeContext.setText(greet);
			tvWelcomeContext.setMovementMethod(LinkMovementMethod.getInstance());  
		}
		else{
			tvWelcomeContext.setText("欢迎您回答本次问卷");
		}
	}

	/**
	 * 初始化界面
	 */
	private void setupView() {
		ImageView btnLeft = (ImageView) this.findViewById(R.id.btn_title_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		Button startQuestionnaireBtn = (Button) this
				.findViewById(R.id.btn_start_questionnaire);
		startQuestionnaireBtn.setOnClickListener(this);

		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("欢迎界面");

		tvWelcomeContext = (TextView) this.findViewById(R.id.tv_welcome_context);
		tvWelcomeContext.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_left:
			finish();
			break;

		case R.id.btn_start_questionnaire:
			Intent mIntent = new Intent(EndingActivity.this, AnswerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sampleId", sampleId);
			bundle.putSerializable("surveyData", surveyItem);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			// Finishing here takes this screen off the back stack, so leaving AnswerActivity does
			// not return to the greeting.
			finish();
			break;

		default:
			break;
		}
	}

}
