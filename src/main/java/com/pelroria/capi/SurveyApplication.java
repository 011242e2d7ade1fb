/*
 * Application subclass that holds process-wide state. At startup it sets up crash handling and
 * log4j logging. It tracks open activities so they can all be finished together, and stops the
 * upload and location services on shutdown. It also wraps shared-preference reads and writes for
 * the cookie, interviewer id, server host and user toggles. Preference access goes through the
 * static context captured in onCreate, so these getters work only after the framework has created
 * the application.
 */
package com.pelroria.capi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelroria.capi.log.CrashHandler;
import com.pelroria.capi.log.ErrorTableAppender;
import com.pelroria.capi.log.LoggingConfiguration;
import com.pelroria.capi.services.BaiduLocationService;
import com.pelroria.capi.services.SubmitDataService;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Level;

@SuppressWarnings("deprecation")
public class SurveyApplication extends Application {

	public static boolean syncAllPending = false;
	private static boolean isFromMainSurvml=false;//点击主观题
	public static boolean isParameterChange = false;

    /**
     * Activities registered through addActivity, in registration order; exit walks this list and
     * finishes each one.
     */
    private final List<Activity> activityList = new LinkedList<Activity>();
    private static SurveyApplication instance;
    private static Context context;

    /**
     * Returns the instance stored by onCreate; a call made before onCreate constructs a bare
     * object, which onCreate then overwrites with the framework-created application.
     */
    public static SurveyApplication getInstance() {
        if (null == instance) {
            instance = new SurveyApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Instance and context are stored first because the crash handler and the static
        // preference getters read them.
        instance = this;
        context = getApplicationContext();

        // config crash handler
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);

        // config log4j logger
        LoggingConfiguration conf = new LoggingConfiguration();
        // The root level comes from Configuration.ROOT_LOGGER_LEVEL, while the file logger below
        // is given Level.DEBUG on its own.
        conf.setAppPrefix("monetware", Configuration.ROOT_LOGGER_LEVEL);
        // One log file per day: a day string D gives FILE_LOG + D + "_log.txt", so later runs on
        // the same day share a file.
        String fileName = DateUtil.getCurrentDayString() + "_log.txt";
        conf.addFileLogger(Configuration.FILE_LOG + fileName, Level.DEBUG);
        conf.addAppender(new ErrorTableAppender());
        // configLog4j applies the collected settings, so it runs after every add call.
        conf.configLog4j();
    }

    /**
     * Builds a per-interviewer database name from the stored id, a fixed 1 and
     * Configuration.DB_NAME; interviewer id 42 gives "42_1_survey.db".
     */
    public String getDBName() {
        return getInterviewerId() + "_" + 1 + Configuration.DB_NAME;
    }

    // methods for quit activities
    // add Activity
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // exit activities
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    // exit activities and service
    public void closeProcess(Activity context) {
    	// close services
        Intent submitDataServices = new Intent(context, SubmitDataService.class);
    	// Both background services are stopped with the caller's context before every registered
    	// activity is finished.
    	context.stopService(submitDataServices);
    	
    	Intent baiduLocationService = new Intent(context, BaiduLocationService.class);
    	context.stopService(baiduLocationService);

    	// close activities
        this.exit();
    }

	public static Context getContext() {
		return context;
	}


	/**
	 * 获取主观题的点击状态
	 * @return
	 */
	public static boolean isFromMainSurvml() {
		return isFromMainSurvml;
	}


	public static void setFromMainSurvml(boolean isFromMainSurvml) {
		SurveyApplication.isFromMainSurvml = isFromMainSurvml;
	}
	
	/**
	 * Never returns null: if the package lookup throws, the error is printed and an empty
	 * PackageInfo is returned instead.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	/**
	 * Session cookie kept in shared preferences under app_cookie; the getter yields an empty
	 * string when unset, which is also what cleanCookie writes.
	 */
	public String getCookie() {
		return PreferencesUtil.getString(context, "app_cookie", "");
	}

	public void setCookie(String cookie) {
		PreferencesUtil.putString(context, "app_cookie", cookie);
	}

	public void cleanCookie() {
		PreferencesUtil.putString(context, "app_cookie", "");
	}

	public String getInterviewerId() {
		return PreferencesUtil.getString(context, "interviewer_id");
	}

	public String getHostUrl() {
		// A host saved in preferences takes priority; a blank or missing value falls back to
		// Configuration.HOST_URL.
		String hostUrl = PreferencesUtil.getString(context, "host_url");
        if (StringUtil.isBlank(hostUrl)) {
            hostUrl = Configuration.HOST_URL;
        }
        return hostUrl;
	}

	//设置WIFI上传录音开关状态
	public void setWIFISubmitVoice(boolean isChecked) {
		PreferencesUtil.putBoolean(context, "wifi_submit_voice", isChecked);
	}
	//获得WIFI上传开关状态，默认为开启
	public boolean getWifiSubmitVoice() {
		// The voice and picture upload-over-WiFi switches both default to on until the user sets
		// them.
		return PreferencesUtil.getBoolean(context, "wifi_submit_voice", true);
	}

	//设置WIFI上传照片开关状态
	public void setWifiSubmitPic(boolean isChecked) {
		PreferencesUtil.putBoolean(context, "wifi_submit_pic", isChecked);
	}
	//获得WIFI上传开关状态，默认为开启
	public boolean getWifiSubmitPic() {
		return PreferencesUtil.getBoolean(context, "wifi_submit_pic", true);
	}

	//设置是否记住密码
	public void setRecordPassword(boolean isRecord) {
		PreferencesUtil.putBoolean(context, "remerber_password", isRecord);
	}
	public boolean getRecordPassword(){
		// Remember-password defaults to on, while fingerprint login below defaults to off.
		return PreferencesUtil.getBoolean(context, "remerber_password", true);
	}

	//是否记住指纹
	public boolean getFingerPrint() {
		return PreferencesUtil.getBoolean(context, "fingerprint", false);
	}
	public void setFingerPrint(boolean isRecord){
		PreferencesUtil.putBoolean(context, "fingerprint", isRecord);
	}

}
