/*
 * Robolectric tests of the interview answer screen and its helpers. Robolectric runs no
 * JavaScript, so the test plays the page's part: page calls the Cordova plugin's actions on a
 * separate thread, and event reads the javascript: URLs the activity loads into its WebView. setUp
 * downloads the surveys from the stub server and routes binding of the upload service to one built
 * SubmitDataService, whose upload thread awaitUpload joins. Results are checked through database
 * rows read with DBOperation and through the requests the server received. Other tests cover the
 * signature pad, the forced location and recording, the number pad and the video timers.
 */
package com.pelroria.capi.activities.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.TestEnv;
import com.pelroria.capi.activities.survey.SurveyDetailActivity;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.SurveyDao;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.entity.ResponseLocationItem;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.component.InputNumber;
import com.pelroria.capi.framework.component.MediaPlayers;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.services.SubmitDataService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The interview: the answer screen with the page played by the test (Robolectric runs no JavaScript), the signature pad. */
@RunWith(RobolectricTestRunner.class)
public class InterviewJobsTest {
	/** what the page sends in submitSurveyData */
	private static final String ANSWERS = "[{responseJsonData: '{\"q1\":\"1\"}', questionJsonData: '[{\"qid\":\"q1\"}]',"
			+ " answeredCurrent: 'q2', answeredQuestions: 'q1', status: 'rsuccess'}]";
	/**
	 * Toolbar grid positions for the editable answer screen; an uploaded response gets a different
	 * toolbar, and its test uses the positions directly.
	 */
	private static final int PREVIOUS = 0, SAVE = 1, NEXT = 2;
	/**
	 * The one service instance every bind receives, kept so awaitUpload can reach its upload
	 * thread.
	 */
	private SubmitDataService uploads;

	@Before
	public void setUp() {
		TestEnv.startServer();
		TestEnv.signIn();
		// Setup fails unless the survey download returns null. The map is copied into a mutable
		// HashMap rather than passed as the Map.of result.
		assertNull(SurveyDao.getInstance(TestEnv.app()).downLoadSurveyData(new HashMap<>(Map.of("interviewerId", "1")),
				new ArrayList<SurveyItem>()));
		// Robolectric binds no real service: the answer screen gets the upload service's own binder
		uploads = Robolectric.buildService(SubmitDataService.class).get();
		// Any bindService call for this component now connects to the binder of the service built
		// above.
		shadowOf(TestEnv.app()).setComponentNameAndServiceForBindService(new ComponentName(TestEnv.app(), SubmitDataService.class),
				uploads.onBind(null));
	}

	@After
	public void tearDown() throws InterruptedException {
		awaitUpload(); // before the database closes
		TestEnv.tearDown();
	}

	/** waits for the upload that the last save started */
	private void awaitUpload() throws InterruptedException {
		TestEnv.settle();
		// The private upload thread is read by reflection; it is null when no save has started an
		// upload.
		Thread upload = ReflectionHelpers.getField(uploads, "submitThread");
		// join has no timeout, so a stuck upload hangs the test rather than letting it pass.
		if (upload != null) upload.join();
	}

	private static SurveyItem survey(String id) {
		// A linear search of every survey by id; an id that is missing fails at once with that id
		// as the message.
		for (SurveyItem item : SurveyDao.getInstance(TestEnv.app()).getSurveyDataList("ALL"))
			if (item.surveyId.equals(id)) return item;
		throw new AssertionError(id);
	}

	/** the answer screen as SurveyDetailActivity opens it for a sample (with its saved response, if any) */
	private static AnswerActivity open(String surveyId, String sampleId) {
		Intent intent = new Intent(TestEnv.app(), AnswerActivity.class);
		intent.putExtra("sampleId", sampleId);
		intent.putExtra("surveyData", survey(surveyId));
		// The saved responses are looked up by sample id; a sample with none gets a null extra.
		intent.putExtra("responseItem", (ResponseItem) ResponseDao.getInstance(TestEnv.app()).getSurveyAllResponse(surveyId).get(sampleId));
		return start(intent);
	}

