/*
 * Groups the app's fixed keys and codes into nested classes: preference keys, JSON field names,
 * notice types, upload states, sample visit codes, survey and response statuses, date box types
 * and shared layout parameter objects. Top-level codes use 1 to mean a location mark or a
 * full-interview recording is compulsory and 2 to mean it is not. Every value except the layout
 * parameters is a compile-time constant, so callers reach it as
 * ConstantDef.UploadStatus.WAIT_UPLOAD with no instance, even though most nested classes are
 * non-static.
 */
package com.pelroria.capi.constant;

import android.widget.LinearLayout;

public class ConstantDef {
	/**
	 * SP的key
	 */
	public class SharePrefrensConstant {
		/**
		 * Each key below names an entry in the preferences file named here; the key strings are
		 * what gets stored on the device, so changing one leaves values saved under the old string
		 * unreachable.
		 */
		public static final String PREF_FILE_NAME = "WellSurveyPrefs";
		public static final String PREF_USERNAME = "username";
		public static final String PREF_PASSWORD = "password";
		public static final String PREF_INTERVIEWER_ID = "interviewer_id";
		public static final String PREF_INTERVIEWER_NAME = "interviewer_name";
		/** 主机地址 **/
		public static final String PREF_HOST_URL = "host_url";
		/** 是否自动登录 **/
		public static final String AUTO_LOGIN = "autologin";
		/** 是否保存密码 **/
		public static final String PREF_REMERBER_PASSWORD = "remerber_password";
		/** 数据库下载时间 **/
		public static final String PREF_DATABASE_UPDATE_TIME = "databse_update_time";
		/** 数据库下载状态 **/
		public static final String PREF_DATABASE_UPDATE_STATUS = "data_update_status";
		/** 资源下载时间 **/
		public static final String PREF_RESOURCE_UPDATE_TIME = "resource_update_time";
		/** 资源下载状态 **/
		public static final String PREF_RESOURCE_UPDATE_STATUS = "resource_update_status";
		/** 问卷数据同步时间 **/
		public static final String PREF_SURVEY_UPDATE_TIME = "survey_update_time";
		/** 数据库名称 **/
		public static final String PREF_SQLITE_DB_NAME = "sqliteDBName";

		/** 上次同步问卷数据接口的时间 **/
		public static final String PREF_PROJECT_LAST_SYNC_TIME = "project_last_sync_time";
		/** 上次同步样本数据接口的时间 **/
		public static final String PREF_SAMPLE_LAST_SYNC_TIME = "sample_last_sync_time";
		/** 上次同步配额数据接口的时间 **/
		public static final String PREF_QUOTA_LAST_SYNC_TIME = "quota_last_sync_time";
		/** wifi下传照片 **/
		public static final String PREF_WIFI_SUBMIT_PIC = "wifi_submit_pic";
		/** wifi下传音频 **/
		public static final String PREF_WIFI_SUBMIT_VOICE = "wifi_submit_voice";
		/** 上次同步公告数据接口的时间 **/
		public static final String PREF_NOTICE_LAST_SYNC_TIME = "notice_last_sync_time";

		public static final String PREF_APP_COOKIE = "app_cookie";


	}

	/**
	 * json
	 */
	public class JsonConstant {
		/**
		 * The constant is called STATUS, but its value is the JSON field name "success";
		 * STATUS_SUCCESS and STATUS_FAIL hold text, so matching them needs the field read as a
		 * string.
		 */
		public static final String STATUS = "success";//返回结果状态
		public static final String  MESSAGE = "msg";
		public static final String DATA = "data";
		public static final String STATUS_SUCCESS = "true";
		public static final String STATUS_FAIL = "false";
		public static final String EXTRAS = "extras";
		public static final String SAMPLE_PROPERTYS = "sample_propertys";
	}

	/**
	 * Ws_Notice
	 */
	public class NoticeConstant {
		/**
		 * Notice types and read states are upper-case strings, and Java string equality is
		 * case-sensitive, so "public" would not match NOTICE_TYPE_PUBLIC.
		 */
		public static final String NOTICE_TYPE_PUBLIC = "PUBLIC";// 公共的
		public static final String NOTICE_TYPE_PERSONAL = "PERSONAL";// 个人

		public static final String NOTICE_READ_STATUS_UNREAD = "UNREAD";// 未读
		public static final String NOTICE_READ_STATUS_MARKREAD = "MARKREAD";// 已读
	}
	
