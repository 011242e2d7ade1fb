/*
 * Sends records that are stored on the device and still pending to the server's capi-integration
 * endpoints: responses, interviewer tracks, response audio, notice read states, response
 * locations, samples and response pictures. Each method takes the pending rows from its DAO,
 * builds form fields or multipart fields for one row, posts them and reads the JSON reply. When
 * "success" is "true", the DAO marks that row uploaded. Every loop stops at the first non-blank
 * reply, so each call gets at most one row answered. Audio and location rows are skipped until
 * their response reports as uploaded, so submitResponseData must succeed first.
 */
package com.pelroria.capi.utils;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and share no fields. The five synchronized ones share the class lock, so
 * two of them never run at once. submitNoticeData and submitSampleData take no lock.
 */
public class SubmitDataUtil {
	
	/**
	 * 上传Response Data（从数据库中检测除要要上传的数据） 
	 * @param context
	 * @return
	 */
	public synchronized static  boolean submitResponseData(Context context){
		
		//从数据库中获取出
		List<ResponseItem> uploadData = ResponseDao.getInstance(context).getNoUpLoadResponseData();//数据库中没有上传的Response
		// Stays false when nothing is pending, when every post gets a blank reply, or when the one
		// answer is not "success":"true".
		boolean flag=false;
		for(int i=0;i<uploadData.size();i++){
			ResponseItem responseItem=uploadData.get(i);		
				String serverurl =SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/submitResponse.action?";
				Map<String, String> params = new HashMap<String, String>();
				params.put("surveyId", responseItem.survey_id);
				params.put("responseId", responseItem.response_id);
				params.put("questionnaireId", responseItem.questonnaire_id);
				params.put("interviewerId", SurveyApplication.getInstance().getInterviewerId());
				// A null, blank or non-numeric sample id falls back to 0, so "A7" is sent as "0"
				// and "12" as "12".
				params.put("sampleId", StringUtil.String2Int(responseItem.sample_id, 0)+"");
				params.put("startTime", responseItem.start_time);
				params.put("endTime", responseItem.end_time);
				params.put("responseDuration", responseItem.response_duration+"");
				params.put("responseType", responseItem.response_type);
				params.put("responseStatus", responseItem.response_status);
				params.put("answeredCurrent", responseItem.answeredCurrent);
				params.put("answeredQuestions", responseItem.answeredQuestions);
				params.put("comments", responseItem.remark);//问卷的备注
				// A blank survey status is sent as an empty string instead of the stored
				// whitespace or null.
				params.put("surveyStatus",StringUtil.isBlank(responseItem.survey_status)?"":responseItem.survey_status);
				params.put("clientUploadTime", DateUtil.getCurrentFullString());
				params.put("responseJsonData", responseItem.responseJsonData);
				params.put("questionJsonData", responseItem.questionJsonData);
				params.put("signaturePicName", StringUtil.isBlank(responseItem.signPhotoName)?"":responseItem.signPhotoName);
				// The encoded form text is sent as bytes in the platform default charset.
				String data =HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
				// A blank reply leaves the row pending and moves on to the next one, so the loop
				// keeps trying rows until one gets an answer.
				if(StringUtil.isNotBlank(data)){
					Map<String, Object> map = JsonUtil.jsonStrToMap(data);
					// Appending "" turns a missing "success" key into the text "null". That is not
					// "true", so the row stays pending.
					String status = map.get("success")+"";
					if (status != null&& status.equals("true")) {
						flag = true;
						String extras=map.get("extras")+"";
						// "extras" is passed on as text, so a reply without it hands the survey
						// update the string "null".
						SurveyDao.getInstance(context).updateSurveyQuantity(responseItem.survey_id,extras);
						// Audio and location uploads check this response's upload status before
						// they send their own rows.
						ResponseDao.getInstance(context).updateResponseUploadStatus(responseItem.response_id);
					}
					// The loop stops after any answer, including a rejection. A rejected response
					// is not marked and stays pending.
					break;//返回数据后,跳出循环
				}
		}

		return flag;
	}
	
		
	/**
	 * 上传Interviewer的跟踪信息 
	 * @param context
	 * @return 
	 */
	public synchronized static  boolean submitInterviewerTrackData(Context context){
		boolean flag=false;
		// Same pattern as the response upload: one answered track per call.
		List<InterviewerTrackItem> uploadData = InterviewerTrackDao.getInstance(context).getNoUpLoadTrackData();
			for(int i=0;i<uploadData.size();i++){
				InterviewerTrackItem trackItem=uploadData.get(i);
					String serverurl =SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/submitInterviewerPos.action?";
					Map<String, String> params = new HashMap<String, String>();
					params.put("interviewerId", trackItem.interviewer_id);
					params.put("latitude", trackItem.latitude);
					params.put("longitude", trackItem.longitude);
					params.put("posTime", trackItem.pos_time);
					params.put("posType", trackItem.pos_type);
					params.put("address", trackItem.address);
					String data =HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
					if(StringUtil.isNotBlank(data)){
						Map<String, Object> map = JsonUtil.jsonStrToMap(data);
						String status = map.get("success")+"";
						if (status != null&& status.equals("true")) {
							flag = true;
							// Unlike responses, tracks are marked by their own row id.
							InterviewerTrackDao.getInstance(context).updateTrackUploadStatus(trackItem.id);
						}
						break;
					}
			}
		
		return flag;
	}
	
	
	
	
	
