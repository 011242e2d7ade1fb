/*
 * Runs in the background and pushes locally stored survey data to the server whose base address
 * comes from SurveyApplication.getHostUrl. onCreate starts a loop that every five minutes uploads
 * samples, responses, interviewer tracks, pictures, audio, response locations and notice read
 * states, and a bound client can call startThread to run a one-off pass over the response-related
 * uploads at once. Each upload method reads the not-yet-uploaded rows from its DAO, posts them one
 * at a time, and marks a row as sent only when the JSON reply has success equal to true. Audio and
 * location rows are sent only after their response is marked uploaded, which is why responses go
 * before them in both passes.
 */
package com.pelroria.capi.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.dbAction.InterviewerTrackDao;
import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.ResponseFileDao;
import com.pelroria.capi.dbAction.ResponseLocationDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.dbAction.SamplePropertyDao;
import com.pelroria.capi.dbAction.SurveyDao;
import com.pelroria.capi.entity.InterviewerTrackItem;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.entity.ResponseLocationItem;
import com.pelroria.capi.entity.ResponseQuestionAudio;
import com.pelroria.capi.entity.SamplePropertyItem;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitDataService extends Service {
	private static final Logger LOG = LoggerFactory.getLogger(SubmitDataService.class);
	private static final String TAG = "SubmitDataService";

	/**
	 * Thread.sleep takes milliseconds, so this is 5 * 60 * 1000 = 300000.
	 */
	private static final int SUBMIT_TIME = 5 * 60 * 1000; // 5分钟同步一次回答的数据

	/**
	 * While true, startThread starts no new SubmitThread. It is cleared only at the end of
	 * SubmitThread.run.
	 */
	boolean syncAllPending = false;


	Context context;
	HttpRequest httpRequest = new HttpRequest();

	/**
	 * Periodic upload loop, started once in onCreate and interrupted in onDestroy.
	 */
	Thread submittingThread;
	/**
	 * Latest one-off pass started by startThread; null until the first call.
	 */
	SubmitThread submitThread;
 
    private final IBinder mBinder = new MyBinder();  

    /**
     * Local binder whose getService returns the running service itself, so a client in the same
     * process can call its public methods such as startThread.
     */
    public class MyBinder extends Binder {  
    	public SubmitDataService getService() {  
            return SubmitDataService.this;  
		}
    }

	@Override
	public void onCreate() {
		Log.e(TAG, "start onCreate~~~");
		super.onCreate();
	
		// The loop runs every upload in sequence on this one thread, then sleeps SUBMIT_TIME,
		// until onDestroy clears uploadData.
		submittingThread = new Thread(new Runnable() {
			public void run() {

				Log.i(TAG, "start submit service");

				// This is the volatile field declared further down, so the write made by onDestroy
				// on the main thread is seen here.
				while (uploadData) {
					// Order matters: responses are sent before audio and locations, because those
					// two uploads skip rows whose response is not yet marked uploaded.
					try {
						// 上传样本数据
						submitSampleData();
						// 上传问卷数据
						submitResponseData();
						//上传面访人员定位数据
						submitInterviewerTrackData();
						// 上传图片数据
						if(SurveyApplication.getInstance().getWifiSubmitPic()){							
							// With the Wi-Fi-only setting for pictures on, pictures go out only
							// while Wi-Fi is active; with it off they go on any network.
							if(NetworkUtil.isWifiActive(SubmitDataService.this)){								
								submitResponsePic();
							}
						}else{							
							submitResponsePic();	
						}
						if(SurveyApplication.getInstance().getWifiSubmitVoice()){							
							// Same Wi-Fi rule as for pictures, driven by the separate voice
							// setting.
							if(NetworkUtil.isWifiActive(SubmitDataService.this)){								
								submitResponseAudio();
							}
						}else{							
							//上传音频数据
							submitResponseAudio();
						}
						//上传地址定位数据
						submitResponseLocationData();
						//上传通知已读状态
						submitNoticeData();
						// The sleep comes last, so the first pass runs as soon as the service is
						// created; if a step throws, the catches below skip this sleep and the
						// next pass starts at once.
						Thread.sleep(SUBMIT_TIME);
					} catch (InterruptedException e1) {
						// onDestroy sets uploadData to false before interrupting, so after this
						// catch the while check fails and the loop ends; an interrupt without that
						// flag just starts another pass.
						e1.printStackTrace();
					} catch (Throwable t) {
						// Any other failure, such as a reply that cannot be parsed, abandons the
						// rest of this pass but keeps the loop alive.
						t.printStackTrace();
					}
				}
			}
		});
		submittingThread.start();
	}
	


	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "start IBinder~~~");
		// The loop was already started in onCreate, so binding only hands out the binder.
		return mBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "start onStart~~~");
		super.onStart(intent, startId);
	}


	public void onDestroy() {
		Log.e(TAG, "start onDestroy~~~");
		// The flag is cleared before the interrupt so the woken loop exits instead of starting
		// another pass.
		uploadData = false;
		if (submittingThread != null) {
			submittingThread.interrupt();
		}
		if (submitThread != null) {
			submitThread.interrupt();
		}
		// Keeps startThread from starting a new SubmitThread once the service is being destroyed.
		syncAllPending = true;
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "start onUnbind~~~");
		return super.onUnbind(intent);
	}
	
	/**
	 * Starts a one-off SubmitThread unless one is still running or the service is being destroyed;
	 * a second call during a pass does nothing because syncAllPending stays true until
	 * SubmitThread.run reaches its last line. If run throws before that line, the flag stays true
	 * and later calls start nothing.
	 */
	public void startThread() {
		if (!syncAllPending) {
			syncAllPending = true;
			submitThread = new SubmitThread();
			submitThread.start();
		}
	}

    /**
     * One-off pass of the response-related uploads, without samples or notices, in the same order
     * as the periodic loop so responses are marked before audio and locations are checked. It
     * calls the same synchronized methods as the loop, so the two threads never run those uploads
     * at the same time.
     */
    public class SubmitThread extends Thread {
    	public void run() {
    		// 上传问卷数据
    		submitResponseData();
    		// 上传图片数据
			if(SurveyApplication.getInstance().getWifiSubmitPic()){							
				if(NetworkUtil.isWifiActive(SubmitDataService.this)){								
					submitResponsePic();
				}
			}else{							
				submitResponsePic();	
			}
			if(SurveyApplication.getInstance().getWifiSubmitVoice()){							
				if(NetworkUtil.isWifiActive(SubmitDataService.this)){								
					submitResponseAudio();
				}
			}else{							
				//上传音频数据
				submitResponseAudio();
			}
    		//上传面访人员定位数据
    		submitInterviewerTrackData();
    		//上传地址定位数据
    		submitResponseLocationData();
    		syncAllPending = false;
    	}
    };

    /**
     * Loop flag for the periodic thread; volatile because onDestroy writes it from another thread.
     * Several methods below declare a local list with this same name, which hides the field inside
     * them.
     */
    private volatile boolean uploadData = true;

	/**
	 * Posts each response not yet uploaded as a form to submitResponse.action, one request per
	 * response. On a reply whose success is true it first updates the survey quantity with the
	 * reply's extras value, then marks the response uploaded; on a blank or unsuccessful reply
	 * nothing is marked, so audio and location rows of that response keep being skipped.
	 * Synchronized on the service, like the other uploads with that keyword, so the loop and
	 * SubmitThread never run them at once.
	 */
	private synchronized void submitResponseData() {
		List<ResponseItem> uploadData = ResponseDao.getInstance(this).getNoUpLoadResponseData();
		for (int i = 0; i < uploadData.size(); i++) {
			ResponseItem responseItem = uploadData.get(i);
			String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/submitResponse.action?";
			Map<String, String> params = new HashMap<String, String>();
			params.put("surveyId", responseItem.survey_id);
			params.put("responseId", responseItem.response_id);
			params.put("questionnaireId", responseItem.questonnaire_id);
			params.put("interviewerId", SurveyApplication.getInstance().getInterviewerId());
			params.put("sampleId", "" + StringUtil.String2Int(responseItem.sample_id, 0));
			params.put("startTime", responseItem.start_time);
			params.put("endTime", responseItem.end_time);
			params.put("responseDuration", "" + responseItem.response_duration);
			params.put("responseType", responseItem.response_type);
			params.put("responseStatus", responseItem.response_status);
			params.put("answeredCurrent", responseItem.answeredCurrent);
			params.put("answeredQuestions", responseItem.answeredQuestions);
			params.put("comments", responseItem.remark);
			// A blank survey status is sent as an empty string.
			params.put("surveyStatus", StringUtil.isBlank(responseItem.survey_status) ? "" : responseItem.survey_status);
			// Time of this request, not of the interview.
			params.put("clientUploadTime", DateUtil.getCurrentFullString());
			params.put("responseJsonData", responseItem.responseJsonData);
			params.put("questionJsonData", responseItem.questionJsonData);
			params.put("signaturePicName", StringUtil.isBlank(responseItem.signPhotoName) ? "" : responseItem.signPhotoName);
			// Logs the full request body, including the answer JSON.
			LOG.info("SubmitDataServiceequestData ==" + NetworkUtil.getRequestData(params).toString());
			// getBytes uses the platform default charset.
			String data = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
			if (StringUtil.isNotBlank(data)) {
				Log.e(TAG, data);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JsonUtil.jsonStrToMap(data);
				// Concatenation gives "true" for a Boolean true or the text true; a missing key
				// gives "null", which counts as failure.
				String status = "" + map.get("success");
				if (status != null && status.equals("true")) {
					// A missing extras key is passed on as the text null.
					String extras = ""+map.get("extras");
					boolean isSuccess = SurveyDao.getInstance(this).updateSurveyQuantity(responseItem.survey_id,extras);
					LOG.info("updateSurveyQuantity status = "+isSuccess);
					// The response is marked even when updateSurveyQuantity returns false; that
					// result is only logged.
					ResponseDao.getInstance(this).updateResponseUploadStatus(responseItem.response_id);
				} else {
					LOG.info("submitResponseData 失败 data = " + data);
				}
			}
		}
	}
	
	/**
	 * Posts each unsent interviewer position to submitInterviewerPos.action and marks it by row id
	 * after a successful reply. Unlike the response-linked uploads it does not wait for any
	 * response to be uploaded.
	 */
	private synchronized void submitInterviewerTrackData() {
		List<InterviewerTrackItem> uploadData = InterviewerTrackDao.getInstance(this).getNoUpLoadTrackData();
		for (int i = 0; i < uploadData.size(); i++) {
			InterviewerTrackItem trackItem = uploadData.get(i);
			String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/submitInterviewerPos.action?";
			Map<String, String> params = new HashMap<String, String>();
			params.put("interviewerId", trackItem.interviewer_id);
			params.put("latitude", trackItem.latitude);
			params.put("longitude", trackItem.longitude);
			params.put("posTime", trackItem.pos_time);
			params.put("posType", trackItem.pos_type);
			params.put("address", trackItem.address);
			String data = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString()
					.getBytes());
			if (StringUtil.isNotBlank(data)) {
				Log.e(TAG, data);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JsonUtil.jsonStrToMap(data);
				String status = "" + map.get("success");
				if (status != null && status.equals("true")) {
					boolean isSuccess = InterviewerTrackDao.getInstance(this).updateTrackUploadStatus(trackItem.id);
					LOG.info("submitInterviewerTrackData status = "+isSuccess);
				} else {
					LOG.info("submitInterviewerTrackData 失败 data = " + data);
				}
			 }
		}
	}
	
	
	/**
	 * Uploads each unsent audio file whose response is already marked uploaded, as a file upload
	 * with form fields; files of other responses are skipped in this pass. The question segments
	 * recorded in that file go along as a JSON array, and on success the file is marked by
	 * response id and file name.
	 */
	private synchronized void submitResponseAudio() {
		String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/submitResponseAudio.action?";
		ArrayList<HashMap<String, Object>> uploadData = ResponseFileDao.getInstance(this).getAudioFileNotUploadData();

		for (int i = 0; i < uploadData.size(); i++) {
			HashMap<String, Object> audioFileData = uploadData.get(i);
			List<String[]> stringParams = new ArrayList<String[]>();
			// Concatenation turns a missing column into the text null rather than failing.
			String questionnaireId = "" + audioFileData.get("questionnaire_id");
			String responseId = "" + audioFileData.get("response_id");
			String fileName = "" + audioFileData.get("file_name");
			String survey_id = "" + audioFileData.get("survey_id");
			boolean isUpload = ResponseDao.getInstance(this).getResponseUploadStatus(responseId);
			if(isUpload){				
				stringParams.add(new String[] { "interviewerId", SurveyApplication.getInstance().getInterviewerId() });
				stringParams.add(new String[] { "responseId", responseId });
				stringParams.add(new String[] { "surveyId", survey_id });
				stringParams.add(new String[] { "audioName", fileName });
				stringParams.add(new String[] { "audioDuration", "" + audioFileData.get("audio_duration") });
				// Start and end time are both the file's create_time.
				stringParams.add(new String[] { "startTime", "" + audioFileData.get("create_time") });
				stringParams.add(new String[] { "endTime", "" + audioFileData.get("create_time") });
				stringParams.add(new String[] { "clientUploadTime", DateUtil.getCurrentFullString() });
				List<ResponseQuestionAudio> questionAudios = ResponseFileDao.getInstance(this).getAudioFileQuestionNotUploadData(questionnaireId, responseId, fileName);
				JSONArray quesionAudioArray = new JSONArray();
				// Each element gives the begin and end position of one question inside the shared
				// audio file, tagged with the file name and response id.
				for (int j = 0; j < questionAudios.size(); j++) {
					JSONObject questionJson = new JSONObject();
					ResponseQuestionAudio questionAudio = questionAudios.get(j);
					try {
						questionJson.put("beginPos", questionAudio.getBeginTime());
						questionJson.put("endPos", questionAudio.getEndTime());
						questionJson.put("questionId", questionAudio.getQuestionId());
						questionJson.put("audioName", fileName);
						questionJson.put("responseId", questionAudio.getResponseId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					quesionAudioArray.put(questionJson);
				}
				stringParams.add(new String[] { "questionAudioJsonData", quesionAudioArray.toString() });
				// Built only for the log line below; pairs are joined as key:value with no
				// separator between pairs.
				StringBuffer resSB = new StringBuffer();
				for(int index = 0; index < stringParams.size();index++){
					String[] parsm = stringParams.get(index);
					String key = parsm[0];
					String value =parsm[1];
					resSB.append(key).append(":").append(value);
				}
				LOG.info("submit Data  = "+resSB.toString());
				// The last argument is false here and true for the picture upload.
				String data = HttpRequest.uploadFileData(serverurl, fileName, stringParams, false);
				if(StringUtil.isNotBlank(data)){
					Log.e(TAG, data);
					@SuppressWarnings("unchecked")
					Map<String, Object> map = JsonUtil.jsonStrToMap(data);
					String status = "" + map.get("success");
					if (status != null && status.equals("true")) {
						boolean isSuccess = ResponseFileDao.getInstance(this).updateAudioFileUploadStatus(responseId,fileName);
						LOG.info("submitAudioFileData status = "+isSuccess);
					} else {
						LOG.info("submitAudioFileData 失败 data = " + data);
					}
				}
			}
		}
	}
	
	
	/**
	 * 同步notice状态数据
	 */
	private void submitNoticeData(){

		// Not synchronized, unlike most uploads, and only the periodic loop calls it. Each unsent
		// notice is posted with its is_read and read_time columns as text, and on success marked
		// by its id.
		ArrayList<HashMap<String, Object>> uploadData = NoticeDao.getInstance(this).getNoticeNotUploadData();
		String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/notice/submitNoticeReadStatus.action?";
		for (int i = 0; i < uploadData.size(); i++) {
			HashMap<String, Object> noticeHashMap = uploadData.get(i);
			String notice_id = "" + noticeHashMap.get("id");
			Map<String, String> params = new HashMap<String, String>();
			params.put("noticeId", notice_id);
			params.put("interviewerId", SurveyApplication.getInstance().getInterviewerId());
			params.put("status", "" + noticeHashMap.get("is_read"));
			params.put("readTime", "" + noticeHashMap.get("read_time"));
			params.put("clientUploadTime", DateUtil.getCurrentFullString());
			String data = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString()
					.getBytes());
			if (StringUtil.isNotBlank(data)) {
				Log.e(TAG, data);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JsonUtil.jsonStrToMap(data);
				String status = "" + map.get("success");
				if (status != null && status.equals("true")) {
					boolean isSuccess = NoticeDao.getInstance(this).UpdateNoticeUploadStatus(notice_id);
					LOG.info("submitNoticeData status = "+isSuccess);
				} else {
					LOG.info("submitNoticeData 失败 data = " + data);
				}
			}
		}
	}
	/**
	 * Uploads each unsent response location whose response is already marked uploaded, posting
	 * coordinates, address and position type to submitResponsePos.action. On success the row is
	 * marked through the response id rather than a row id.
	 */
	private synchronized void submitResponseLocationData() {
		List<ResponseLocationItem> uploadData = ResponseLocationDao.getInstance(this).getNoUpLoadTrackData();
		for (int i = 0; i < uploadData.size(); i++) {
			ResponseLocationItem locationItem = uploadData.get(i);
			String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/submitResponsePos.action?";
			boolean isUpload = ResponseDao.getInstance(this).getResponseUploadStatus(locationItem.response_id);
			if(isUpload){				
				Map<String, String> params = new HashMap<String, String>();
				params.put("responseId", locationItem.response_id);
				params.put("surveyId", locationItem.survey_id);
				params.put("latitude", locationItem.latitude);
				params.put("longitude", locationItem.longitude);
				params.put("posTime", locationItem.create_time);
				params.put("posType", locationItem.pos_type);
				params.put("address", locationItem.address);
				params.put("clientUploadTime", DateUtil.getCurrentFullString());
				String data = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
				if (StringUtil.isNotBlank(data)) {
					Log.e(TAG, data);
					@SuppressWarnings("unchecked")
					Map<String, Object> map = JsonUtil.jsonStrToMap(data);
					String status = "" + map.get("success");
					if (status != null && status.equals("true")) {
						boolean isSuccess = ResponseLocationDao.getInstance(this).updateLocationUploadStatus(locationItem.response_id);
						LOG.info("submitResponseLocationData status = "+isSuccess);
					} else {
						LOG.info("submitResponseLocationData 失败 data = " + data);
					}
				}
			}
		}
	}
	
	/**
	 * 同步样本数据
	 */
	private void submitSampleData(){

		// Like the notice upload, not synchronized and called only from the periodic loop, as its
		// first step. panel_id, survey_id and property values are cast to String, so a column of
		// another type throws ClassCastException and ends that pass in the loop's catch.
		ArrayList<HashMap<String, Object>> uploadData = SampleDao.getInstance(this).getNotUploadData();
		String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/sample/submitSample.action?";
		for (int i = 0; i < uploadData.size(); i++) {
			HashMap<String, Object> sampleData = uploadData.get(i);
			String sampleId = "" + sampleData.get("id");
			Map<String, String> params = new HashMap<String, String>();
			params.put("panelId", (String)sampleData.get("panel_id"));
			params.put("interviewerId", SurveyApplication.getInstance().getInterviewerId());
			params.put("surveyId", (String)sampleData.get("survey_id"));
			params.put("sampleId", sampleId);
			// Null contact fields are sent as empty strings.
			params.put("contactStatus", sampleData.get("contact_status")==null?"":(String)sampleData.get("contact_status"));
			params.put("contactComments", sampleData.get("contact_comments") == null ? "" : (String)sampleData.get("contact_comments"));
			// The panel's property list decides which columns of the sample row go into
			// sampleContent.
			List<SamplePropertyItem> propertyList = SamplePropertyDao.getInstance(this).getSampleProprty((String)sampleData.get("panel_id"));
			
			 JSONObject jsonO = new JSONObject();  
			    try {
			    	for(SamplePropertyItem samplePropertyItem:propertyList){
			    		// JSONObject.put with a null value removes the key, so a property missing
			    		// from the row is left out; for properties name and age with only name
			    		// set, sampleContent holds just name.
			    		jsonO.put(samplePropertyItem.field_name, (String)sampleData.get(samplePropertyItem.field_name));
			    	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			params.put("sampleContent", jsonO.toString());
			String data = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
			if (StringUtil.isNotBlank(data)) {
				Log.e(TAG, data);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JsonUtil.jsonStrToMap(data);
				String status = "" + map.get("success");
				if (status != null && status.equals("true")) {
					boolean isSuccess = SampleDao.getInstance(this).updateSampleStatus(sampleId);
					LOG.info("submitSampleData status = "+isSuccess);
				} else {
					LOG.info("submitSampleData 失败 data = " + data);
				}
			}
		}
	}
	
	/**
	 * Uploads each unsent file row with its file name, survey id and interviewer id, and on
	 * success marks it by file name. It does not check whether the owning response was uploaded;
	 * the Wi-Fi setting is applied by its callers.
	 */
	private synchronized void submitResponsePic() {
		String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/submitResponsePic.action?";
		ArrayList<HashMap<String, Object>> uploadData = ResponseFileDao.getInstance(this).getImageVedioFileQuestionNotUploadData();
		for (int i = 0; i < uploadData.size(); i++) {
			List<String[]> stringParams = new ArrayList<String[]>();
			HashMap<String, Object> fileData = uploadData.get(i);
			String fileName = "" + fileData.get("file_name");
			String survey_id = "" + fileData.get("survey_id");
			stringParams.add(new String[] { "fileName", fileName });
			stringParams.add(new String[] { "surveyId", survey_id });
			stringParams.add(new String[] { "interviewerId", SurveyApplication.getInstance().getInterviewerId() });
			String data = HttpRequest.uploadFileData(serverurl, fileName, stringParams,true);
			if(StringUtil.isNotBlank(data)){
				Log.e(TAG, data);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JsonUtil.jsonStrToMap(data);
				String status = "" + map.get("success");
				if (status != null && status.equals("true")) {
					boolean isSuccess = ResponseFileDao.getInstance(this).updateImageUploadStatus(fileName);
					LOG.info("submitResponseVideoPicture status = "+isSuccess);
				} else {
					LOG.info("submitResponseVideoPicture 失败 data = " + data);
				}
			}
		}
	}
}
