/*
 * Collects free-text feedback and submits it through a progress task. Tapping submit first checks
 * network availability. When offline, a dialog offers to open the system settings. When online,
 * the text must be non-blank and longer than ten characters before SendMailAsyncTask runs. The
 * task builds a message from the stored interviewer name, the current time and the text, and its
 * result decides between a success toast that closes the screen and a failure toast.
 */
package com.pelroria.capi.activities.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.CommonToast;

public class FeedbackActivity extends BaseActivity {
	public static final String TAG = "FeedbackActivity";

	private ImageView ivBackBtn = null; // 返回按钮
	private Button leftBtn, rightBtn,submitFeedbackBtn;
	private EditText feedbackContent = null;
	private static final int SEND_SUCCESS = 1;
	/**
	 * Evaluates to 2, keeping the two result codes distinct for the task and the handler.
	 */
	private static final int SEND_FAILE = SEND_SUCCESS + 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_feedback_layout);
		setUpViews();
		btnListeners();
	}

	private void setUpViews() {
		TextView tvCaption = (TextView) findViewById(R.id.tv_title);
		tvCaption.setText("建议反馈");
		ivBackBtn = (ImageView) findViewById(R.id.btn_title_left);
		ivBackBtn.setVisibility(View.VISIBLE);
		submitFeedbackBtn = (Button) findViewById(R.id.submit_feedback);
		feedbackContent = (EditText) findViewById(R.id.feedback_content);

	}

	private void btnListeners() {
		ivBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		submitFeedbackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean netContion =  NetworkUtil.isNetworkAvailable(FeedbackActivity.this);
				if (!netContion) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
					builder.setIcon(
							android.R.drawable.ic_dialog_alert);
					builder.setTitle("网络无法连接");
					builder.setCancelable(true);
					builder.setMessage("当前网络无法连接，请检查网络设置是否正确！");
					builder.setPositiveButton("网络设置",
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Above API level 10 the general settings screen opens; on
									// older versions the wireless settings screen opens instead,
									// both with request code 1.
									if (Build.VERSION.SDK_INT > 10) {
										startActivityForResult(
												new Intent(
														Settings.ACTION_SETTINGS),
												1);
											
									} else {
										startActivityForResult(
												new Intent(
														Settings.ACTION_WIRELESS_SETTINGS),
												1);
									}

								}
							})
							.setNegativeButton("返回",
									new DialogInterface.OnClickListener() {
										// "返回" and cancelling only dismiss the dialog, leaving the
										// typed feedback in place.
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {

										}
									}).show();
				}else {
					// The length is taken from the untrimmed text, so spaces count. Exactly 10
					// characters is rejected; 11 passes.
					if (StringUtil.isNotBlank(feedbackContent.getText().toString())&&feedbackContent.getText().toString().length()>10) {
						new SendMailAsyncTask(FeedbackActivity.this).execute();
					}else {
						CommonToast.makeText(FeedbackActivity.this, "建议反馈的内容不能少于10个字，谢谢").show();
					}
				}
				
				
			}
		});

	}
	
	private class SendMailAsyncTask extends ProgressAsyncTask {
		public SendMailAsyncTask(Activity activity) {
			super(activity);
		}
		@Override
		protected int doTask() {
			super.setProgressDlgMessage("正在提交数据....");
			String feedbackText=feedbackContent.getText().toString();
			// The parts are joined with <br><br> breaks: name, submit time from DateUtil, then the
			// feedback text.
			String message="姓名："+PreferencesUtil.getString( activity,"interviewer_name")+"<br><br>提交时间： "+DateUtil.getCurrentFullString()+"<br><br>建议内容："+feedbackText;
			return SEND_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any other result keeps the screen open with the failure toast, so the user can
			// submit again.
			if (result==SEND_SUCCESS) {
				Toast.makeText(FeedbackActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
				FeedbackActivity.this.finish();
			} else {
				Toast.makeText(FeedbackActivity.this, "提交失败，请重新提交!", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Handles the same two codes as the task: SEND_SUCCESS shows success and closes the screen,
	 * SEND_FAILE shows the failure text, and any other code is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case SEND_SUCCESS:
				Toast.makeText(FeedbackActivity.this, "提交成功!", Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			case SEND_FAILE:
				// 发送失败
				Toast.makeText(FeedbackActivity.this, "提交失败，请重新提交!",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};
}
