/*
 * Shows a survey's name as the title and its description as body text, both taken from the
 * "surveyName" and "description" intent extras; the back arrow closes the screen.
 */
package com.pelroria.capi.activities.survey;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.framework.base.BaseActivity;

public class SurveyDetail_ProjectBrief extends BaseActivity implements View.OnClickListener {

    private ImageView top_left_iv;
    private TextView top_title;
    private TextView project_brief_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_survey_detail__project_brief);
        // A missing extra comes back as null, which setText shows as empty text.
        String surveyName = getIntent().getStringExtra("surveyName");
        String description = getIntent().getStringExtra("description");
        top_left_iv = (ImageView) findViewById(R.id.btn_title_left);
        top_title = (TextView) findViewById(R.id.tv_title);
        project_brief_tv = (TextView) findViewById(R.id.project_brief_tv);

        top_left_iv.setOnClickListener(this);
        top_left_iv.setVisibility(View.VISIBLE);
        top_title.setText(surveyName);
        project_brief_tv.setText(description);
    }

    @Override
    public void onClick(View v) {

        // The back arrow is the only view given this listener, so only its id is handled.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_title_left:
                this.finish();
                break;
        }
    }
}
