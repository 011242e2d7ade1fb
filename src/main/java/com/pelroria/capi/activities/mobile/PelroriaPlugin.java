/*
 * Bridges the survey web page to the hosting AnswerActivity as a Cordova plugin. execute maps
 * action names to handlers, and each handler answers through its CallbackContext. Most handlers
 * cast the Cordova activity to AnswerActivity and read or change its fields, such as the
 * cameraFile list, answer data, the current question id and the history. Events go the other way
 * through sendPelroriaEvent, which loads a javascript: URL that fires a 'pelroria_event' document
 * event in the page. _alert_show lets only one alert show at a time.
 */
package com.pelroria.capi.activities.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelroria.capi.Configuration;
import com.pelroria.capi.entity.ResponseLocationItem;
import com.pelroria.capi.location.OnResponseLocationImpl;
import com.pelroria.capi.utils.FileUtil;
import com.pelroria.capi.utils.FileUtils;
import com.pelroria.capi.utils.StringUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelroriaPlugin extends CordovaPlugin implements OnResponseLocationImpl {
	
	public static final int PTYPE_NORMAL = 0;
	public static final int PTYPE_FIRST = 1;
	public static final int PTYPE_LAST = 2;
	private static CallbackContext callBack = null;
	/**
	 * True while an alert dialog is on screen; initialize clears it.
	 */
	public boolean _alert_show = false;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		Log.d("PelroriaPlugin", "init PelroriaPlugin");
		_alert_show = false;
	}
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		// Stays false for any action name not handled below, which Cordova reports to the page as
		// an invalid action.
		boolean flag = false;
		Log.d("PelroriaPlugin", "action " + action);
		if ("show".equals(action)) {
			this.show(args.getString(0), callbackContext);
			flag = true;
		}
		else if ("saveResource".equals(action)) {
			// Arguments are ptype, the source URI and the question id, in that order.
			this.saveResource(args.getInt(0),args.getString(1),args.getString(2), callbackContext);
			flag = true;
		}
		else if ("getResource".equals(action)) {
			this.getResource(args.getInt(0),args.getString(1), callbackContext);
			flag = true;
		}
		else if ("removeResource".equals(action)) {
			this.removeResource(args.getInt(0),args.getString(1),args.getString(2), callbackContext);
			flag = true;
		}
		else if ("getSurveyData".equals(action)) {
			this.getSurveyData(args.getString(0), callbackContext);
			flag = true;
		}
		else if ("submitSurveyData".equals(action)) {
			this.submitSurveyData(args.getJSONObject(0), callbackContext);
			flag = true;
		}
		else if ("endSurvey".equals(action)) {
			this.endSurvey(callbackContext);
			flag = true;
		}	
		else if ("pageLoaded".equals(action)) {
			// Arguments are the current question index, the qid, the total question count, the
			// history JSON text and the audio flag.
			this.pageLoaded(args.getInt(0), args.getString(1), args.getInt(2), args.getString(3),args.getBoolean(4), callbackContext);
			flag = true;
		}
		else if ("startLocation".equals(action)) {
			// execute runs on the JS bridge thread; the dialog and the location client belong on the UI thread
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					startLocation(callbackContext);
				}
			});
			flag = true;
		}
		else if ("alert".equals(action)) {
			// Read here on the bridge thread so the final copy can be used inside the UI runnable.
			final String message = args.getString(0);
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					alert(message, callbackContext);
				}
			});
			flag = true;
		}else if ("search".equals(action)) {
			this.search(args.getString(0), args.getString(1), callbackContext);
			flag = true;
		}else if ("showCalc".equals(action)) {
			this.showCalc( callbackContext);
			flag = true;
		}
		return flag;
	}
	public void show(String message, CallbackContext callbackContext) {
		Log.d("PelroriaPlugin", "message "+message);
		callbackContext.success();
	}
	
	public void alert(String message, final CallbackContext callbackContext) {
		// While a dialog is up, further calls return without calling success or error, so that
		// page callback never fires.
		if(!_alert_show){
			_alert_show = true;
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(cordova.getActivity());
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_alert_show = false;
				}
			});
			// however it closes: the button, the back key or a tap outside
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					_alert_show = false;
				}
			});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// Success is sent as soon as the dialog appears, not when the user closes it.
			callbackContext.success();
		}
	}
	
	public void saveResource(int ptype, String uri, String qid, CallbackContext callbackContext) {
		Log.d("DEV", "saveResource "+uri);
		JSONObject obj = new JSONObject();
		String name = null;
		String filePath =null;
		if (StringUtil.isNotBlank(uri)) {
			if(uri.startsWith("file://"))
				filePath = uri.replace("file://", "");
			else if (uri.startsWith("content://")) {
				Uri fileUri = Uri.parse(uri);
				filePath = GetPathFromUri4kitkat.getPath(cordova.getActivity(), fileUri);
				}
			String[] fileName = StringUtil.splitString(filePath,"/");
			name = fileName[fileName.length-1];
		}
		AnswerActivity activiti =(AnswerActivity)cordova.getActivity();
		// The picture is copied into FILE_IMAGE. If the copy fails, the page gets an error and
		// nothing is recorded in cameraFile.
		if(FileUtils.copyFileTo(filePath, Configuration.FILE_IMAGE))
			Log.d("DEV", "yes");
		else {
			Log.d("DEV", "nocopyfileto");
			callbackContext.error("图片保存失败");
			return;
		}
		// Each entry is {name, qid, "", directory}; removeResource matches on slot 0.
		activiti.audioController.cameraFile.add(new String[]{name,qid,"",Configuration.FILE_IMAGE});
		try {
			obj.put("name", name);
			// The returned uri points at the copy in FILE_IMAGE, not at the source file.
			obj.put("uri", Configuration.FILE_IMAGE+name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(obj);
	}
	
	public void getResource(int ptype, String name, CallbackContext callbackContext) {
		Log.d("PelroriaPlugin", "getResource "+name);
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			// No existence check: this builds the same name/uri pair that saveResource returns.
			obj.put("uri", Configuration.FILE_IMAGE+name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(obj);
	}
	

	public void removeResource(int ptype, String name, String qid, CallbackContext callbackContext) {
		Log.d("PelroriaPlugin", "removeResource "+name);
		// Success is reported before the list entries and the file are removed.
		callbackContext.success();
		AnswerActivity activiti =(AnswerActivity)cordova.getActivity();
		for (int i=0;i<activiti.audioController.cameraFile.size();i++) {
			String picturename = activiti.audioController.cameraFile.get(i)[0];
			if (picturename!=null&&picturename!=null&&name.equals(picturename)) {
				// After a removal, i-- keeps the index on the element that shifted down, so
				// repeated entries with the same name are all removed.
				activiti.audioController.cameraFile.remove(i--);
			}
		}
		FileUtil.deleteFile(Configuration.FILE_IMAGE+name);
	}
	
	
	public void startLocation( final CallbackContext callbackContext) {
		Log.d("PelroriaPlugin", "Start Location");
		AnswerActivity activiti =(AnswerActivity)cordova.getActivity();
		// Each call builds a new client: GPS on, bd09ll coordinates, high accuracy, address lookup
		// and a 5000 ms scan span.
		final LocationClient mLocationClient = new LocationClient(activiti);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setAddrType("all");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only these location type codes count as success; any other code sends the retry
				// message as an error.
				mLocationClient.stop(); // one answer a call: the client stops polling with it
				if(location.getLocType() == 61 || location.getLocType() == 65 
						|| location.getLocType() == 66 || location.getLocType() == 67 
						|| location.getLocType() == 68 || location.getLocType() == 161){
					//定位成功
					endLocation(callbackContext,location.getLatitude()+"", location.getLongitude()+"", location.getAddrStr(), null);
				}else{
					//定位失败，需要重新定位
					endLocation(callbackContext,null, null, null, "定位失败，请重新定位");
				}
			}
		});
	}
	
	public void endLocation( CallbackContext callbackContext,String lat,String lng,String poi, String errorstr) {
		JSONObject obj = new JSONObject();
		try {
			// A null errorstr selects the success shape {lat, lng, poi}; otherwise the page gets
			// {message}.
			if(errorstr == null){
				obj.put("lat", lat);
				obj.put("lng", lng);
				obj.put("poi", poi);
				callbackContext.success(obj);
			}else{
				obj.put("message",errorstr);
				callbackContext.error(obj);
			}
		} catch (JSONException e) {
		}
	}
	
	public void getSurveyData(String qid, CallbackContext callbackContext) {
		try {
			// The qid "__test" returns fixed sample data instead of the activity's survey.
			if("__test".equals(qid)) {
				callbackContext.success(getTestSurveyData());
			} else {
				JSONObject data = new JSONObject();
				AnswerActivity activiti =(AnswerActivity)cordova.getActivity();
				String sampleId = activiti.sampleId;
				// The page is loaded from a relative path, "./<surveyPath>/survey.html".
				data.put("url", "./" + activiti.getSurveyPath() + "/survey.html");
				data.put("data", activiti.getAnswerData());
				data.put("qid", activiti.answeredCurrentID());
				data.put("variables", activiti.sampleProperty);
				
				callbackContext.success(data);
				
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(1);
		}
	}
	
	public JSONObject getTestSurveyData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("url", "./survey/pelroria_test.html");
		// Here "data" holds JSON text as a string, not a nested object.
		data.put("data", "{\"qselect_lang\" : {\"qselect_lang.zh\":\"1\"},\"qselect1\" : {\"qselect1.simple\" : \"1\"}}");
		data.put("qid", "qselect1");
		return data;
	}
	
	public void submitSurveyData(JSONObject data, CallbackContext callbackContext) {
		Log.d("PelroriaPlugin", "submit "+data.toString());
		// The page is answered before the activity saves the submitted JSON text.
		callbackContext.success();
		AnswerActivity activiti =(AnswerActivity)cordova.getActivity();					
		activiti.saveAnswerData(data.toString());
	}
	
	public void endSurvey(CallbackContext callbackContext) {
		final AnswerActivity activiti =(AnswerActivity)cordova.getActivity();
		// The finish dialog must be shown on the UI thread; the callback is answered without
		// waiting for it.
		activiti.runOnUiThread(new Runnable() {
			public void run() {
				activiti.finishQuestionnaireDialog();
			}
		});
		callbackContext.success();
	}
	public void pageLoaded(int currentQuestion, String qid, int totalQuestion, String history, boolean needaudio, CallbackContext callbackContext) {
		Log.d("PelroriaPlugin", "pageLoaded " + currentQuestion + " , " + qid + " , " + totalQuestion + " , audio " + needaudio);
		AnswerActivity activiti =(AnswerActivity)cordova.getActivity();
		// REFRESH_TITLE carries the current index in arg1 and the total in arg2 to the activity's
		// handler.
		Message message=new Message();
		message.what = AnswerActivity.REFRESH_TITLE;
		message.arg1 = currentQuestion;
		message.arg2=totalQuestion;
		activiti.myHandler.sendMessage(message);				
		activiti.currentQuestionId = qid;
		
		if (history!=null&&history.length()>0) {
			// The raw history text is stored before parsing, so a parse failure below still keeps
			// it. The parse only logs each step.
			activiti.answerHistoryData = history;
			JSONArray steps;
			try {
				steps = new JSONArray(history);
				for (int i=0; i<steps.length(); i++) {
					Log.d("PelroriaPlugin", "history " + steps.getJSONObject(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		callbackContext.success();
	}
	
	public void sendEndingEvent() {
		Log.d("DEV", "sending event");
		sendPelroriaEvent("end", "null");
	}
	
	public void sendPageEvent(String paction) {
		Log.d("DEV", "sending event");
		sendPelroriaEvent("nav", paction );
	}
	
	public void sendJumpEvent(String qid) {
		Log.d("DEV", "sending event");
		// 转义后作为JS字符串字面量传入
		sendPelroriaEvent("jump", JSONObject.quote(qid) );
	}
	
	public void sendPelroriaEvent(String method, String params) {
		// params is inserted unquoted as a JavaScript expression. That is why sendJumpEvent quotes
		// qid, for example q3 becomes "q3", and sendEndingEvent passes the literal null.
		String event = String.format("javascript:cordova.fireDocumentEvent('pelroria_event', { 'method': '%s', 'params' : %s });", method, params);
		this.webView.loadUrl(event);
	}

	@Override
	public void setLocationData(ResponseLocationItem locationItem) {
		
	}
	
	public void search(String key , String term, CallbackContext callbackContext){
		try {
			JSONArray result = new JSONArray("[{'value' : '1', 'label' : '示例单位1'},{'value' : '2', 'label' : '示例单位2'},{'value' : '3', 'label' : '示例单位3'},{'value' : '4', 'label' : '示例单位4'},{'value' : '5', 'label' : '示例单位5'},{'value' : '6', 'label' : '示例单位6'},{'value' : '7', 'label' : '示例单位7'},{'value' : '8', 'label' : '示例单位8'},{'value' : '9', 'label' : '示例单位9'},{'value' : '10', 'label' : '示例单位10'}]");
			callbackContext.success(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void showCalc(CallbackContext callbackContext){
		// Only answers success.
		callbackContext.success();
		Log.d("DEV", "showCalc");
		
		
	}
}
