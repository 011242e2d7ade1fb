/*
 * Runs subclass work from doTask on a background thread and can show a TaskProgressDialog around
 * it. onPreExecute shows the dialog and onPostExecute dismisses it, but only in
 * PROGRESS_BAR_TYPE_PROGRESS_DIALOG mode. doInBackground stores doTask's code in result and turns
 * anything thrown into RESULT_ERROR. The dialog message can be changed from any thread through the
 * host BaseActivity's post queue. alert shows a one-button dialog whose click passes the last
 * result to onButtonClicked.
 */
package com.pelroria.capi.framework.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.pelroria.capi.view.TaskProgressDialog;

public abstract class ProgressAsyncTask extends AsyncTask<Void, Integer, Integer>
		implements DialogInterface.OnClickListener {

	public final static int RESULT_INIT = 0;
	public final static int RESULT_RUNNING = -1;
	public final static int RESULT_OK = 1;
	public final static int RESULT_ERROR = 2;
	public final static int RESULT_OTHER = 3;
	public final static int RESULT_SAVEDATE_ERROR = 4;

	public final static int PROGRESS_BAR_TYPE_NONE = 0;
	public final static int PROGRESS_BAR_TYPE_PROGRESS_DIALOG = 1;
	public final static int PROGRESS_BAR_USER_DEFINED = 2;

	/**
	 * Changed only when the constructor receives NONE or PROGRESS_DIALOG.
	 * PROGRESS_BAR_USER_DEFINED or any other value leaves it NONE, so no dialog is shown or
	 * dismissed automatically.
	 */
	private int progress_bar_type = PROGRESS_BAR_TYPE_NONE;

	/**
	 * Package-private. It holds RESULT_INIT before the task runs and RESULT_RUNNING while doTask
	 * runs, then doTask's return value or RESULT_ERROR.
	 */
	int result = RESULT_INIT;
	protected Activity activity;
	protected TaskProgressDialog progressDialog;

	public ProgressAsyncTask(Activity activity) {
		this(activity, "", PROGRESS_BAR_TYPE_PROGRESS_DIALOG);
	}

	public ProgressAsyncTask(Activity activity, String message) {
		this(activity, message, PROGRESS_BAR_TYPE_PROGRESS_DIALOG);
	}

	public ProgressAsyncTask(Activity activity, int progress_bar_type) {
		this(activity, "", progress_bar_type);
	}

	public void setProgressDlgMessage(final String msg) {
		assert activity != null;
		assert progressDialog != null;
		
		// Works only when the activity is a BaseActivity; otherwise the message change is skipped
		// without notice. Posting moves the update onto the activity's handler, so doTask can call
		// this from the background thread.
		if (activity instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) activity;

			ba.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null)
						progressDialog.setMessage(msg);
				}
			});
		}
	}

	public void setProgressDlgMessage(final String msg,int waittingTime) {
		assert activity != null;
		assert progressDialog != null;
		
		if (activity instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) activity;

			ba.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null)
						progressDialog.setMessage(msg);
				}
			},waittingTime);
		}
	}
	
	public ProgressAsyncTask(Activity activity, String message,
			int progress_bar_type) {
		assert activity != null;
		this.activity = activity;
		
		if (progress_bar_type == PROGRESS_BAR_TYPE_PROGRESS_DIALOG) {
			// When this activity is embedded in a parent activity, the dialog is created on the
			// parent so it opens in the top-level window.
			progressDialog = new TaskProgressDialog(activity.getParent() != null ? activity.getParent() : activity, message);
			this.progress_bar_type = progress_bar_type;
		} else if (progress_bar_type == PROGRESS_BAR_TYPE_NONE) {
			this.progress_bar_type = progress_bar_type;
		}
	}

	/**
	 * 对话框按钮点击回调
	 */
	protected void onButtonClicked(DialogInterface dialog, int button,
			int result) {

	}

	protected void showProgress() {
		progressDialog.show();
	}

	protected void dismissProgress(){
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			} 
	}

	public void alert(String title, String message, 
			String buttonTitle) {
		// This task is the positive-button listener, so a click goes through onClick to
		// onButtonClicked together with the current result.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonTitle, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		onButtonClicked(dialog, which, result);
	}

	public void execute() {
		super.execute();
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (progress_bar_type == PROGRESS_BAR_TYPE_PROGRESS_DIALOG) {
			dismissProgress();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (progress_bar_type == PROGRESS_BAR_TYPE_PROGRESS_DIALOG) {
			showProgress();
		}
	}

	protected abstract int doTask();

	/**
	 * Catching Throwable as well as Exception means errors such as OutOfMemoryError also end as
	 * RESULT_ERROR instead of escaping the background thread.
	 */
	protected Integer doInBackground(Void... params) {
		result = RESULT_RUNNING;
		try {
			result = doTask();

		} catch (Exception e) {
			e.printStackTrace();
			result = RESULT_ERROR;
		} catch (Throwable e) {
			e.printStackTrace();
			result = RESULT_ERROR;
		}
		return result;
	}
}
