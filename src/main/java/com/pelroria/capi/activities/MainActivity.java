/*
 * Hosts three tabs in an ActivityGroup. A bottom GridView is built from parallel arrays of icons,
 * labels and activity classes, and tapping an item embeds that child activity's window in
 * container. onCreate starts three background services, and the back-key exit confirmation stops
 * them. onResume binds DataBaseUpdateService when a column is missing; the binder starts the table
 * change once connected, and the binding is released in onDestroy or on a non-back key press.
 * checkVersion compares the server app version with the installed one, offers a download on a
 * worker thread, and reports the outcome through mHandler.
 */
package com.pelroria.capi.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.activities.more.MoreActivity;
import com.pelroria.capi.activities.notice.NoticeMainActivity;
import com.pelroria.capi.activities.survey.SurveyListActivity;
import com.pelroria.capi.adapter.GridViewAdapter;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.services.BaiduLocationService;
import com.pelroria.capi.services.DataBaseUpdateService;
import com.pelroria.capi.services.SubmitDataService;
import com.pelroria.capi.services.SyncNoticteDataService;
import com.pelroria.capi.utils.CommonUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.AlertDialogUtil;
import com.pelroria.capi.view.ProcedureVersionUpdateUtil;

import java.util.Map;

/**
 * 首页Acticity，含有三个Tab按钮：项目、消息、更多
 */
public class MainActivity extends ActivityGroup {
	private LinearLayout container;

	private DataBaseUpdateService.MyBinder myBinder;

	/**
	 * Static index of the shown tab; -1 means none, and switchActivity ignores a request for the
	 * index already shown.
	 */
	public static int mCurTab; // 当前TAB
	private static final int INIT_EVENT = 256;
	public GridViewAdapter mBottomGridViewAdapter;
	public GridView mBottomGridView;
	/**
	 * These arrays are indexed by tab position and must keep the same length and order.
	 */
	public static int[] mImageViewArray = { R.drawable.tab_survey,
			R.drawable.tab_message, R.drawable.tab_more };
	public static String[] mTextviewArray = { "项目", "消息", "更多" };
	public static Class[] mTabClassArray = { SurveyListActivity.class,
			NoticeMainActivity.class, MoreActivity.class };

	public static int[] imageRecordType = { R.drawable.tab_surveyfocus,
			R.drawable.tab_messagefocus, R.drawable.tab_morefocus };

	private ProgressDialog progress;

