/*
 * Lets the logged-in interviewer change their password. A click on the submit button first checks
 * the network, then validates the three fields locally. Validation includes comparing the old
 * password with the one kept in preferences. Only after that does ModifyPassWordAsyncTask post the
 * change to the server. On a "true" success flag, the new password replaces the stored one and the
 * screen closes; otherwise the server's msg or a generic failure text is shown.
 */
package com.pelroria.capi.activities.more;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.AlertDialogUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ChangePassWordActivity";
	public static boolean isBind = false;
	private TextView tvTitle;
	private ImageView ivBackBtn;
	private EditText edtOriginalPwd,edtNewPwd,edtEnsurePwd;
	private TextView tvUserName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this screen with the application-wide activity list held by SurveyApplication.
		SurveyApplication.getInstance().addActivity(this);
		setContentView(R.layout.change_password_activity);
		setupViews();
		
	}
	private void setupViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("修改密码");
		ivBackBtn = (ImageView) findViewById(R.id.btn_title_left);
		ivBackBtn.setVisibility(View.VISIBLE);
		ivBackBtn.setOnClickListener(this);
		tvUserName = (TextView) findViewById(R.id.edtUserName);
		String userName = PreferencesUtil.getString(this, "username");
		// Leaves the name view empty when no username preference is stored.
		if (userName != null) {
			tvUserName.setText(userName);
		}
		edtOriginalPwd = (EditText) findViewById(R.id.edtOriginalPwd);
		edtNewPwd = (EditText) findViewById(R.id.edtNewPwd);
		edtEnsurePwd = (EditText) findViewById(R.id.edtEnsurePwd);
		Button button = (Button) findViewById(R.id.change_passowd_btn);
		button.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		switch (viewId) {
		case R.id.change_passowd_btn:
			// The network check comes before field validation, so an offline user sees only the
			// dialog.
			boolean netContion =  NetworkUtil.checkNetWork(this);
			if (netContion) {
				changePassWord();
			}else {
				AlertDialogUtil.showDialog(this, "请确认当前网络环境是否正常");
			}
			break;

		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in a fixed order, and only the first failing one shows its toast. For example,
	 * old "a", new "b", confirm "c" stops at the mismatch message and never reaches the
	 * stored-password check.
	 */
	private void changePassWord(){
		String oldpsw=edtOriginalPwd.getText().toString().trim();
		String newpsw=edtNewPwd.getText().toString().trim();
		String surePwd=edtEnsurePwd.getText().toString().trim();
		if (oldpsw.equals("")) {
			Toast.makeText(ChangePassWordActivity.this, "请输入原始密码",Toast.LENGTH_SHORT).show();
		} else if (newpsw.equals("")) {
			Toast.makeText(ChangePassWordActivity.this, "请输入新密码",Toast.LENGTH_SHORT).show();
		} else if (surePwd.equals("")) {
			Toast.makeText(ChangePassWordActivity.this, "请输入确认密码",Toast.LENGTH_SHORT).show();
		} else if (!newpsw.equals(surePwd)) {
			Toast.makeText(ChangePassWordActivity.this, "新密码与确认密码不一致",Toast.LENGTH_SHORT).show();
		}else if (oldpsw.equals(newpsw)) {
			Toast.makeText(ChangePassWordActivity.this, "新密码不能跟原始密码一致！",Toast.LENGTH_SHORT).show();
		}else if (!oldpsw.equals(PreferencesUtil.getString(this, "password"))) {
			Toast.makeText(ChangePassWordActivity.this, "原始密码输入错误",Toast.LENGTH_SHORT).show();
		}  else {
			new ModifyPassWordAsyncTask(ChangePassWordActivity.this, newpsw, oldpsw).execute();
		}
	}
	private class ModifyPassWordAsyncTask extends ProgressAsyncTask{

		private String newPassword;
		private String oldPassword;
		private String message;
		public ModifyPassWordAsyncTask(Activity activity,String newPassword,String oldPassword) {
			super(activity);
			this.newPassword=newPassword;
			this.oldPassword=oldPassword;
		}
		@Override
		protected int doTask() {
			super.setProgressDlgMessage("正在提交数据...");
			String serverurl = SurveyApplication.getInstance().getHostUrl()
					+ "/capi-integration/interviewer/modifyInterviewerPassword.action?";
			Map<String, String> params = new HashMap<String, String>();
			params.put("newPassword", newPassword);
			params.put("oldPassword",oldPassword);
			// The request also identifies the interviewer by the id held in SurveyApplication.
			params.put("interviewerId", SurveyApplication.getInstance().getInterviewerId());
			String iParam = NetworkUtil.getRequestData(params).toString();
			byte[] data = iParam.getBytes();
			String result = HttpRequest.postHttpContentStr(serverurl,data);
			Map<String, Object> resultMap = null;
			if (StringUtil.isNotBlank(result)) {
				Log.e(TAG, result);
				resultMap = JsonUtil.jsonStrToMap(result);
			}
			String status="";
			// A blank response or one without "success" leaves status as "", which falls through
			// to RESULT_OTHER.
			if (resultMap != null&&resultMap.containsKey("success")){
				// The flag is turned into text, so a JSON boolean true becomes "true" and passes
				// the check below.
				status = resultMap.get("success")+"";
				message = resultMap.get("msg") != null ? resultMap.get("msg") + "" : null;
			} 
			if (status!=null&&status.equals("true")) {
				return ProgressAsyncTask.RESULT_OK;
			} else {
				return ProgressAsyncTask.RESULT_OTHER;
			}
			
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result==ProgressAsyncTask.RESULT_OK) {
				// Saving the new password keeps the local old-password check correct for the next
				// change.
				PreferencesUtil.putString(activity, "password", newPassword);
				Toast.makeText(activity, "修改成功!", Toast.LENGTH_LONG).show();
				ChangePassWordActivity.this.finish();
			}else{
				// A msg from the server takes priority; the fixed failure text is used only when
				// none came back.
				if (message!=null) {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(activity, "修改失败!", Toast.LENGTH_LONG).show();
				}
			
			}
			super.onPostExecute(result);
		}
		
	}

}
