/*
 * Shows a static about screen with a title, a fixed version label and a back button that closes
 * it.
 */
package com.pelroria.capi.activities.more;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.framework.base.BaseActivity;

public class AboutActivity extends BaseActivity{
	public static final String TAG = "AboutActivity";
	private TextView tvCaption,tvVersionNumner;
	private ImageView  leftBtn= null; //返回按钮
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView, which is why it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_about);
		// Views must be looked up before btnListeners attaches handlers to them.
		setUpViews();
		btnListeners();
	}
	
	private void setUpViews(){
		leftBtn = (ImageView) findViewById(R.id.btn_title_left);
		leftBtn.setVisibility(View.VISIBLE);
		tvCaption = (TextView)findViewById(R.id.tv_title);
		tvCaption.setText("关于我们");
		tvVersionNumner = (TextView)findViewById(R.id.versioNumner);
		// The version text is a literal here, so it must be edited by hand when the app version
		// changes.
		tvVersionNumner.setText("版本号:1.11.1");
	}
	
	private void btnListeners(){
		//返回按钮
		leftBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}
}