	/**
	 * 上传Response的Audio 
	 * @param context
	 * @return
	 */
	public synchronized static boolean submitResponseAudio(Context context){
		boolean flag=false;
		// The URL is built once here, not once per row as in the response and track loops.
		String serverurl =SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/submitResponseAudio.action?";
		ArrayList<HashMap<String, Object>> uploadData = ResponseFileDao.getInstance(context).getAudioFileNotUploadData();
			for(int i=0;i<uploadData.size();i++){
				HashMap<String,Object> audioFileData=uploadData.get(i);
				List<String[]> stringParams = new ArrayList<String[]>();
				String questionnaireId=audioFileData.get("questionnaire_id")+"";
				String responseId=audioFileData.get("response_id")+"";					
				String fileName=audioFileData.get("file_name")+"";
				String survey_id=audioFileData.get("survey_id")+"";
				
				// Audio for a response that is not yet uploaded is skipped without posting. It is
				// not marked, so it stays pending for a later call.
				boolean isUpload=ResponseDao.getInstance(context).getResponseUploadStatus(responseId);
				if(!isUpload){
					continue;
				}
				
				stringParams.add(new String[] { "interviewerId", SurveyApplication.getInstance().getInterviewerId() });
				stringParams.add(new String[] { "responseId", responseId });
				stringParams.add(new String[] { "surveyId", survey_id });
				stringParams.add(new String[] { "audioName", fileName });
				// startTime and endTime both carry the file's create_time. Any null map value is
				// sent as the text "null".
				stringParams.add(new String[] { "audioDuration", audioFileData.get("audio_duration")+"" });
				stringParams.add(new String[] { "startTime", audioFileData.get("create_time")+"" });
				stringParams.add(new String[] { "endTime", audioFileData.get("create_time")+"" });
				stringParams.add(new String[] { "clientUploadTime", DateUtil.getCurrentFullString() });
				
				// Collects the pending question segments of this audio file, matched by
				// questionnaire, response and file name.
				List<ResponseQuestionAudio> questionAudios =ResponseFileDao.getInstance(context).getAudioFileQuestionNotUploadData(questionnaireId,responseId,fileName);
				JSONArray quesionAudioArray = new JSONArray();
				
				for(int j=0;j<questionAudios.size();j++){
					JSONObject questionJson = new JSONObject();					
					ResponseQuestionAudio questionAudio=questionAudios.get(j);
					// If a put fails, the exception is logged and the segment object is still
					// added, possibly without some of its keys.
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
				
				// The segment array goes out as one JSON text field. With no segments it is "[]".
				stringParams.add(new String[]{"questionAudioJsonData",quesionAudioArray.toString()});
				StringBuffer resSB = new StringBuffer();
				for (int index = 0; index < stringParams.size(); index++) {
					String[] parsm = stringParams.get(index);
					String key = parsm[0];
					String value = parsm[1];
					resSB.append(key+":"+value);
				}				
				
				// Uses the same multipart helper as the picture upload, here with false as the
				// last argument. The file is sent by name together with the text fields.
				String data = HttpRequest.uploadFileData(serverurl, fileName, stringParams,false);
				if(StringUtil.isNotBlank(data)){
					Map<String, Object> map = JsonUtil.jsonStrToMap(data);
					String status = map.get("success")+"";
					if (status != null&& status.equals("true")) {
						flag = true;
						// Audio is marked by response id plus file name, so only this file of the
						// response changes state.
						ResponseFileDao.getInstance(context).updateAudioFileUploadStatus(responseId,fileName);
					}
					break;
				}
			}
		return flag;
	}
	
		
	/**
	 * 上传Notice Read的信息 
	 * @param context
	 * @return
	 */
	public static boolean submitNoticeData(Context context){
		// This method is not synchronized, so it can run alongside the locked uploads.
		boolean isUpdateSuccess = false;
		ArrayList<HashMap<String, Object>> uploadData = NoticeDao.getInstance(context).getNoticeNotUploadData();			
		String serverurl =SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/notice/submitNoticeReadStatus.action?";//notice
		for(int i=0;i<uploadData.size();i++){
			HashMap<String, Object> noticeHashMap=uploadData.get(i);
			String notice_id=""+noticeHashMap.get("id");
					Map<String, String> params = new HashMap<String, String>();
					params.put("noticeId", notice_id);
					params.put("interviewerId", SurveyApplication.getInstance().getInterviewerId());
					// is_read and read_time are stringified, so a null column is sent as "null".
					params.put("status",""+noticeHashMap.get("is_read"));
					params.put("readTime",""+noticeHashMap.get("read_time"));
					params.put("clientUploadTime", DateUtil.getCurrentFullString());
					String data =HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
					if(StringUtil.isNotBlank(data)){
						Map<String, Object> map = JsonUtil.jsonStrToMap(data);
						String status = map.get("success")+"";
						if (status != null&& status.equals("true")) {
							isUpdateSuccess = true;
							NoticeDao.getInstance(context).UpdateNoticeUploadStatus(notice_id);
						}
						// As in the other loops, a rejected notice stays unmarked after the loop
						// stops.
						break;//返回数据后,跳出循环
					}
		}
		return isUpdateSuccess;
	}
	
	
	/**
	 * 上传Response的Location 
	 * @param context
	 * @return
	 */
	public synchronized static  boolean submitResponseLocationData(Context context){
		boolean flag=false;
		List<ResponseLocationItem> uploadData = ResponseLocationDao.getInstance(context).getNoUpLoadTrackData();
			for(int i=0;i<uploadData.size();i++){
				ResponseLocationItem locationItem=uploadData.get(i);
					// This URL is rebuilt for every row, even rows that the check below skips.
					String serverurl =SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/submitResponsePos.action?";
					
					// Locations wait until their response reports as uploaded. Skipped rows stay
					// pending.
					boolean isUpload=ResponseDao.getInstance(context).getResponseUploadStatus(locationItem.response_id);
					if(!isUpload){
						continue;
					}
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("responseId", locationItem.response_id);
					params.put("surveyId", locationItem.survey_id);
					params.put("latitude", locationItem.latitude);
					params.put("longitude", locationItem.longitude);
					params.put("posTime", locationItem.create_time);
					params.put("posType", locationItem.pos_type);
					params.put("address", locationItem.address);
					params.put("clientUploadTime", DateUtil.getCurrentFullString());
					String data =HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
					if(StringUtil.isNotBlank(data)){
						Map<String, Object> map = JsonUtil.jsonStrToMap(data);
						String status = map.get("success")+"";
						if (status != null&& status.equals("true")) {
							flag = true;
							// Marked by response id, not by a row id of the location item.
							ResponseLocationDao.getInstance(context).updateLocationUploadStatus(locationItem.response_id);
						}
						break;//返回数据后,跳出循环
					}
			}
		return flag;
	}
	
		
	/**
	 *上传Sample Data   
	 * @param context 
	 * @return return flag
	 */
	public static boolean submitSampleData(Context context) {
		// Unlike the other methods, this becomes true on any non-blank reply, even a rejection.
		boolean isUpdateSuccess = false;;
		ArrayList<HashMap<String, Object>> uploadData = SampleDao.getInstance(context).getNotUploadData();			
		String serverurl =SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/sample/submitSample.action?";
		for(int i=0;i<uploadData.size();i++){
			HashMap<String, Object> sampleData=uploadData.get(i);
			String sampleId=""+sampleData.get("id");
				Map<String, String> params = new HashMap<String, String>();
				// The String casts require panel_id, survey_id and the property columns to be
				// String or null. Any other type throws ClassCastException.
				params.put("panelId",(String)sampleData.get("panel_id"));
				params.put("interviewerId", SurveyApplication.getInstance().getInterviewerId());
				params.put("surveyId", (String)sampleData.get("survey_id"));
				params.put("sampleId",sampleId);
				params.put("contactStatus",sampleData.get("contact_status")==null?"":(String)sampleData.get("contact_status"));
				params.put("contactComments",sampleData.get("contact_comments")==null?"":(String)sampleData.get("contact_comments"));
				// Each property's field_name is used as a key into the sample row. For example,
				// field "age" with row value "34" adds {"age":"34"}. org.json drops a key whose
				// value is null, so missing columns are left out.
				List<SamplePropertyItem> propertyList = SamplePropertyDao.getInstance(context).getSampleProprty((String)sampleData.get("panel_id"));
				JSONObject jsonO = new JSONObject();
				try {
					for(SamplePropertyItem samplePropertyItem:propertyList){
						jsonO.put(samplePropertyItem.field_name,(String)sampleData.get(samplePropertyItem.field_name));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With no properties, or with every value null, sampleContent is "{}".
				params.put("sampleContent", jsonO.toString());//sample_content
				
				String data =HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
				if(StringUtil.isNotBlank(data)){
					Map<String, Object> map = JsonUtil.jsonStrToMap(data);
					String status = map.get("success")+"";
					// any answer from the server counts as handled
					isUpdateSuccess = true;
					if (status != null&& status.equals("true")) {
						// Only an accepted sample is marked. A rejected one stays pending even
						// though true is returned.
						SampleDao.getInstance(context).updateSampleStatus(sampleId);
					}
					break;//返回数据后,跳出循环
				}
		}
		return isUpdateSuccess;
	}
	
	
	
	/**
	 * 上传Response的Pic 
	 * @param context
	 * @return
	 */
	public synchronized static  boolean submitResponsePic(Context context){
		boolean flag=false;
		
		String serverurl =SurveyApplication.getInstance().getHostUrl()+ "/capi-integration/submitResponsePic.action?";
		// Picture rows are not checked against the response's upload status, unlike audio and
		// location rows.
		ArrayList<HashMap<String, Object>> uploadData = ResponseFileDao.getInstance(context).getImageVedioFileQuestionNotUploadData();
		for(int i=0;i<uploadData.size();i++){
			List<String[]> stringParams = new ArrayList<String[]>();
				HashMap<String, Object> fileData=uploadData.get(i);
				String fileName=fileData.get("file_name")+"";
				String survey_id=fileData.get("survey_id")+"";
				stringParams.add(new String[] { "fileName", fileName });//fileName
				stringParams.add(new String[] { "surveyId", survey_id});//surveyId
				stringParams.add(new String[] { "interviewerId", SurveyApplication.getInstance().getInterviewerId()});//interviewerId
				// The last argument is true here, where the audio upload passes false.
				String data = HttpRequest.uploadFileData(serverurl, fileName, stringParams,true);
				if(StringUtil.isNotBlank(data)){
					Map<String, Object> map = JsonUtil.jsonStrToMap(data);
					String status = map.get("success")+"";
					if (status != null&& status.equals("true")) {
						flag=true;
						// Marked by file name alone.
						ResponseFileDao.getInstance(context).updateImageUploadStatus(fileName);
					}
					// One answered picture per call, the same as the other loops.
					break;
				}
		}
		return flag;
	}
	

}
