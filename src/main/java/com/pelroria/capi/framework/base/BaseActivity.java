/*
 * Base screen that subclasses inherit: on creation it reports errors through MobclickAgent,
 * registers itself with SurveyApplication and locks portrait orientation, and it forwards resume
 * and pause to MobclickAgent. Its two post methods queue work on a Handler created in onCreate,
 * and they drop that work if the activity is finishing by the time it runs.
 */
package com.pelroria.capi.framework.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.view.CommonToast;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    
	/**
	 * Null until onCreate runs, so calling either post method before then throws a
	 * NullPointerException.
	 */
	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		SurveyApplication.getInstance().addActivity(this);

		// 始终竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// handleMessage is empty because the shown code only posts Runnables to this handler and
		// never sends it Messages.
		handler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
	        }
		};
	}

	@Override
    protected void onDestroy() {
	    super.onDestroy();
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void post(final Runnable r) {
		handler.post(new Runnable() {
				@Override
                public void run() {
					// 仅在Activity没有finish()时执行
					if (!isFinishing()) {
						r.run();
					}
		        }
			});
    }

	/**
	 * waitingTime is a delay in milliseconds. The isFinishing check runs when the task fires, not
	 * when it is queued.
	 */
	public void post(final Runnable r,int waitingTime) {
		handler.postDelayed(new Runnable() {
				@Override
                public void run() {
					if (!isFinishing()) {
						r.run();
					}
		        }
			},waitingTime);
    }

	public void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showCustomTost(CharSequence msg) {
		CommonToast.makeText(this, msg).show();
	}
}
