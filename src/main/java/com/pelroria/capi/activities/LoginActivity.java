/*
 * Shows a login form prefilled from saved preferences, backs up the app database, then tries an
 * automatic login against the stored username and password. On tapping login with a network,
 * loginAsyncTask requests a JSON response and returns SUCCESS, FAILURE or URLERROR; onPostExecute
 * then saves the credentials, creates local tables and opens MainActivity, or shows a toast.
 * Without a network, a dialog offers an offline login that compares the entered values with those
 * stored. The "username", "password", "autologin" and "host_url" preference keys are the state
 * shared between these paths. setupViews must run before autoLogin, because autoLogin reads the
 * fields it fills.
 */
package com.pelroria.capi.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.activities.more.UrlConfigActivity;
import com.pelroria.capi.dbAction.CreateTableSQL;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.FileUtil;
import com.pelroria.capi.utils.FileUtils;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.AlertDialogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "Login";

	/**
	 * Result codes shared by checkOffLineCredentials, doTask and onPostExecute; URLERROR means the
	 * response was blank, not JSON, or had no "success" key.
	 */
	final private int FAILURE = 1;
	final private int SUCCESS = 0;
	final private int URLERROR = 99;

	private Button btnLogin, btnRetrievePwd;

	private EditText edtTelphone;

	private EditText edtPassword;

	private TextView forgetPwdTextView, settingUrlTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		setupViews();

		autoLogin();
	}

	private void setupViews() {
		edtTelphone = (EditText) findViewById(R.id.edt_username);
		edtPassword = (EditText) findViewById(R.id.edt_password);

		settingUrlTextView = (TextView) findViewById(R.id.setting_url);
		forgetPwdTextView = (TextView) findViewById(R.id.forget_pwd);

		settingUrlTextView.setText(Html.fromHtml("<u>配置</u>"));
		forgetPwdTextView.setText(Html.fromHtml("<u>忘记密码</u>"));
		forgetPwdTextView.setOnClickListener(this);
		settingUrlTextView.setOnClickListener(this);

		// Prefills the last saved username and puts the cursor at its end.
		edtTelphone
				.setText(PreferencesUtil.getString(this, "username"));

		edtTelphone.setSelection(edtTelphone.getText().length());

		((TextView) findViewById(R.id.version)).setText("Copyright 2006-2017 Example Ltd. ");

		// The password is prefilled only when recording passwords is enabled, so autoLogin can
		// only succeed in that case.
		if (SurveyApplication.getInstance().getRecordPassword()) {
			edtPassword
					.setText(PreferencesUtil.getString(this, "password"));
		}
		btnLogin = (Button) findViewById(R.id.loginBtn);
		btnLogin.setOnClickListener(this);
		btnRetrievePwd = (Button) findViewById(R.id.lostPwd);
		btnRetrievePwd.setOnClickListener(this);
		btnRetrievePwd.setText("配置 ︾");

		// Copies the database file from the app's databases directory to Configuration.FILEROOT;
		// any failure is only printed, so the login screen still opens.
		String dbName = SurveyApplication.getInstance().getDBName();
		try {
			File dataBaseFile = FileUtil.getCaptureFile("/data/data/com.pelroria.capi/databases/",
					dbName);
			File file = FileUtil.getCaptureFile(Configuration.FILEROOT,
					"");
			FileUtil.BackupDataBase(this, 1, dataBaseFile, file);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		switch (viewId) {
		case R.id.forget_pwd:

			AlertDialogUtil.showDialog(this, "请联系系统管理员");

			break;
		case R.id.setting_url:
			Intent urlConfigIntent = new Intent(LoginActivity.this,
					UrlConfigActivity.class);
			LoginActivity.this.startActivity(urlConfigIntent);
			break;
		case R.id.loginBtn:
			// The network check picks between the online request and the offline-login dialog.
			if (NetworkUtil.checkNetWork(LoginActivity.this)) {
				login();
			} else {
				showOffLineLogin();
			}
			break;
		}

	}

	private void login() {
		String url = SurveyApplication.getInstance().getHostUrl();
		String username = edtTelphone.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();
		// Fields are trimmed, so whitespace-only input counts as empty; the checks run in order
		// and only the first missing value is reported.
		if (username == null || username.equals("")) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (password == null || password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (url == null || url.equals("")) {
			Toast.makeText(this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
		} else {
			new loginAsyncTask(LoginActivity.this, url, username, password)
					.execute();
		}
	}

	/**
	 * 离线登陆
	 * 
	 * @param username
	 * @param password
	 * @return 0：正常登陆，1：登陆失败
	 */
	public int checkOffLineCredentials(String username, String password) {

		// Both stored values must exist and match exactly (case-sensitive). For example, stored
		// "u1"/"p1" with entered "u1"/"p2" gives FAILURE. A match also sets "autologin" so the
		// next launch logs in automatically.
		int result = FAILURE;
		String lastUserName = PreferencesUtil.getString(this,
				"username");
		String lastPassWrod = PreferencesUtil.getString(this, "password");

		if (lastUserName != null && lastUserName.equals(username)
				&& lastPassWrod != null && lastPassWrod.equals(password)) {
			PreferencesUtil.putBoolean(this, "autologin", true);
			result = SUCCESS;
		}
		return result;
	}

	/**
	 * 记住密码，自动登录
	 * */
	private void autoLogin() {
		String username = edtTelphone.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();
		// Auto-login needs the flag left by an earlier success and both fields non-empty;
		// otherwise the form just stays open.
		Boolean autoLogin = PreferencesUtil.getBoolean(this,
				"autologin", false);
		if (autoLogin && !username.isEmpty() && !password.isEmpty()) {

			int loginStatue = checkOffLineCredentials(username, password);

			if (loginStatue == SUCCESS) {
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so back from MainActivity does not return
				// here.
				finish();
			} else {
				Toast.makeText(this, "自动登陆失败，用户名或密码错误，请重新输入用户名密码！", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * 断网时的提示框
	 */
	private void showOffLineLogin() {
		// The values are captured when the dialog opens, so later edits to the fields do not
		// affect the offline check.
		final String username = edtTelphone.getText().toString().trim();
		final String password = edtPassword.getText().toString().trim();
		String title = null;
		String message = "请确认当前网络配置是否正确";
		String btn1Text = "离线登录";
		String btn2Text = "配置网络";
		AlertDialogUtil.confirm(LoginActivity.this, title, message, btn1Text,
				btn2Text,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (checkOffLineCredentials(username, password) == SUCCESS) {
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(LoginActivity.this,
									"登陆失败，用户名或密码错误，请重新登陆！", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetworkUtil.settingWork(LoginActivity.this);
					}
				});
	}

	/**
	 * doTask builds the result code and onPostExecute switches on the same three codes to update
	 * the UI.
	 */
	private class loginAsyncTask extends ProgressAsyncTask {

		private String message;
		private String url, password, username;

		public loginAsyncTask(Activity context, String url, String username,
				String password) {
			super(context);

			this.url = url;
			this.password = password;
			this.username = username;
		}

		@Override
		protected int doTask() {
			int result = FAILURE;

			super.setProgressDlgMessage("登录中...");
			// 复制assets/www目录
			FileUtils.copyAssets(activity, "www", Configuration.FILE_SHARED);

			// Credentials are URL-encoded into the query; for host H and username "a b" this gives
			// H + "/capi-integration/login.action?username=a+b&password=...".
			String serverurl = url + "/capi-integration/login.action?"
					+ "username=" + encodeParam(username) + "&password="
					+ encodeParam(password);

			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("password", password);

			Map<String, Object> map = null;
			String data = HttpRequest.getHttpContentStr(serverurl);

			// A blank response leaves map null, which leads to URLERROR below.
			if (StringUtil.isNotBlank(data)) {

				Log.e(TAG, data);
				map = JsonUtil.jsonStrToMap(data);

			}

			if (map != null && map.containsKey("success")) {
				// String concatenation turns a Boolean true into "true" and a missing "msg" into
				// "null".
				String status = "" + map.get("success");
				message = "" + map.get("msg");
				if (status != null && status.equals("true")) {
					// 登录成功，保存访问URL和用户信息
					map = JsonUtil.getExtrasMap(map);
					String inter_id = "" + map.get("interviewer_id");
					PreferencesUtil.putString(LoginActivity.this,
							"username", username);
					PreferencesUtil.putString(LoginActivity.this,
							"interviewer_id", inter_id);

					PreferencesUtil
							.putString(LoginActivity.this,
									"interviewer_name", ""
											+ map.get("interviewer_name"));
					PreferencesUtil.putString(LoginActivity.this,
							"host_url", url);
					PreferencesUtil.putBoolean(LoginActivity.this,
							"autologin", true);
					// If "success" is not "true", the result stays FAILURE and the server's msg
					// becomes the toast text.
					result = SUCCESS;
				}

			} else {
				result = URLERROR;
			}

			return result;

		}

		private String encodeParam(String value) {
			try {
				// The Java platform always supports UTF-8, so the wrapped unchecked exception is
				// not expected.
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case SUCCESS:
				// The password is saved only here, which gives the offline and auto-login checks a
				// value to compare against.
				PreferencesUtil.putString(LoginActivity.this,
						"username", username);
				PreferencesUtil.putString(LoginActivity.this, "password",
						password);
				PreferencesUtil.putString(LoginActivity.this,
						"host_url", url);
				PreferencesUtil.putBoolean(LoginActivity.this,
						"autologin", true);
				// 登录成功后创建指定表
				DBOperation.getInstance(activity).createLocalTable(
						CreateTableSQL.load());

				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				activity.finish();
				break;
			case FAILURE:
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
				break;
			case URLERROR:
				Toast.makeText(LoginActivity.this, "登陆失败，网址不可用，请重新配置！",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.onPostExecute(result);
		}

	}

}