	/**
	 * Written by doInBackground and read by onPostExecute for the dialog text.
	 */
	private String description = "";
	private final int DOWM_INSTALL_APK = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SurveyApplication.getInstance().addActivity(this); // 添加activity到list
		setContentView(R.layout.main_tab_layout);
		setupViews(); // 绑定控件事件
		startService(new Intent(this, SubmitDataService.class));
		startService(new Intent(this, SyncNoticteDataService.class));
		startService(new Intent(this, BaiduLocationService.class));
	}

	/** 绑定控件事件 */
	private void setupViews() {
		container = (LinearLayout) findViewById(R.id.Container);
		// 设置Bottom的GridView
		mBottomGridView = (GridView) findViewById(R.id.bottom_tab);
		mBottomGridViewAdapter = new GridViewAdapter(this, mImageViewArray,
				mTextviewArray);
		mBottomGridView.setAdapter(mBottomGridViewAdapter);
		mBottomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				switchActivity(position); // 切换到选择的activity
			}
		});

		// 初始化
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case INIT_EVENT:
					switchActivity(0); // 切换至第一个Activity，加载项目
					break;
				}
			}

		};

		// Resetting the static index makes sure switchActivity(0) is not skipped when a previous
		// instance left it at 0.
		mCurTab = -1;
		mHandler.sendEmptyMessageDelayed(INIT_EVENT, 200);
	}

	/** 切换Activity */
	private void switchActivity(int pos) {
		if (pos < 0 || pos >= mTabClassArray.length) {
			return;
		}
		if (mCurTab == pos) {
			return;
		}
		mBottomGridViewAdapter.setSelected(pos);
		mCurTab = pos;
		// The old child's views are removed before the new one is added, so container holds
		// exactly one tab window; the child id is derived from the position, e.g. "0 subactivity".
		container.removeAllViews();
		// 创建Intent对象，由于程序需要在一个activity容器中运行，所以需要传递一个activity的参数给Intent对象
		Intent intent = new Intent(this, mTabClassArray[pos]);
		// 子activity的名称
		String id = pos + " subactivity";
		// 在ActivityGroup中进入子Activity
		Window window = getLocalActivityManager().startActivity(id, intent);
		// 将子Activity的窗口显示出来
		container.addView(window.getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBottomGridViewAdapter.notifyDataSetChanged();
		// The column is checked on every resume, and the update service is bound only while
		// "random_interview_quota" is missing from ws_survey.
		if (!DBOperation.getInstance(this).checkColumnExist("ws_survey",
				"random_interview_quota")) {
			// 需要升级表结构
			Intent dataBaseUpdateService = new Intent(this,
					DataBaseUpdateService.class);
			// 服务与Activity绑定
			bindService(dataBaseUpdateService, connection,
					Context.BIND_AUTO_CREATE);
		}

	}

	@Override
	protected void onDestroy() {
		// myBinder is non-null only after onServiceConnected, so this unbinds only an active
		// binding.
		if (connection != null && myBinder != null) {
			unbindService(connection);
			myBinder = null;
		}
		super.onDestroy();
	}

	/**
	 * 响应back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows a confirmation and returns false so the key does nothing else; the
			// dialog's listener stops all three services, exits the app, clears cookies, resets
			// the database instance and finishes.
			AlertDialogUtil.confirm(MainActivity.this, "是否退出程序?", "取消", "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopService(new Intent(MainActivity.this,
									SubmitDataService.class));
							stopService(new Intent(MainActivity.this,
									BaiduLocationService.class));
							stopService(new Intent(MainActivity.this,
									SyncNoticteDataService.class));
							SurveyApplication.getInstance().exit();
							SurveyApplication.getInstance().cleanCookie();
							DBOperation.getInstance(MainActivity.this)
									.initInstance();
							MainActivity.this.finish();

						}
					});

			return false;

		} else if (connection != null && myBinder != null) {
			unbindService(connection);
			myBinder = null;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 更新数据库服务
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The table conversion starts as soon as the binding is established.
			myBinder = (DataBaseUpdateService.MyBinder) service;
			myBinder.startChangeDataBase();
		}
	};

	private void checkVersion() {
		AsyncTask<String, String[], String[]> task = new AsyncTask<String, String[], String[]>() {

			@Override
			protected String[] doInBackground(String... params) {
				// Returns {vision, version, url}; vision is "error" when the response is not a
				// map, so no dialog is shown. Example: server version 5 and installed code 3 give
				// "update".
				int serverVersion = 1;
				String downUrl = null;
				String vision = null;
				String[] output = null;
				String versionData = HttpRequest
						.getHttpContentStr(SurveyApplication.getInstance()
								.getHostUrl()
								+ "/capi-integration/getAppVersion.action?");
				Map<String, Object> map = JsonUtil
						.jsonStrToMap(versionData);
				if (map != null) {
					output = new String[3];
					// Missing keys become the string "null" through concatenation.
					output[0] = map.get("appUpdateVersion") + "";
					output[1] = map.get("appUpdateUrl") + "";
					output[2] = map.get("appUpdateDesc") + "";
				}
				if (output == null) {
					vision = "error";
				} else {
					// A version that does not parse falls back to 1.
					serverVersion = StringUtil.String2Int(output[0], 1);
					downUrl = output[1];
					description = output[2];
					if (StringUtil.isBlank(description)) {
						description = "请下载最新版本";
					}
					if (serverVersion > CommonUtil
							.getCurrentVersionCode(MainActivity.this)) {
						vision = "update";
					} else {
						vision = "donotUpdate";
					}

				}
				return new String[] { vision, serverVersion + "", downUrl };
			}

			@Override
			protected void onPostExecute(final String[] output) {
				if (progress != null) {
					progress.dismiss();
				}
				String vision = output[0];
				if ("update".equals(vision)) {
					new AlertDialog.Builder(MainActivity.this)
							.setCancelable(false).setTitle("新版本")
							.setMessage(description)
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progress = new ProgressDialog(
											MainActivity.this);
									progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									progress.setTitle("提示");
									progress.setMessage("正在下载新版本，请稍后...");
									progress.setIndeterminate(false);
									progress.setCancelable(false);
									progress.show();
									// The download runs on its own thread and gets the URL
									// output[2] and version output[1]; the result goes to mHandler
									// so the UI is updated on the main thread.
									new Thread() {
										public void run() {
											boolean downIsSuccess = ProcedureVersionUpdateUtil
													.downAndInstallApk(
															MainActivity.this,
															output[2],
															output[1],
															progress);
											Message msg = mHandler
													.obtainMessage(DOWM_INSTALL_APK);
											msg.obj = downIsSuccess;
											msg.sendToTarget();
										}
									}.start();
								}
							}).show();
				}
			}
		};
		task.execute();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case DOWM_INSTALL_APK:
				// The progress dialog is closed either way, and a toast appears only on failure.
				boolean isInstall = (Boolean) msg.obj;
				if (progress != null) {
					progress.dismiss();
				}
				if (!isInstall) {
					Toast.makeText(MainActivity.this, "新版本下载失败!",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
}
