/*
 * Runs one survey response as an Android screen: a Cordova web view loads the shared
 * survey-panel.html page, and native code drives that page by firing JavaScript document events.
 * The bottom toolbar, the back key, the title exit button and the completion and exit-reason
 * dialogs all end the same way. They set isWaitUpload, isBackPreviousActivity, response_status and
 * response_type, then send an "end" event. saveAnswerData later reads those fields when it stores
 * the page's JSON, so they must be set before the event goes out. A save writes the response, then
 * any location fix, audio and photo rows, and then asks the bound submit service to start. When
 * the survey demands it, the screen also records one MP3 file and takes a location fix. It also
 * acts as the Cordova host, passing activity results to plugins and lending out its thread pool.
 */
package com.pelroria.capi.activities.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.ResponseFileDao;
import com.pelroria.capi.dbAction.ResponseLocationDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.entity.AudioController;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.entity.ResponseLocationItem;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.slidingmenu.SlidingMenu;
import com.pelroria.capi.location.Location;
import com.pelroria.capi.location.OnResponseLocationImpl;
import com.pelroria.capi.services.SubmitDataService;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.FileUtil;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.ServiceConnectionUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.AlertDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the survey page in a CordovaWebView and bridges it to native code. Toolbar taps go to the
 * page as pelroria_event calls, and saveAnswerData stores what the page hands back. When
 * is_upload is 1 or 2 the response is read-only.
 */
