package com.pelroria.capi;

import android.os.Environment;

import org.apache.log4j.Level;

public class Configuration {
	/** global configuration **/
	public static final boolean IS_ALLOW_OFFLINE_LOGIN = true; // true: allow to login system if there is one synchronized
	
	public static final String HORIZONTAL = "HORIZONTAL";// UI orientation(Horizontal)
	public static final String VERTICAL = "VERTICAL"; // UI orientation(Vertical)

	public static Level ROOT_LOGGER_LEVEL = Level.DEBUG; // for debug, ERROR or WARN while deployment
	public static final boolean isLoadingAnimation = true; // whether or not show loading animation;
	public static final String VERSION = "1.11.1";  // Android Capi Version

	/** ./backup directory settings **/
	public static final boolean isDeleteUploadResponseData = false; // whether or not delete response data after uploaded response successful
	public static final String FILEROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelroria/";
	public static final String FILE_AUDIO =  FILEROOT + "audio/";
	public static final String FILE_IMAGE = FILEROOT + "image/";
	public static final String FILE_SHARED = FILEROOT + "www/";
	public static final String FILE_SURVEY = FILE_SHARED + "survey/";
	public static final String FILE_LOG = FILEROOT + "log/";

	/** server side configuration **/
	public static final String HOST_URL = "https://203.0.113.10";

	public static final String LOGIN_URL = "/capi-integration/login.action?";
	public static final String MODIFY_PASSWORD_URL = "/capi-integration/interviewer/modifyInterviewerPassword.action?";

	public static final String SYNC_SURVEY_URL = "/capi-integration/getSurveys.action?";
	public static final String SYNC_NOTICE_URL ="/capi-integration/getNotices.action?";
	public static final String SYNC_SAMPLE_URL = "/capi-integration/getSamples.action?";
	public static final String SYNC_MESSAGE_URL = "/capi-integration/getMessages.action?";


	public static final String UPLOAD_RESPONSE_DATA_URL ="/capi-integration/submitResponse.action?";
	public static final String UPLOAD_RESPONSE_AUDIO_URL ="/capi-integration/submitResponseAudio.action?";
	public static final String UPLOAD_RESPONSE_PICTURE_URL ="/capi-integration/submitResponsePic.action?";
	public static final String UPLOAD_RESPONSE_LOCATION_URL ="/capi-integration/submitResponsePos.action?";

	public static final String UPLOAD_INTERVIEWER_TRACK_URL ="/capi-integration/submitInterviewerPos.action?";
	public static final String UPLOAD_NOTICE_READ_STATUS_URL = "/capi-integration/notice/submitNoticeReadStatus.action?";
	public static final String getAppVersion_URL = "/capi-integration/getAppVersion.action?";
	public static final String UPLOAD_SAMPLE_CONTACTS_URL = "/capi-integration/sample/submitSampleContactStatus.action?";
	public static final String SYNC_QUOTA_URL = "/capi-integration/survey/syncQuota.action?";
	public static final String UPLOAD_NEW_SAMPLE_URL = "/capi-integration/sample/submitSample.action?";
	
	public static final String PASSWORD_MODIFY_URL = "/mep-service/modifyPassword?";

	/***************************************************************************/
	/***************** Generally, you don't need to modify ********************/
	/**************************************************************************/

	/** configuration of Capi version online update method**/
	public static final String PROCEDURE_UPDATE_URL = "/capi-integration/update.xml";

	/**configuration of T/CAPI Android database**/
	public static final String APPLICATION_PRIVATE_DIR = "/data/data/com.pelroria.capi/databases/"; // in order to copy capi database from Asset, it must be actual path of Android database
	public static final String PREFS_NAME = "WELLSURVEY_PREFS";
	public static final int DB_VERSION = 1;
	public static String DB_NAME = "_survey.db";

}
