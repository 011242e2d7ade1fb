/*
 * Shows one notice passed in as a Serializable NoticeItem under the intent extra "map". It
 * registers itself with SurveyApplication, fills the views, and then marks the notice as read
 * through NoticeDao using the item's id. setupViews must run before setData because setData writes
 * into the views that setupViews looks up.
 */
package com.pelroria.capi.activities.notice;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.entity.NoticeItem;
import com.pelroria.capi.framework.base.BaseActivity;

import java.io.Serializable;

public class NoticeDetailActivity extends BaseActivity {

	private ImageView ivBackBtn;
	private TextView tvTitle;
	private TextView tvNoticeTitle;
	private TextView tvNoticeDate,tvNoticeContent;
	private NoticeItem noticeItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws
		// at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SurveyApplication.getInstance().addActivity(this);
		setContentView(R.layout.notice_detailed);
		setupViews();
		setData();
		if (noticeItem != null) {
			// The read status is updated when the screen is created, so simply opening a notice
			// counts as reading it.
			NoticeDao.getInstance(this).updateNotcieReadStatus(noticeItem.id);
		}
	}

	private void setupViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBackBtn = (ImageView) findViewById(R.id.btn_title_left);
		ivBackBtn.setVisibility(View.VISIBLE);
		tvNoticeTitle = (TextView) findViewById(R.id.notice_titleTv);
		tvNoticeDate = (TextView) findViewById(R.id.notice_dateTv);
		tvNoticeContent = (TextView) findViewById(R.id.notice_contentTv);
		tvNoticeContent.setEnabled(false);
	
	}

	private void setData() {
		Serializable s = getIntent().getSerializableExtra("map");

		noticeItem = (NoticeItem) s;
		// A type of exactly "PERSONAL" gets the personal-message title; every other type,
		// including unknown ones, gets the system-notice title.
		if (noticeItem.type.equals("PERSONAL")) {
			tvTitle.setText("个人私信");
		} else {
			tvTitle.setText("系统通知");
		}
		tvNoticeDate.setText(noticeItem.publish_time);
		tvNoticeTitle.setText(noticeItem.title);
		// Four leading spaces indent the first line of the content body.
		tvNoticeContent.setText("    "+noticeItem.content);
	
		ivBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