public class AnswerActivity extends FragmentActivity implements ServiceConnection,CordovaInterface,
		OnResponseLocationImpl,OnClickListener,BackToTargetQuestionImpl {
	private static final String TAG = "AnswerActivity";
	/**
	 * Cached pool returned by getThreadPool for the Cordova interface; it creates threads as tasks
	 * need them.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Receives every activity result except SIGN_PIC; replaced by each plugin-initiated
	 * startActivityForResult and by setActivityResultCallback.
	 */
	CordovaPlugin activityResultCallback;
	boolean activityResultKeepRunning;
	boolean keepRunning;

	/**
	 * Set when the submit service connects and reset to null on disconnect, so SubmitThread has to
	 * check it before use.
	 */
	private SubmitDataService mService;
	/**
	 * Static, so all instances share it; it holds the result of the bind in onCreate, and
	 * onDestroy unbinds only when it is true.
	 */
	public static boolean isBind = false;

	/**
	 * Sent as the params of a "nav" event and placed into the script without quotes, so the page
	 * receives the numbers 0 and 1.
	 */
	public static final String PACTION_NEXT = "0";
	public static final String PACTION_PREV = "1";
	/**
	 * The only message code myHandler handles: arg1 carries the current question number and arg2
	 * the total.
	 */
	public static final int REFRESH_TITLE=1;

	/**
	 * Request code for the signature screen; onActivityResult handles it here and never passes it
	 * to a plugin.
	 */
	public static final int SIGN_PIC = 5;
	public CordovaWebView webView;
	private ImageView exitBtn;

	/**
	 * Updated by myHandler. The toolbar uses them to refuse "previous" on question 1 and, in
	 * view-only mode, "next" on the last question.
	 */
	public int currentQuestion;
	public int totalQuestion;
	/**
	 * Passed to the audio controller when moving forward while recording.
	 */
	public String currentQuestionId;

	public String sampleId = null;
	private SurveyItem surveyItem = null;
	private boolean isWaitUpload = false;
	private boolean isBackPreviousActivity = false;
	/**
	 * Grid positions of the toolbar items. They follow the order of the name and image arrays
	 * below, so reordering an array means changing these values too.
	 */
	private final int TOOLBAR_TOOLBAR_ITEM_PREVIOUS = 0;
	private final int TOOLBAR_ITEM_FORWARD = 2;
	private final int TOOLBAR_ITEM_TEMPORARY_SAVE = 1;
	private final int RECORD_TOOLBAR_ITEM_PREVIOUS = 0;
	private final int RECORD_TOOLBAR_ITEM_FORWARD = 1;
	private final int RECORD_TOOLBAR_ITEM_BACK = 2;
	private int menu_toolbar_image_array[] = { R.drawable.answer_previous, R.drawable.answer_save,
			R.drawable.answer_next };
	private String menu_toolbar_name_array[] = { "上一题", "暂存", "下一题" };
	private int record_menu_toolbar_image_array[] = { R.drawable.answer_previous, R.drawable.answer_next,
			R.drawable.answer_exit };
	private String record_menu_toolbar_name_array[] = { "上一题", "下一题", "返回" };

	private TextView tvTitle;
	private GridView buttonMenuBar;

	/**
	 * The sample's fields as JSON, or null when the sample lookup returns nothing.
	 */
	public String sampleProperty = null;

	public AudioController audioController = null;
	private ResponseItem responseItem;
	private ResponseLocationItem locationItem = null;
	/**
	 * A fresh GUID names the file for each activity instance, and all audio for this response goes
	 * into that single file.
	 */
	private File recordFilePath = new File(Configuration.FILE_AUDIO + GUIDUtil.getGuidStr() + ".mp3");
	private MP3Recorder recorder;
	/**
	 * Becomes true only when the survey forces recording; cleared after the recorder is stopped on
	 * the closing save.
	 */
	private boolean isOpenVoice = false;
	/**
	 * Set from the signature screen's result and stored with the next save.
	 */
	private String signPhotoName;
	/**
	 * The title menu button opens the question list only when this is not blank.
	 */
	public String answerHistoryData = null;
	/**
	 * Start of the current timing span; each save adds the span to response_duration and restarts
	 * it.
	 */
	private long beginTime;
	/**
	 * Set to defaults in onCreate; the exit and completion dialogs overwrite them before sending
	 * the ending event, so saveAnswerData stores the chosen outcome.
	 */
	private String response_status;
	private String response_type;
	/**
	 * Exit-reason code picked in the refuse dialog; stays null until a radio button is checked.
	 */
	private String contact_status;
	private String contactResponseRemark;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_activity);
		// Binding starts before the page loads, so the service may already be connected by the
		// time the first save runs SubmitThread.
		bindService();
		webView = (CordovaWebView) findViewById(R.id.webView);
		// Caching is switched off and cleared, so the page and its assets are loaded from the
		// files each time rather than from the web cache.
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.clearCache(true);
		webView.destroyDrawingCache();
		Config.init(this);
		// Hardware layer from KitKat onward, software layer on older releases.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else{
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		exitBtn = (ImageView) findViewById(R.id.btn_title_left);
		exitBtn.setImageResource(R.drawable.icon_question_exit);
		exitBtn.setVisibility(View.VISIBLE);

		ImageView rightImage=(ImageView) findViewById(R.id.btn_title_right);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.option_menu);
		rightImage.setOnClickListener(this);

		initSlidingMenu();


		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("答卷");
		// surveyData is read without a null check below. When no responseItem extra is passed, a
		// fresh item is built from the survey and sample.
		surveyItem = (SurveyItem) getIntent().getSerializableExtra("surveyData");
		sampleId = getIntent().getStringExtra("sampleId");
		responseItem = (ResponseItem) getIntent().getSerializableExtra("responseItem");
		HashMap<String, Object> sampleHashMap = SampleDao.getInstance(this).getSampleDataBySampleId(surveyItem.surveyId,
				sampleId);
		if (sampleHashMap != null)
			sampleProperty = StringUtil.hashMapToJson(sampleHashMap);

		// A location fix is requested only when the survey forces it and the response has no id
		// yet. Results come back through setLocationData.
		if (StringUtil.String2Int(surveyItem.forced_location, 0) == 1) {
			if (responseItem == null || StringUtil.isBlank(responseItem.response_id)) {
				Location location = new Location();
				location.onStart(this);
				location.setOnLocationImpl(this);
			}
		}
		if (responseItem == null) {
			responseItem = new ResponseItem();
			responseItem.start_time = DateUtil.getCurrentFullString();
			responseItem.questonnaire_id = surveyItem.questionnaireId;
			responseItem.sample_id = sampleId;
			responseItem.survey_id = surveyItem.surveyId;
			responseItem.create_time = DateUtil.getCurrentFullString();

		}
		response_status = "rsuccess";
		response_type = "valid";
		beginTime = System.currentTimeMillis();

		recorder = new MP3Recorder(recordFilePath);

		audioController = new AudioController();
		// The audio directory is prepared first; an IOException there is only logged, and
		// startVoice is skipped.
		if (StringUtil.String2Int(surveyItem.forced_record, 0) == 1) {
			isOpenVoice = true;
			try {
				FileUtil.makePhotoDocument(Configuration.FILE_AUDIO);
				audioController.startVoice(this, isOpenVoice, recorder, surveyItem, responseItem.is_upload);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// For example, surveyId 42 loads survey-panel.html?surveyId=42 from the shared files
		// directory.
		String filePath = Configuration.FILE_SHARED + "survey-panel.html?surveyId=" + surveyItem.surveyId;

		webView.loadUrl("file:" + filePath);

		// is_upload 1 or 2 selects the view-only toolbar; any other value, including 3 from a
		// temporary save, stays editable.
		if (responseItem.is_upload == 1 || responseItem.is_upload == 2) {
			setBottomGridMenu(true);
		} else {
			setBottomGridMenu(false);
		}

		exitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A view-only response closes at once; an editable one goes through the
				// exit-reason dialogs, so the response is saved before the screen closes.
				if (responseItem.is_upload == 1 || responseItem.is_upload == 2) {
					finish();
				} else {
					showSampleDialog();
				}
			}
		});
	}

	/**
	 * Opens from the right with touch sliding disabled, so only the title menu button toggles it.
	 */
	private void initSlidingMenu() {
		 slidingMenu = new SlidingMenu(this);
		 slidingMenu.setMode(SlidingMenu.RIGHT);
		 slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		 slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		 slidingMenu.setShadowDrawable(R.drawable.shadow);
		 slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		 slidingMenu.setFadeDegree(0.35f);
		 slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		 slidingMenu.setMenu(R.layout.sliding_menu_menu);
	}

	private SlidingMenu slidingMenu;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same split as the exit button. An editable response is never closed here directly;
			// it closes only after saveAnswerData runs with isBackPreviousActivity set.
			if (responseItem.is_upload == 1 || responseItem.is_upload == 2) {
				finish();
			} else {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("当前问卷未完成，返回将会暂存当前数据，是否返回？")
						.setPositiveButton("暂存返回", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A temporary save (is_upload 3) that also closes the screen once
								// the save succeeds.
								isWaitUpload = true;
								isBackPreviousActivity = true;
								sendEndingEvent();
							}
						}).setNegativeButton("继续答题", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * Does nothing for view-only responses. Otherwise the input must be JSON with
	 * responseJsonData, questionJsonData, answeredCurrent, answeredQuestions and status keys; each
	 * is read as a string, and a missing key stops the remaining reads in that block.
	 */
	public void saveAnswerData(String responseJosnData) {
		if (responseItem.is_upload == 1 || responseItem.is_upload == 2) {
			
		}else {
			responseItem.questonnaire_id = surveyItem.questionnaireId;
			responseItem.responseData = responseJosnData;
			JSONObject responseJson = null;
			try {
				responseJson = new JSONObject(responseJosnData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				responseItem.responseJsonData = responseJson.getString("responseJsonData");
				responseItem.questionJsonData = responseJson.getString("questionJsonData");
				responseItem.answeredCurrent = responseJson.getString("answeredCurrent");
				responseItem.answeredQuestions = responseJson.getString("answeredQuestions");
				// The page's status only replaces the default "rsuccess"; a status set by the exit
				// dialog is kept.
				if (response_status.equals("rsuccess"))
					response_status = responseJson.getString("status");


			} catch (JSONException e) {
				e.printStackTrace();
			}
			responseItem.response_status = response_status;
			responseItem.response_type = response_type;
			responseItem.remark = contactResponseRemark;

			responseItem.end_time = DateUtil.getCurrentFullString();
			// Only 1 and 2 count as read-only elsewhere, so a response saved with 3 can be
			// reopened and edited.
			if (isWaitUpload)
				responseItem.is_upload = 3;
			else
				responseItem.is_upload = 1;

			// Adds the time since onCreate or the last save to the stored total. For example, 60000 ms
			// from earlier sessions plus 45000 ms now gives 105000.
			long endTime = System.currentTimeMillis();
			endTime = endTime - beginTime;
			responseItem.response_duration = responseItem.response_duration + endTime;
			beginTime = System.currentTimeMillis();
			responseItem.signPhotoName = signPhotoName;
			// The location, audio and file rows below use responseItem.response_id, so they have
			// to run after this call.
			boolean isSuccess = ResponseDao.getInstance(this).insertOrUpdateResponseData(responseItem);

			// Only set when a location fix arrived. It copies response_id after the response row
			// has been written, and only then.
			if (locationItem != null && isSuccess) {
				locationItem.response_id = responseItem.response_id;
				locationItem.survey_id = responseItem.survey_id;
				isSuccess = ResponseLocationDao.getInstance(this).insertLocationData(locationItem);
			}

			try {
				// The recorder stops only when the screen closes after this save; a temporary save
				// goes on recording. isOpenVoice is cleared afterwards, so a later save does not stop
				// the recorder a second time.
				if (isOpenVoice && isBackPreviousActivity) {
					audioController.stopVoice(isOpenVoice, responseItem.response_id, recorder,
							recordFilePath.getName());
					isOpenVoice = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Its result does not affect isSuccess or whether the screen closes.
			saveQuestionFile(responseItem.survey_id, responseItem.response_id);

			// Runs on every save, temporary or final.
			new SubmitThread().start();
			// isSuccess is the response insert's result, and the location insert's after it.
			if (isBackPreviousActivity && isSuccess) {
				finish();
			}
		}
	}

	/**
	 * Calls startThread on the bound service off the UI thread; it does nothing if the service is
	 * not connected yet.
	 */
	public class SubmitThread extends Thread {
		@Override
		public void run() {
			if (mService != null)
				mService.startThread();
		};
	};

	public String getAnswerData() {
		return responseItem.responseJsonData;
	}

	/**
	 * Returns null for view-only responses; otherwise returns the answeredCurrent value stored at
	 * the last save.
	 */
	public String answeredCurrentID() {
		String answerId = null;
		if (responseItem.is_upload == 1 || responseItem.is_upload == 2) {

		} else {
			answerId = responseItem.answeredCurrent;
		}
		return answerId;
	}

	/**
	 * For example, surveyId 42 with questionnaire_version 3 gives "42-v3".
	 */
	public String getSurveyPath() {
		return surveyItem.surveyId + "-v" + surveyItem.questionnaire_version;
	}

	public void sendEndingEvent() {
		Log.d(TAG, "sending event");
		sendPelroriaEvent("end", null);
	}

	public void sendPageEvent(String paction) {
		Log.d("DEV", "sending event");
		sendPelroriaEvent("nav", paction);
	}

	/**
	 * method goes inside single quotes, but params is inserted raw, so it must already be valid
	 * JavaScript: "jump" passes a double-quoted id, "nav" a bare number, and "end" passes null.
	 * For example, ("nav", "1") produces { 'method': 'nav', 'params' : 1 }.
	 */
	public void sendPelroriaEvent(String method, String params) {
		String event = String.format(
				"javascript:cordova.fireDocumentEvent('pelroria_event', { 'method': '%s', 'params' : %s });", method,
				(params == null ? "null" : params));
		webView.loadUrl(event);
	}

	@Override public void onClick(View v){
		int id = v.getId();
		switch(id){
		case R.id.btn_title_right:
			// Each tap builds a new list fragment from answerHistoryData, registers this activity
			// for its jump callbacks (handled in onItemClick), and toggles the menu.
			if(StringUtil.isNotBlank(answerHistoryData)){
				Fragment titleFragment = new QuestionTtitleListFragment();
				Bundle nBundle = new Bundle();
				nBundle.putString("history", answerHistoryData);
				titleFragment.setArguments(nBundle);
				getSupportFragmentManager().beginTransaction().remove(titleFragment);
				getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, titleFragment).commit();
				((QuestionTtitleListFragment)titleFragment).setBackToTargetImpl(this);
				if(slidingMenu.isMenuShowing()){
					slidingMenu.showContent();
				}else{
					slidingMenu.showMenu();
				}
			}else{
				Toast.makeText(this, "无历史数据", Toast.LENGTH_SHORT).show();;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Both modes use three columns, and clicks are routed by grid position, so the position
	 * constants must match the array order.
	 */
	private void setBottomGridMenu(boolean isViewHistoryData) {
		buttonMenuBar = (GridView) findViewById(R.id.gridview_toolbar);
		final SimpleAdapter simpleAdapter;
		if (!isViewHistoryData) {
			simpleAdapter = getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array);
			buttonMenuBar.setNumColumns(3);
		} else {
			simpleAdapter = getMenuAdapter(record_menu_toolbar_name_array, record_menu_toolbar_image_array);
			buttonMenuBar.setNumColumns(3);
		}
		buttonMenuBar.setBackgroundResource(R.drawable.bottom_bg);
		buttonMenuBar.setGravity(Gravity.CENTER);
		buttonMenuBar.setAdapter(simpleAdapter);
		buttonMenuBar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isViewHistoryData) {
					switch (position) {
					case RECORD_TOOLBAR_ITEM_PREVIOUS:
						// Previous is refused on question 1.
						if (currentQuestion == 1) {
							Toast.makeText(AnswerActivity.this, "已经是第一题，请点击下一题继续完成问卷", Toast.LENGTH_SHORT).show();
						} else {
							sendPageEvent(PACTION_PREV);
						}
						break;
					case RECORD_TOOLBAR_ITEM_FORWARD:
						if (currentQuestion == totalQuestion) {
							Toast.makeText(AnswerActivity.this, "已经是最后一题！", Toast.LENGTH_SHORT).show();
						} else {
							sendPageEvent(PACTION_NEXT);
						}
						break;
					// Closes without saving; a view-only response has nothing to store.
					case RECORD_TOOLBAR_ITEM_BACK:
						finish();
						break;
					}
				} else {
					switch (position) {
					case TOOLBAR_TOOLBAR_ITEM_PREVIOUS:
						if (currentQuestion == 1) {
							Toast.makeText(AnswerActivity.this, "已经是第一题，请点击下一题继续完成问卷", Toast.LENGTH_SHORT).show();
						} else {
							sendPageEvent(PACTION_PREV);
						}
						break;
					// Sets isWaitUpload without isBackPreviousActivity, so the save stores
					// is_upload 3 and the screen stays open. The toast appears right away, before
					// the page's data has been saved.
					case TOOLBAR_ITEM_TEMPORARY_SAVE:
						isWaitUpload = true;
						sendEndingEvent();
						Toast.makeText(AnswerActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						break;
					case TOOLBAR_ITEM_FORWARD:
						// Runs before navigation, while currentQuestionId still names the
						// question being left. On the last question the page checks its answer
						// rule, then calls endSurvey, which opens the completion dialog.
						if (isOpenVoice && currentQuestion != totalQuestion) {
							audioController.setNextVoiceParameter(recorder, isOpenVoice, currentQuestionId,
									recordFilePath.getName());
						}

						sendPageEvent(PACTION_NEXT);
						break;
					}

				}
			}

		});
	}

	/**
	 * Builds one grid row per name, reading the image at the same index, so the image array must
	 * be at least as long as the name array.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray, int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data, R.layout.grid_menu_item,
				new String[] { "itemImage", "itemText" }, new int[] { R.id.item_image, R.id.item_text });
		return simperAdapter;
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	/**
	 * Remembers the plugin so its result can be routed back; keepRunning is saved and then cleared
	 * only when a plugin started the activity.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;
		if (command != null) {
			this.keepRunning = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// With extras present, the photo name is stored and added to the camera file list as four
		// copies. A final, closing save then follows (is_upload 1). Without extras nothing happens
		// and the screen stays open.
		case SIGN_PIC:
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				
				if (bundle != null) {
					signPhotoName = bundle.getString("photo_name");
					audioController.cameraFile.add(new String[] { signPhotoName, signPhotoName, signPhotoName,
							signPhotoName, });
					isWaitUpload = false;
					isBackPreviousActivity=true;
					sendEndingEvent();
				}
			}

			break;
		default:
			// Every other request code goes to the last plugin that started an activity, if there
			// is one.
			CordovaPlugin callback = this.activityResultCallback;
			if(callback != null){
				callback.onActivityResult(requestCode, resultCode, intent);
			}
			break;
		}
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.handleDestroy();
		}
		
		if (recorder != null) {
			if (recorder.isRecording()) {
				recorder.stop();
			}
			recorder = null;
		}
		if (isBind) {
			ServiceConnectionUtil.unbindService(this, this);
		}
	}


	/**
	 * The listener opens the exit-reason dialog; the other button leaves the survey as it is.
	 */
	private void showSampleDialog() {
		AlertDialogUtil.confirm(this, "当前问卷未完成，是否退出?", "继续答题", "退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogs, int which) {
				refuseVisitDialog();
			}
		});
	}

	/**
	 * The remark field stays disabled until a reason is checked, and each new choice clears it.
	 * Cancel closes the dialog without saving anything.
	 */
	private void refuseVisitDialog() {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.sample_refuse_dialog);
		dialog.show();
		final EditText content = (EditText) dialog.findViewById(R.id.content);
		content.setEnabled(false);
		final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				content.setEnabled(true);
				switch (checkedId) {
				// Reason codes: stop and exit 3, not at home 8, visit booked 4, contact refused 5,
				// sample exception 6.
				case R.id.stop_exit_questionnaire:
					content.setText("");
					contact_status = "3";
					break;
				case R.id.not_home_rb:
					content.setText("");
					contact_status = "8";
					break;
				case R.id.booking_visit_rb:
					content.setText("");
					contact_status = "4";
					break;
				case R.id.contacts_refuse_visit_rb:
					content.setText("");
					contact_status = "5";
					break;
				case R.id.sample_exception_rb:
					content.setText("");
					contact_status = "6";
					break;
				default:
					break;
				}
			}
		});
		Button ok_btn = (Button) dialog.findViewById(R.id.dialog_button_ok);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reason is required, and code 6 also needs a remark, which becomes the response
				// remark with status "middlerefuse" and type "invalid". Every other code gives
				// "callback" and "valid". The refusal row is written before the ending event.
				// Codes 5 and 6 save as final (is_upload 1), the rest as temporary (3); all of
				// them close the screen after a successful save.
				if (StringUtil.isNotBlank(contact_status)) {
					String contactRemark = "" + content.getText().toString();
					if (StringUtil.isBlank(contact_status)) {
						AlertDialogUtil.showDialog(AnswerActivity.this, "请选择退出原因！");
					} else if (StringUtil.isBlank(contactRemark) && contact_status.equals("6")) {
						Toast.makeText(AnswerActivity.this, "请填写样本异常原因！", Toast.LENGTH_SHORT).show();
					} else {
						if (contact_status.equals("6")) {
							response_status = "middlerefuse";
							response_type = "invalid";
							contactResponseRemark = contactRemark;
						} else {
							response_status = "callback";
							response_type = "valid";
						}
						SampleDao.getInstance(AnswerActivity.this).insertRefuseVisitData(surveyItem.surveyId, sampleId,
								contact_status, contactRemark);
						isBackPreviousActivity = true;
						if (contact_status.equals("5") || contact_status.equals("6")) {
							isWaitUpload = false;
							sendEndingEvent();
						}else{
							isWaitUpload=true;
							sendEndingEvent();
						}
					}
				} else {
					AlertDialogUtil.showDialog(AnswerActivity.this, "请先选择原因,然后再点击确定!");
				}
			}
		});
		Button cancel_btn = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Both branches reset the status to "rsuccess", so the status sent by the page is used in
	 * saveAnswerData. With signature_pic "1", confirming opens the signature screen and the save
	 * happens in onActivityResult; otherwise confirming triggers the final save at once.
	 */
	public void finishQuestionnaireDialog() {
		String message = "您已经完成问卷内容，感谢您的参与！是否确认保存本次访问的全部内容，如果确认保存，该问卷将只能查看，不能修改、删除！";
		if(StringUtil.isNotBlank(surveyItem.signature_pic) && surveyItem.signature_pic.equals("1")){
			message = "您已经完成问卷内容，感谢您的参与！请给被访者签名确认，如果确认保存，该问卷将只能查看，不能修改";
			response_status = "rsuccess";
			response_type = "valid";
			AlertDialogUtil.confirm(this, null, message, "返回", "确认", null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(new Intent(AnswerActivity.this, SignSampleActivity.class), SIGN_PIC);
				}
			});
		}else{
			response_status = "rsuccess";
			response_type = "valid";
			AlertDialogUtil.confirm(this, null, message, "返回", "确认", null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isWaitUpload = false;
					isBackPreviousActivity = true;
					sendEndingEvent();
				}
			});
		}
	}

	@Override
	public void setLocationData(ResponseLocationItem locationItem) {
		// Null fixes are ignored, and a later fix replaces an earlier one until the save uses it.
		if (locationItem != null) {
			this.locationItem = locationItem;
		}
	}

	/**
	 * The inserts run in order, and once one fails the rest are skipped. The lists are emptied so
	 * the next save does not insert the same files again.
	 */
	private boolean saveQuestionFile(String survey_id, String response_id) {
		boolean isSuccess = ResponseFileDao.getInstance(this).insertAudioFileData(survey_id, response_id,
				audioController.voiceFile);
		if (isSuccess)
			isSuccess = ResponseFileDao.getInstance(this).insertAudioFileQuestionData(response_id,
					audioController.voiceFileTime);
		if (isSuccess)
			isSuccess = ResponseFileDao.getInstance(this).insertImageVedioFileQuestionData(response_id, survey_id,
					audioController.cameraFile);
		audioController.voiceFile.clear();
		audioController.voiceFileTime.clear();
		audioController.cameraFile.clear();
		return isSuccess;
	}
	private void bindService() {
		// Records whether the bind succeeded, which onDestroy checks before unbinding.
		isBind = ServiceConnectionUtil.bindService(this, this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to SubmitDataService.MyBinder, so the service has to return that
		// type.
		mService = ((SubmitDataService.MyBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	

	@Override
	public void onItemClick(int position, List<HashMap<String, String>> questionList) {
		// Closes the menu, then jumps to the chosen question; for example, qid Q5 is sent as
		// params "Q5" in double quotes.
		slidingMenu.showContent();
		HashMap<String , String> questionData = questionList.get(position);
		sendPelroriaEvent("jump", "\"" + questionData.get("qid")+"\"");
	}
	/**
	 * For example, arg1 3 and arg2 20 sets the question counters to 3 and 20 and shows 第3题/共20题 in
	 * the title.
	 */
	public Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_TITLE:
				currentQuestion = msg.arg1;
				totalQuestion = msg.arg2;
				tvTitle.setText("第"+msg.arg1 + "题/共"+msg.arg2+"题");
				break;
			}
			super.handleMessage(msg);
		};
	};
}
