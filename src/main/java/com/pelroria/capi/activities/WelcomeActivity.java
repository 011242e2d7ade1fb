/*
 * Shows a welcome screen, then fetches the app-version record from the host in an AsyncTask and
 * compares its version number with the installed one. If the server's number is higher, it asks
 * the user to download the new build. Otherwise, after a two-second pause, it opens one of two
 * login screens. The download runs on a plain thread and reports back through mHandler, which
 * dismisses the shared progress dialog and re-runs checkVersion if the download failed.
 */
package com.pelroria.capi.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.utils.CommonUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.ProcedureVersionUpdateUtil;

import java.util.Map;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread as
	 * the update dialog's message.
	 */
	private String description = ""; //下载软件时下载提醒框
	private ProgressDialog progress;

	/**
	 * The download thread posts this code with a Boolean in obj, and handleMessage casts obj
	 * straight to Boolean.
	 */
	private final int DOWM_INSTALL_APK = 1; //版本升级
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
          @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case DOWM_INSTALL_APK: {
				boolean downIsSuccess = (Boolean) msg.obj;
				if(progress!=null){
					progress.dismiss();
				}
				// On success the handler does nothing more, so the activity stays on this screen.
				if (!downIsSuccess) {
					Toast.makeText(WelcomeActivity.this, "新版本下载失败!",Toast.LENGTH_LONG)
							.show();
					checkVersion(); // 再次检查：仍需升级则再问下载，否则进入登录
				}
			} break;
		}
    }
    };

	// 首先展示欢迎页面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		checkVersion();
 
	}


	/**
	 * 启动线程获取版本号
	 */
	private void checkVersion() {
		AsyncTask<String, String[], String[]> asyncTask = new AsyncTask<String, String[], String[]>(){
			@Override
			protected String[] doInBackground(String... params) {
				String url = SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/getAppVersion.action?";
				String info = HttpRequest.getHttpContentStr(url);
				String downloadurl = null;
				int versionCode = 1;
				String[] reString = null;
				Map<String, Object> aMap = JsonUtil.jsonStrToMap(info);
				if (aMap != null) {
					reString = new String[3];
					 // A missing key becomes the text "null" through string concatenation, not a
					 // Java null.
					 reString[0] = ""+aMap.get("appUpdateVersion");
					 reString[1] = ""+aMap.get("appUpdateUrl");
					 reString[2] = ""+aMap.get("appUpdateDesc");
				}
				if (reString != null) {
					versionCode = StringUtil.String2Int(reString[0],	1);
					downloadurl = reString[1];
					description = reString[2];
					if (StringUtil.isBlank(description))
						description = "请下载最新版本";
					// For example, server version 5 against installed 4 yields "update"; 4 against
					// 4 yields "donotUpdate". Slot 1 carries the version and slot 2 the download
					// URL for onPostExecute.
					if (versionCode > CommonUtil.getCurrentVersionCode(WelcomeActivity.this)) {// 需要升级
						return new String[]{"update", "" + versionCode, downloadurl};
					}else{
						return new String[]{"donotUpdate", "" + versionCode, downloadurl};
					}
				} else {
						// Reached when the response could not be turned into a map. onPostExecute
						// treats this like "donotUpdate" and goes on to login.
						return new String[]{"error", "" + versionCode, downloadurl};
				}
			}

			@Override
			protected void onPostExecute(final String[] result) {
				if (progress != null) {
					progress.dismiss();
				}
				String msg = result[0];
				if ("update".equals(msg)) {
					// The dialog cannot be cancelled and offers only a download button, so the
					// user cannot skip the update from here.
					new AlertDialog.Builder(WelcomeActivity.this)
							.setCancelable(false).setTitle("新版本").setMessage(description)
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									progress = new ProgressDialog(WelcomeActivity.this);
									progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									progress.setTitle("提示");
									progress.setMessage("正在下载新版本，请稍后...");
									progress.setIndeterminate(false);
									progress.setCancelable(false);
									progress.show();
									new Thread(){
										@Override
										public void run() {
											// The URL is passed before the version, and the
											// progress dialog is handed over so the helper can
											// drive it.
											boolean downIsSuccess = ProcedureVersionUpdateUtil.downAndInstallApk(WelcomeActivity.this, result[2], result[1], progress);
											Message msg = mHandler.obtainMessage(DOWM_INSTALL_APK);
											msg.obj = downIsSuccess;
											msg.sendToTarget();
									}}.start();
								}
							}).show();
				}else{
					// The Handler is created on the UI thread in onPostExecute, so the runnable
					// runs there after 2000 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The stored fingerprint setting decides which login screen follows.
							if(SurveyApplication.getInstance().getFingerPrint()) {
								Intent intent = new Intent(WelcomeActivity.this, FingerPrintLoginActivity.class);
								startActivity(intent);
								finish();
							}else{
								Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
							finish();
						}
					}, 2 * 1000);
				}

			}
		};
		asyncTask.execute();
	}

}