	private static AnswerActivity start(Intent intent) {
		AnswerActivity activity = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** the page's cordova.exec: the action runs on another thread, as on Cordova's JS bridge; returns the results it sent */
	private static List<PluginResult> page(AnswerActivity activity, String action, String args) throws Exception {
		PelroriaPlugin plugin = plugin(activity);
		List<PluginResult> results = new ArrayList<>();
		// Every call uses callback id "1"; results are only collected, so the order and count of
		// replies can be checked.
		CallbackContext callback = new CallbackContext("1", activity.webView) {
			@Override
			public void sendPluginResult(PluginResult result) {
				results.add(result);
			}
		};
		JSONArray json = new JSONArray(args);
		// A lambda can capture only effectively final locals, so one-element arrays carry the
		// outcome out of the bridge thread; join makes their values visible here.
		Exception[] thrown = new Exception[1];
		boolean[] known = new boolean[1];
		Thread bridge = new Thread(() -> {
			try {
				known[0] = plugin.execute(action, json, callback);
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		bridge.start();
		// The action runs off the main thread, so anything it posts to the UI thread waits in the
		// queue until idle below.
		bridge.join();
		if (thrown[0] != null) throw thrown[0];
		// Fails with the action's name when execute returns false, meaning the action was not
		// handled.
		assertTrue(action, known[0]);
		// Runs the UI work the action posted, so dialogs and events exist before the caller checks
		// them.
		idle();
		return results;
	}

	private static PelroriaPlugin plugin(AnswerActivity activity) {
		return (PelroriaPlugin) activity.webView.pluginManager.getPlugin("PelroriaPlugin");
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static JSONObject answer(List<PluginResult> results) throws JSONException {
		// Requires at least one result and that the first is OK; its message is parsed as a JSON
		// object.
		assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
		return new JSONObject(results.get(0).getMessage());
	}

	/** the last event the activity fired into the page */
	private static String event(AnswerActivity activity) {
		// The activity fires events by loading javascript: URLs into its WebView, so the last URL
		// loaded is the last event.
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	/** the page answers the 'end' event with its answers */
	private static void end(AnswerActivity activity) throws Exception {
		// The last event must be the 'end' request, so callers first do something that ends the
		// page (save, confirm or leave).
		assertEquals("javascript:cordova.fireDocumentEvent('pelroria_event', { 'method': 'end', 'params' : null });", event(activity));
		page(activity, "submitSurveyData", ANSWERS);
	}

	/** the page shows question n of total */
	private static void show(AnswerActivity activity, int n, int total, String history) throws Exception {
		// For example show(a, 2, 2, h) sends [2, 'q2', 2, "<h quoted>", false]; JSONObject.quote
		// escapes the history into one JSON string.
		page(activity, "pageLoaded", "[" + n + ", 'q" + n + "', " + total + ", " + JSONObject.quote(history) + ", false]");
	}

	private static void tool(AnswerActivity activity, int position) {
		((GridView) activity.findViewById(R.id.gridview_toolbar)).performItemClick(null, position, position);
		idle();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private static HashMap<String, Object> row(String sql, String... args) {
		List<HashMap<String, Object>> rows = DBOperation.getInstance(TestEnv.app()).selectRow(sql, args);
		// Fails, naming the SQL, unless exactly one row matches.
		assertEquals(sql, 1, rows.size());
		return rows.get(0);
	}

	private static int count(String sql, String... args) {
		return DBOperation.getInstance(TestEnv.app()).selectRow(sql, args).size();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void finishingFromTheLastQuestionSavesTheResponseAsFinalAndUploadsIt() throws Exception {
		// Opens the survey's sample list as a user would, so the answer screen gets the intent
		// SurveyDetailActivity builds.
		Activity detail = Robolectric.buildActivity(SurveyDetailActivity.class,
				new Intent(TestEnv.app(), SurveyDetailActivity.class).putExtra("surveyData", survey("102"))).setup().get();
		TestEnv.settle();
		ListView samples = (ListView) detail.findViewById(R.id.sample_list);
		samples.performItemClick(null, 0, 0);
		AnswerActivity answer = start(shadowOf(detail).getNextStartedActivity());
		String sampleId = answer.sampleId;
		// The first load is the survey panel page for this survey.
		assertTrue(event(answer).endsWith("/pelroria/www/survey-panel.html?surveyId=102"));
		JSONObject survey = answer(page(answer, "getSurveyData", "['']"));
		assertEquals("./102-v1/survey.html", survey.getString("url"));
		// A new response sends neither saved data nor a question to resume at.
		assertFalse(survey.has("data") || survey.has("qid"));
		assertEquals(sampleId, new JSONObject(survey.getString("variables")).getString("id"));

		// Showing question 1 of 2 sets the title to "第1题/共2题".
		show(answer, 1, 2, "");
		assertEquals("第1题/共2题", title(answer));
		// Previous on the first question only toasts; Next fires nav 0 and, on question 2,
		// Previous fires nav 1.
		tool(answer, PREVIOUS);
		assertEquals("已经是第一题，请点击下一题继续完成问卷", ShadowToast.getTextOfLatestToast());
		tool(answer, NEXT);
		assertTrue(event(answer).contains("'method': 'nav', 'params' : 0 "));
		show(answer, 2, 2, "[{\"qid\":\"q1\",\"title\":\"T1\"}]");
		tool(answer, PREVIOUS);
		assertTrue(event(answer).contains("'method': 'nav', 'params' : 1 "));
		// on the last question the page checks its answer rule first, then ends the survey
		tool(answer, NEXT);
		// Next on the last question still fires nav 0, and no dialog appears until the page calls
		// endSurvey.
		assertTrue(event(answer).contains("'method': 'nav', 'params' : 0 "));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(PluginResult.Status.OK.ordinal(), page(answer, "endSurvey", "[]").get(0).getStatus());
		click(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_btn);
		end(answer);
		awaitUpload();
		assertTrue(answer.isFinishing());
		HashMap<String, Object> saved = row("select * from ws_response where sample_id = ?", sampleId);
		assertEquals("rsuccess", saved.get("response_status"));
		assertEquals("valid", saved.get("response_type"));
		assertEquals("{\"q1\":\"1\"}", saved.get("response_json_data"));
		assertEquals("q2", saved.get("answered_current"));
		// the save started the upload: the server has the response, which is marked as sent (1 → 2)
		assertEquals(saved.get("response_id"), TestEnv.server.received("submitResponse").get(0).get("responseId"));
		// Prefixing "" compares the value as text, whatever type the row map holds.
		assertEquals("2", "" + row("select is_upload from ws_response where sample_id = ?", sampleId).get("is_upload"));
	}

	@Test
	public void temporarySaveAndBackKeepTheResponseTemporaryAndItResumes() throws Exception {
		AnswerActivity answer = open("102", "2001");
		show(answer, 1, 2, "[]");
		// A temporary save toasts at once, then asks the page for its answers through the 'end'
		// event.
		tool(answer, SAVE);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		end(answer);
		assertFalse(answer.isFinishing());
		HashMap<String, Object> saved = row("select * from ws_response where sample_id = ?", "2001");
		// is_upload "3" marks a temporary response; it is not sent and the screen stays open.
		assertEquals("3", "" + saved.get("is_upload"));
		assertTrue(TestEnv.server.received("submitResponse").isEmpty());

		// Quotes in the sample's address test the escaping of the variables sent to the page.
		ContentValues quoted = new ContentValues();
		quoted.put("address", "东园小区\"5\"栋");
		DBOperation.getInstance(TestEnv.app()).update("ws_sample", quoted, "id = ?", new String[] {"2001"});
		AnswerActivity again = open("102", "2001");
		JSONObject survey = answer(page(again, "getSurveyData", "['']"));
		assertEquals("{\"q1\":\"1\"}", survey.getString("data"));
		// the sample's fields reach the page as JSON, quotes included
		assertEquals("东园小区\"5\"栋", new JSONObject(survey.getString("variables")).getString("address"));
		assertEquals("q2", survey.getString("qid"));
		// The back key asks whether to temporarily save before leaving.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("暂存返回", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		end(again);
		assertTrue(again.isFinishing());
		HashMap<String, Object> resaved = row("select * from ws_response where sample_id = ?", "2001");
		// Leaving updates the same response row instead of adding one, and it stays temporary.
		assertEquals(saved.get("response_id"), resaved.get("response_id"));
		assertEquals("3", "" + resaved.get("is_upload"));
	}

	/** the exit button, 退出, then the reason dialog */
	private static Dialog exit(AnswerActivity answer) {
		// The left title button first asks to confirm, and confirming opens the reason dialog.
		answer.findViewById(R.id.btn_title_left).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_btn);
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void exitAsksForAReasonRecordsItAndSavesByReason() throws Exception {
		AnswerActivity answer = open("102", "2001");
		Dialog reasons = exit(answer);
		// OK with no reason chosen shows a message dialog and saves nothing.
		click(reasons, R.id.dialog_button_ok);
		assertEquals("请先选择原因,然后再点击确定!", message(ShadowDialog.getLatestDialog()));
		// The sample-exception reason also needs text, so the dialog stays and still no response
		// row exists.
		click(reasons, R.id.sample_exception_rb);
		click(reasons, R.id.dialog_button_ok);
		assertEquals("请填写样本异常原因！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("select * from ws_response"));
		((EditText) reasons.findViewById(R.id.content)).setText("地址不存在");
		click(reasons, R.id.dialog_button_ok);
		end(answer);
		awaitUpload();
		assertTrue(answer.isFinishing());
		HashMap<String, Object> saved = row("select * from ws_response where sample_id = ?", "2001");
		assertEquals("middlerefuse", saved.get("response_status"));
		assertEquals("invalid", saved.get("response_type"));
		assertEquals("地址不存在", saved.get("remark"));
		assertEquals("middlerefuse", TestEnv.server.received("submitResponse").get(0).get("responseStatus"));
		HashMap<String, Object> contact = row("select * from ws_sample_contact where sample_id = ?", "2001");
		assertEquals("6", contact.get("contact_status"));
		assertEquals("地址不存在", contact.get("contact_remark"));

		// each listed reason is recorded as itself; 拒访 makes the response final (sent or waiting), the others keep it temporary
		String[][] cases = {{"stop_exit_questionnaire", "3"}, {"not_home_rb", "8"}, {"booking_visit_rb", "4"}, {"contacts_refuse_visit_rb", "5"}};
		// Each row holds a reason's view id name and the contact status it records; all use sample
		// 2002, so the same response row is rewritten each time.
		for (String[] c : cases) {
			AnswerActivity next = open("102", "2002");
			reasons = exit(next);
			// The reason's view id is looked up by its name.
			click(reasons, answer.getResources().getIdentifier(c[0], "id", answer.getPackageName()));
			click(reasons, R.id.dialog_button_ok);
			end(next);
			assertTrue(next.isFinishing());
			// Ordering by rowid and keeping the last row picks the contact record this round
			// added.
			assertEquals(c[1], row("select * from ws_sample_contact where sample_id = ? order by rowid desc limit 1", "2002").get("contact_status"));
			HashMap<String, Object> response = row("select * from ws_response where sample_id = ?", "2002");
			// The reason's id name is the failure message; only status "5" leaves the response
			// with an is_upload other than 3.
			assertEquals(c[0], c[1].equals("5"), !"3".equals("" + response.get("is_upload")));
			assertEquals("callback", response.get("response_status"));
		}
	}

	@Test
	public void questionListJumpsBackToAnAnsweredQuestion() throws Exception {
		AnswerActivity answer = open("102", "2001");
		// With an empty history, the question list button only toasts.
		show(answer, 1, 2, ""); // the first question has no history
		answer.findViewById(R.id.btn_title_right).performClick();
		assertEquals("无历史数据", ShadowToast.getTextOfLatestToast());
		show(answer, 2, 2, "[{\"qid\":\"q1\",\"title\":\"您的年龄段是？\"}]");
		answer.findViewById(R.id.btn_title_right).performClick();
		idle();
		// With one answered question in the history, the button shows the list with that
		// question's title.
		ListView list = (ListView) answer.findViewById(R.id.list);
		assertTrue(list.isShown());
		assertEquals("您的年龄段是？", ((TextView) list.getChildAt(0).findViewById(R.id.question_title)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		// Choosing a row fires a jump to that question id, quoted as JSON, and hides the list.
		assertEquals("javascript:cordova.fireDocumentEvent('pelroria_event', { 'method': 'jump', 'params' : \"q1\" });", event(answer));
		assertFalse(list.isShown());
	}

	@Test
	public void uploadedResponseOpensReadOnly() throws Exception {
		ResponseItem item = new ResponseItem();
		item.survey_id = "102";
		item.sample_id = "2001";
		item.responseJsonData = "{\"q1\":\"2\"}";
		item.answeredCurrent = "q2";
		// is_upload 2 is the state of a response already sent, so the screen opens it read-only.
		item.is_upload = 2;
		ResponseDao.getInstance(TestEnv.app()).insertOrUpdateResponseData(item);
		AnswerActivity answer = open("102", "2001");
		GridView toolbar = (GridView) answer.findViewById(R.id.gridview_toolbar);
		// The read-only toolbar has "返回" as its third item.
		assertEquals("返回", ((HashMap<?, ?>) toolbar.getAdapter().getItem(2)).get("itemText"));
		JSONObject survey = answer(page(answer, "getSurveyData", "['']"));
		assertEquals("{\"q1\":\"2\"}", survey.getString("data"));
		assertFalse(survey.has("qid"));
		show(answer, 2, 2, "[]");
		// Position 1 on the last question only toasts that it is the last question.
		tool(answer, 1);
		assertEquals("已经是最后一题！", ShadowToast.getTextOfLatestToast());
		// A submit from the page does not overwrite an uploaded response, and the screen stays
		// open.
		page(answer, "submitSurveyData", ANSWERS);
		assertEquals("{\"q1\":\"2\"}", row("select * from ws_response").get("response_json_data"));
		assertFalse(answer.isFinishing());
		tool(answer, 2);
		assertTrue(answer.isFinishing());
		// Reopened, the left title button closes the read-only screen at once, with no confirm
		// dialog.
		answer = open("102", "2001");
		answer.findViewById(R.id.btn_title_left).performClick();
		assertTrue(answer.isFinishing());
	}

	private static void stroke(View pad, float y) {
		// Each stroke is a horizontal line at height y from x 20 to x 220; its midpoint is at x
		// 120.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 220, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pad's PNG is drawn for real
	public void signatureIsTakenBeforeTheFinalSave() throws Exception {
		AnswerActivity answer = open("101", "1002");
		// Survey 101 asks for a signature, so ending it goes through the signature pad first.
		show(answer, 5, 5, "");
		tool(answer, NEXT);
		page(answer, "endSurvey", "[]");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(message(confirm).contains("请给被访者签名确认"));
		click(confirm, R.id.dialog_confirm_btn);
		// Confirming the end starts the pad for a result, not the final save.
		IntentForResult pad = shadowOf(answer).getNextStartedActivityForResult();
		assertEquals(SignSampleActivity.class.getName(), pad.intent.getComponent().getClassName());

		SignSampleActivity sign = Robolectric.buildActivity(SignSampleActivity.class, pad.intent).setup().get();
		idle();
		View paint = sign.findViewById(R.id.order_paint_view);
		stroke(paint, 60);
		stroke(paint, 160);
		// Clear takes back only the latest stroke, as the pixels below show.
		sign.findViewById(R.id.btn_paint_clear).performClick();
		sign.findViewById(R.id.btn_paint_confirm).performClick();
		assertTrue(sign.isFinishing());
		Intent result = shadowOf(sign).getResultIntent();
		String photo = result.getStringExtra("photo_name");
		Bitmap png;
		try (FileInputStream in = new FileInputStream(Configuration.FILE_IMAGE + photo)) {
			png = BitmapFactory.decodeStream(in);
		}
		assertEquals(paint.getWidth(), png.getWidth());
		// Pixels are checked at each stroke's midpoint: y 60 for the first, y 160 for the second.
		assertEquals(0xFF000000, png.getPixel(120, 60)); // the first stroke stays
		assertEquals(0xFFFFFFFF, png.getPixel(120, 160)); // the second is undone

		// Passing the pad's result back to the answer screen lets the final save go on with the
		// photo name.
		shadowOf(answer).receiveResult(pad.intent, shadowOf(sign).getResultCode(), result);
		idle();
		end(answer);
		awaitUpload();
		assertTrue(answer.isFinishing());
		HashMap<String, Object> saved = row("select * from ws_response where sample_id = ?", "1002");
		assertEquals(photo, saved.get("sign_photo_name"));
		assertEquals(1, count("select * from ws_response_vedio_pic_question where file_name = ?", photo));
		assertEquals(photo, TestEnv.server.received("submitResponse").get(0).get("signaturePicName"));

		// the pad's back arrow leaves without a signature, and the response stays as it was
		sign = Robolectric.buildActivity(SignSampleActivity.class, pad.intent).setup().get();
		sign.findViewById(R.id.btn_title_left).performClick();
		assertTrue(sign.isFinishing());
		assertNull(shadowOf(sign).getResultIntent());
	}

	@Test
	public void forcedLocationStoresTheFixWithTheNewResponse() throws Exception {
		// With fine location granted and a GPS fix available, opening survey 101 starts its
		// location lookup.
		shadowOf(TestEnv.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) TestEnv.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AnswerActivity answer = open("101", "1001");
		TestEnv.settle();
		tool(answer, SAVE);
		end(answer);
		HashMap<String, Object> location = row("select * from ws_response_location");
		assertEquals(row("select * from ws_response").get("response_id"), location.get("response_id"));
		assertEquals("31.23", location.get("latitude"));
		assertEquals("121.47", location.get("longitude"));
		assertEquals("1", location.get("pos_type"));

		// started again, the lookup delivers one fix per start
		List<ResponseLocationItem> fixes = new ArrayList<>();
		// Fully qualified because android.location.Location is imported; this is the app's own
		// lookup class.
		com.pelroria.capi.location.Location lookup = new com.pelroria.capi.location.Location();
		lookup.setOnLocationImpl(fixes::add);
		lookup.onStart(TestEnv.app());
		TestEnv.settle();
		// A second onStart delivers a second fix, so fixes does not stop after the first start.
		lookup.onStart(TestEnv.app());
		TestEnv.settle();
		assertEquals(2, fixes.size());
	}

	@Test
	public void forcedRecordingStoresTheAudioAndPerQuestionTimesOnce() throws Exception {
		AnswerActivity answer = open("101", "1001");
		// Two Next presses record per-question times for q1 and q2 before the save.
		show(answer, 1, 5, "[]");
		tool(answer, NEXT);
		show(answer, 2, 5, "[]");
		tool(answer, NEXT);
		// The recorded duration is only required to reach 1000 ms after this settle.
		TestEnv.settle(); // time passes while answering
		tool(answer, SAVE);
		end(answer);
		// The temporary save stores one audio question row per question passed, with exactly one
		// for q2.
		assertEquals(2, count("select * from ws_response_audio_question"));
		assertEquals(1, count("select * from ws_response_audio_question where question_id = 'q2'"));
		long duration = Long.parseLong("" + row("select * from ws_response").get("response_duration"));
		assertTrue(duration >= 1000);

		// answering goes on and is recorded; leaving (暂存返回) at once stores the recording once, adds only the time
		// since the first save (not all since the start) and stores no question row again
		show(answer, 3, 5, "[]");
		tool(answer, NEXT);
		answer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		end(answer);
		assertTrue(answer.isFinishing());
		// row asserts that leaving did not add a second audio record.
		String recording = "" + row("select * from ws_response_audio").get("file_name");
		assertTrue(new File(Configuration.FILE_AUDIO + recording).isFile());
		assertEquals(3, count("select * from ws_response_audio_question where file_name = ?", recording));
		assertEquals(1, count("select * from ws_response_audio_question where question_id = 'q3'"));
		assertTrue(Long.parseLong("" + row("select * from ws_response").get("response_duration")) - duration < duration);
	}

	@Test
	public void numberPadWithoutAStartingValueReturnsWhatWasTyped() {
		InputNumber pad = Robolectric.buildActivity(InputNumber.class,
				new Intent(TestEnv.app(), InputNumber.class).putExtra("resultId", 3)).setup().get();
		// Del and a leading dot do nothing on an empty value, so only the 5 is returned, with
		// result code 3.
		for (int button : new int[] {R.id.btnDel, R.id.btnDot, R.id.btnFive, R.id.btOK})
			pad.findViewById(button).performClick();
		assertEquals(3, shadowOf(pad).getResultCode());
		assertEquals("5", shadowOf(pad).getResultIntent().getStringExtra("strResult"));
	}

	@Test
	public void videoScreenStopsItsTimersWhenClosed() {
		ActivityController<MediaPlayers> video = Robolectric.buildActivity(MediaPlayers.class,
				new Intent(TestEnv.app(), MediaPlayers.class).putExtra("path", "file:///video.mp4")).setup();
		// The screen's private timer executor is read by reflection before the screen closes.
		ScheduledExecutorService timers = ReflectionHelpers.getField(video.get(), "scheduledExecutorService");
		video.get().findViewById(R.id.backBtn).performClick();
		video.pause().stop().destroy();
		// Closing through the back button and the full lifecycle shuts the timers down.
		assertTrue(timers.isShutdown());
	}

	private static File picture(String name) throws Exception {
		// Written to the cache directory; saveResource is checked only for copying, naming and
		// removal, so any bytes do.
		File file = new File(TestEnv.app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		return file;
	}

	@Test
	public void everyPluginActionAnswersThePageFromItsBridgeThread() throws Exception {
		AnswerActivity answer = open("102", "2001");
		// alert: a native dialog, shown on the UI thread, one at a time
		assertEquals(PluginResult.Status.OK.ordinal(), page(answer, "alert", "['请回答本题']").get(0).getStatus());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请回答本题", shadowOf(alert).getMessage().toString());
		// A second alert while the first is still showing gets no reply and no new dialog.
		assertTrue(page(answer, "alert", "['再次提示']").isEmpty());
		assertEquals(alert, ShadowDialog.getLatestDialog());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		page(answer, "alert", "['再次提示']");
		alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("再次提示", shadowOf(alert).getMessage().toString());
		alert.onBackPressed(); // closed with the back key instead of 确定
		idle();
		// Closing with the back key also frees the alert, so the third call answers at once with
		// one result.
		assertEquals(1, page(answer, "alert", "['第三次提示']").size());
		assertEquals("第三次提示", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// pictures: copied into FILE_IMAGE, found again, removable; what is left is recorded with the next save
		JSONObject kept = answer(page(answer, "saveResource", "[0, 'file://" + picture("p1.jpg") + "', 'q5']"));
		assertEquals("p1.jpg", kept.getString("name"));
		assertEquals(Configuration.FILE_IMAGE + "p1.jpg", kept.getString("uri"));
		assertTrue(new File(kept.getString("uri")).isFile());
		// getResource returns the same JSON that saveResource gave for that name.
		assertEquals(kept.toString(), answer(page(answer, "getResource", "[0, 'p1.jpg']")).toString());
		page(answer, "saveResource", "[0, 'file://" + picture("p2.jpg") + "', 'q5']");
		// Removing p2 deletes its copy, so only p1 is linked to q5 by the next save.
		assertEquals(PluginResult.Status.OK.ordinal(), page(answer, "removeResource", "[0, 'p2.jpg', 'q5']").get(0).getStatus());
		assertFalse(new File(Configuration.FILE_IMAGE + "p2.jpg").exists());
		// A source file that does not exist gives an ERROR reply.
		assertEquals(PluginResult.Status.ERROR.ordinal(), page(answer, "saveResource", "[0, 'file:///missing/p3.jpg', 'q5']").get(0).getStatus());
		tool(answer, SAVE);
		end(answer);
		HashMap<String, Object> picture = row("select * from ws_response_vedio_pic_question");
		assertEquals("p1.jpg", picture.get("file_name"));
		assertEquals("q5", picture.get("question_id"));

		// location for the page: an error while there is no fix, then the fix
		List<PluginResult> located = page(answer, "startLocation", "[]");
		// With no fix available, startLocation replies with an error whose JSON carries the
		// message.
		assertEquals(PluginResult.Status.ERROR.ordinal(), located.get(0).getStatus());
		assertEquals("定位失败，请重新定位", new JSONObject(located.get(0).getMessage()).getString("message"));
		shadowOf(TestEnv.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) TestEnv.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Once a network fix exists, the reply gives its latitude and longitude as text.
		JSONObject position = answer(page(answer, "startLocation", "[]"));
		assertEquals("39.9", position.getString("lat"));
		assertEquals("116.4", position.getString("lng"));

		// A search for '示例' in 'unit' returns a JSON array of 10 entries.
		assertEquals(10, new JSONArray(page(answer, "search", "['unit', '示例']").get(0).getMessage()).length());
		assertEquals(PluginResult.Status.OK.ordinal(), page(answer, "show", "['日志']").get(0).getStatus());
		assertEquals(PluginResult.Status.OK.ordinal(), page(answer, "showCalc", "[]").get(0).getStatus());
		// Called directly with a null callback, because page asserts that the action is handled.
		assertFalse(plugin(answer).execute("unknown", new JSONArray(), null));
		plugin(answer).sendEndingEvent(); // the plugin's own end event is the one the page answers
		end(answer);
	}
}