	/**
	 * 上传状态：未上传、待上传、已上传、暂存
	 */
	public class UploadStatus {
		/**
		 * The sample list adapter compares ResponseItem.is_upload with these: 1, 2 and 3 each get
		 * their own badge, and 0 gets none of them; the integer is_upload columns created with
		 * default 0 start at NOT_UPLOAD's value.
		 */
		public static final int NOT_UPLOAD=0;
		public static final int WAIT_UPLOAD = 1;
		public static final int UPLOADED = 2;
		public static final int TEMP_STORAGE=3;
	}

	/**
	 * 布局Param
	 */
	public static class LayoutParam {
		/**
		 * Each field is one shared, mutable LayoutParams object, so giving the same instance to
		 * several views means a change to its margins or weight affects all of them.
		 */
		public static LinearLayout.LayoutParams layoutParamsFF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		public static LinearLayout.LayoutParams layoutParamsFW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		public static LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		public static LinearLayout.LayoutParams layoutParamsWF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 1.开始访问
	 * 
	 * 2.继续访问
	 * 
	 * 3.暂停退出访问
	 * 
	 * 4.预约访问
	 * 
	 * 5.拒访
	 * 
	 * 6.样本异常
	 * 
	 * 7.完成访问
	 * 
	 * 8.不在家
	 */
	public class SampleVisitStatus {
		/**
		 * Visit codes are the text "1" to "8" in the order listed above, so a numeric 5 from
		 * elsewhere does not equal REFUSED_VISIT until it is turned into "5".
		 */
		public final static String START_VISIT = "1";
		public final static String CONTINUE_VISIT = "2";
		public final static String PAUSE_EXIT_VISIT = "3";
		public final static String BOOKING_VISIT = "4";
		public final static String REFUSED_VISIT = "5";
		public final static String SAMPLE_EXCEPTION = "6";
		public final static String FINISH_VISIT = "7";
		public final static String NOT_HOME = "8";

	}

	/**
	 * 问卷状态
	 */
	public class SurveyStatus {
		public static final String SURVEY_STATUS_ALL = "ALL";
		public static final String SURVEY_STATUS_CREATED = "CREATED";
		public static final String SURVEY_STATUS_STARTED = "STARTED";
		public static final String SURVEY_STATUS_PAUSED = "PAUSED";
		public static final String SURVEY_STATUS_CLOSED = "CLOSED";
	}

	/**
	 * 答卷响应状态
	 */
	public class ResponseStatus {
		/**
		 * The sample list adapter uses one of these: a response whose status equals
		 * RESPONSE_STATUS_MIDDLEREFUSE is labelled as an abnormal sample.
		 */
		public static final String RESPONSE_STATUS_CALLBACK = "callback";
		public static final String RESPONSE_STATUS_EXAMINEFAIL = "examinefail";
		public static final String RESPONSE_STATUS_QUOTAFAIL = "quotafail";
		public static final String RESPONSE_STATUS_QUOTAOVERFLOW = "quotaoverflow";
		public static final String RESPONSE_STATUS_AUDIT_INVALID = "auditinvalid";
		public static final String RESPONSE_STATUS_AUDIT_VALID = "auditvalid";
		public static final String RESPONSE_STATUS_RSUCCESS = "rsuccess";
		public static final String RESPONSE_STATUS_MIDDLEREFUSE="middlerefuse";
		
		/**
		 * The response-type and audit-result pairs share the values "valid" and "invalid", so a
		 * stored value alone does not tell which of the two constants it came from.
		 */
		public static final String RESPONSE_TYPE_VALID = "valid";
		public static final String RESPONSE_TYPE_INVALID = "invalid";

		public static final String AUDIT_RESULT_VALID = "valid";
		public static final String AUDIT_RESULT_INVALID = "invalid";

	}
	
	/**
	 * 位置标记强制性
	 */
	///强制标记位置
	public static final int LOCATION_STATUS_COMPEL=1;
	///非强制标记位置
	public static final int LOCATION_STATUS_NOCOMPEL=2;
	
	
	/**
	 * 全程录音强制性
	 */
	//强制全程录音
	public static final int RECORD_STATUS_COMPEL=1;
	//非强制全程录音
	public static final int RECORD_STATUS_NOCOMPEL=2;
	
	/**
	 * 日期类型
	 */
	public class DateType{
		/**
		 * Date box types are the text codes "1", "2" and "3", so they must be compared as strings.
		 */
		public final static String DATEBOX_TYPE_DATETIME_DAY = "1";
		public final static String DATEBOX_TYPE_DATETIME_MINUTE="2";
		public final static String DATEBOX_TYPE_DATETIME_TIME="3";
	}

}
