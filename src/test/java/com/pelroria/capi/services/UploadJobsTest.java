/*
 * Drives the upload service, the manual and survey-detail uploads, the location track service, the
 * notice sync service and the database upgrade against the test server. Each test checks both what
 * the server received and the is_upload marks left in the local tables, where 2 means uploaded.
 * setUp starts the server, signs in and downloads interviewer 1's surveys. Services made through
 * create are kept so that tearDown can destroy them and wait for a running submitting thread. The
 * helpers build the rows one interview leaves, count rows still pending and read the latest toast
 * and dialog.
 */
package com.pelroria.capi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.TestEnv;
import com.pelroria.capi.activities.MainActivity;
import com.pelroria.capi.activities.survey.SurveyDetailActivity;
import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.ResponseFileDao;
import com.pelroria.capi.dbAction.ResponseLocationDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.dbAction.SurveyDao;
import com.pelroria.capi.dbAction.InterviewerTrackDao;
import com.pelroria.capi.entity.InterviewerTrackItem;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.entity.ResponseLocationItem;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.PreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The upload service, the manual and the refresh uploads, the location track, the notice sync, the database upgrade. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
	/**
	 * Controllers of the services started by create; tearDown destroys them in the order they were
	 * created.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();

	@Before
	public void setUp() {
		TestEnv.startServer();
		TestEnv.signIn();
		assertNull(SurveyDao.getInstance(app()).downLoadSurveyData(new HashMap<>(Map.of("interviewerId", "1")), new ArrayList<SurveyItem>()));
	}

	@After
	public void tearDown() throws InterruptedException {
		for (ServiceController<? extends Service> s : services) {
			s.destroy();
			// Waits up to 30 s for a running submitting thread to end, so it has stopped before
			// TestEnv.tearDown resets the environment.
			if (s.get() instanceof SubmitDataService && ((SubmitDataService) s.get()).submittingThread != null) {
				((SubmitDataService) s.get()).submittingThread.join(30000);
			}
		}
		TestEnv.tearDown();
	}

	private static Context app() {
		return TestEnv.app();
	}

	private <T extends Service> T create(Class<T> cls, Intent intent) {
		// create followed by startCommand (flags 0, start id 1) mirrors a service being started.
		// The controller is kept for tearDown.
		ServiceController<T> s = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		services.add(s);
		return s.get();
	}

	/** the one-off pass an answer's save starts (AnswerActivity.SubmitThread), to its end */
	private static void pass(SubmitDataService service) throws InterruptedException {
		service.startThread();
		// The join is bounded, so the test moves on after at most 30 s even if the pass has not
		// ended.
		service.submitThread.join(30000);
	}

	/** lets the main looper and the service threads run until done holds */
	private static void await(BooleanSupplier done) {
		// At most 20 settle rounds; the final assert fails the test if done still does not hold
		// after them.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			TestEnv.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void network(int type) {
		// Marks the given network type as the connected active network, which the wifi-only rules
		// for pictures and recordings read.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static List<HashMap<String, Object>> rows(String sql, String... args) {
		return DBOperation.getInstance(app()).selectRow(sql, args);
	}

	/** the upload mark of the row of table that belongs to the response */
	private static String mark(String table, String response) {
		// Takes the first matching row; the "" + turns a missing value into the text null instead
		// of throwing.
		return "" + rows("select is_upload from " + table + " where response_id = ?", response).get(0).get("is_upload");
	}

	/** rows of the eight upload tables not marked uploaded */
	private static int pending() {
		int n = 0;
		// Any mark other than 2 counts as pending, including 0, 1 and 3.
		for (String t : new String[]{"ws_sample", "ws_response", "ws_response_vedio_pic_question", "ws_response_audio",
				"ws_response_audio_question", "ws_response_location", "ws_interviewer_track", "ws_notice"}) {
			n += rows("select * from " + t + " where is_upload != 2").size();
		}
		return n;
	}

	private static List<Map<String, String>> received(String endpoint) {
		return TestEnv.server.received(endpoint);
	}

	/**
	 * what an interview of a sample of survey 102 leaves, as AnswerActivity.saveAnswerData stores it: the response
	 * (is_upload 1 final, 3 temporary), a picture (PelroriaPlugin.saveResource), the recording with its question
	 * segment (AudioController) and the position (Location); returns the response id
	 */
	private static String interview(String sampleId, int isUpload) throws Exception {
		ResponseItem r = new ResponseItem();
		r.survey_id = "102";
		r.questonnaire_id = "q102";
		r.sample_id = sampleId;
		// Start, end and creation share one timestamp.
		r.start_time = r.end_time = r.create_time = DateUtil.getCurrentFullString();
		r.response_type = "valid";
		r.response_status = "rsuccess";
		r.responseJsonData = "{\"q1\":\"1\"}";
		r.questionJsonData = "[{\"qid\":\"q1\"}]";
		r.answeredCurrent = r.answeredQuestions = "q1";
		r.is_upload = isUpload;
		assertTrue(ResponseDao.getInstance(app()).insertOrUpdateResponseData(r));
		// The picture and the recording are named after the response id, so both files belong to
		// this response.
		String id = r.response_id, picture = id + ".jpg", audio = id + ".mp3";
		for (String f : new String[]{Configuration.FILE_IMAGE + picture, Configuration.FILE_AUDIO + audio}) {
			new File(f).getParentFile().mkdirs();
			// Each file's content is the bytes of its own path, so the upload has something to
			// send and the server has something to store.
			Files.write(new File(f).toPath(), f.getBytes());
		}
		ResponseFileDao files = ResponseFileDao.getInstance(app());
		// One recording row for the response, tied to survey 102.
		assertTrue(files.insertAudioFileData("102", id, Collections.singletonList(new String[]{audio, id, "5000"})));
		// One segment linking question q1 to the recording by its file name.
		assertTrue(files.insertAudioFileQuestionData(id, Collections.singletonList(new String[]{"q1", "0", "5000", audio})));
		// One picture row holding the picture's name, question q1 and the image folder.
		assertTrue(files.insertImageVedioFileQuestionData(id, "102", Collections.singletonList(new String[]{picture, "q1", "", Configuration.FILE_IMAGE})));
		ResponseLocationItem location = new ResponseLocationItem();
		location.response_id = id;
		location.survey_id = "102";
		location.latitude = "39.9";
		location.longitude = "116.4";
		location.pos_type = "1";
		location.pos_time = location.create_time = DateUtil.getCurrentFullString();
		assertTrue(ResponseLocationDao.getInstance(app()).insertLocationData(location));
		return id;
	}

	/** the text of the latest CommonToast */
	private static String toast() {
		// The toast uses a custom view, so its text is read from toast_text rather than from the
		// toast's own text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one is no longer showing.
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_message)).getText().toString() : null;
	}

	private static void confirm() {
		// After the click, settle lets the work the confirm button started run to its end.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		TestEnv.settle();
	}

	@Test
	public void theServiceStartedByTheHomeScreenUploadsWhatTheDeviceMadeAndMarksItUploaded() throws Exception {
		// Wifi, so the default wifi-only settings do not hold back the picture and the recording.
		network(ConnectivityManager.TYPE_WIFI);
		String sampleId = GUIDUtil.getGuidStr(); // 开始访问 makes a random sample
		assertTrue(SampleDao.getInstance(app()).insertRandomSample("随机样本1", sampleId, "102"));
		String response = interview(sampleId, 1);
		InterviewerTrackItem point = new InterviewerTrackItem();
		point.id = GUIDUtil.getGuidStr();
		point.interviewer_id = "1";
		point.latitude = "39.95";
		point.longitude = "116.35";
		point.pos_time = DateUtil.getCurrentFullString();
		point.pos_type = "2";
		assertTrue(InterviewerTrackDao.getInstance(app()).insertTrackData(point));
		NoticeDao notices = NoticeDao.getInstance(app());
		assertNull(notices.downLoadNoticeData(new HashMap<>(Map.of("interviewerId", "1")), 0));
		assertTrue(notices.updateNotcieReadStatus("n1")); // opened in the notice list
		// All eight tables hold one pending row each, so this is one row per table.
		assertEquals(8, pending()); // sample, response, picture, recording and its segment, location, track point, read mark

		// setup takes the home screen through create, start and resume, which requests three
		// services in the order checked below.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestEnv.settle();
		// Robolectric only records started services; the test takes the upload intent and creates
		// the service itself below.
		Intent upload = shadowOf(TestEnv.app()).getNextStartedService();
		assertEquals(SubmitDataService.class.getName(), upload.getComponent().getClassName());
		assertEquals(SyncNoticteDataService.class.getName(), shadowOf(TestEnv.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(BaiduLocationService.class.getName(), shadowOf(TestEnv.app()).getNextStartedService().getComponent().getClassName());
		create(SubmitDataService.class, upload); // its loop makes a pass at once
		// Waits until every one of the eight tables is marked uploaded.
		await(() -> pending() == 0);

		Map<String, String> sample = received("submitSample").get(0);
		assertEquals(sampleId, sample.get("sampleId"));
		assertEquals("随机样本1", new JSONObject(sample.get("sampleContent")).getString("name"));
		Map<String, String> sent = received("submitResponse").get(0);
		assertEquals(response, sent.get("responseId"));
		assertEquals("{\"q1\":\"1\"}", sent.get("responseJsonData"));
		HashMap<String, Object> survey = rows("select * from ws_survey where id = ?", "102").get(0);
		assertEquals("1", survey.get("submit_response_quantity")); // the reply's extras
		assertEquals("1", survey.get("valid_response_quantity"));
		assertEquals("39.95", received("submitInterviewerPos").get(0).get("latitude"));
		// The picture's file name as the server received it must match a file the server stored.
		assertNotNull(TestEnv.server.storedFile(received("submitResponsePic").get(0).get("fileName")));
		Map<String, String> audio = received("submitResponseAudio").get(0);
		assertEquals(response + ".mp3", audio.get("audioName"));
		// questionAudioJsonData carries the recording's segments as a JSON array, one object per
		// question.
		assertEquals("q1", new JSONArray(audio.get("questionAudioJsonData")).getJSONObject(0).getString("questionId"));
		assertNotNull(TestEnv.server.storedFile(response + ".mp3"));
		assertEquals(response, received("submitResponsePos").get(0).get("responseId"));
		Map<String, String> read = received("submitNoticeReadStatus").get(0);
		assertEquals("n1", read.get("noticeId"));
		assertEquals("MARKREAD", read.get("status"));
	}

	@Test
	public void aPassKeepsTheWifiAndResponseRulesAndLeavesFailedRowsPending() throws Exception {
		// The service is built but never created; its passes are run directly through startThread.
		ServiceController<SubmitDataService> controller = Robolectric.buildService(SubmitDataService.class);
		SubmitDataService service = controller.get();
		// Mobile network with the default settings: pictures and recordings must wait for wifi.
		network(ConnectivityManager.TYPE_MOBILE); // wifi-only pictures and recordings (the default settings)
		String temporary = interview("2001", 3);
		String done = interview("2002", 1);
		pass(service);
		// Only the final response (mark 1) is sent; the temporary one (mark 3) is not.
		assertEquals(1, received("submitResponse").size());
		assertEquals("2", mark("ws_response_location", done));
		assertEquals("0", mark("ws_response_location", temporary)); // waits for its response
		// Both file uploads were held back on the mobile network.
		assertTrue(received("submitResponsePic").isEmpty() && received("submitResponseAudio").isEmpty());

		// With the wifi-only settings off, the next pass on the mobile network sends files.
		SurveyApplication.getInstance().setWifiSubmitPic(false);
		SurveyApplication.getInstance().setWIFISubmitVoice(false);
		pass(service);
		assertEquals("2", mark("ws_response_vedio_pic_question", temporary)); // pictures do not wait for their response
		assertEquals("2", mark("ws_response_audio", done));
		// The temporary response's recording still waits, so only one recording has reached the
		// server.
		assertEquals("0", mark("ws_response_audio", temporary));
		assertEquals(1, received("submitResponseAudio").size());

		// a failed reply (the server does not know the interviewer) and no reply leave the rows pending
		String failed = interview("2003", 1);
		// An interviewer id the server does not know makes it reject the upload.
		PreferencesUtil.putString(app(), "interviewer_id", "99");
		pass(service);
		// The response was sent (2 received now) but the rejection leaves its mark at 1 and its
		// picture at 0.
		assertEquals(2, received("submitResponse").size());
		assertEquals("1", mark("ws_response", failed));
		assertEquals("0", mark("ws_response_vedio_pic_question", failed));
		PreferencesUtil.putString(app(), "interviewer_id", "1");
		TestEnv.stopServer();
		// With no server there is no reply, and the mark still stays 1.
		pass(service);
		assertEquals("1", mark("ws_response", failed));

		// after logout the service stops; signed in again, the new one still runs a pass after each saved answer
		controller.destroy();
		TestEnv.startServer();
		// A fresh, never-created service finds the rows left pending and uploads both the response
		// and its recording.
		pass(Robolectric.buildService(SubmitDataService.class).get());
		assertEquals("2", mark("ws_response", failed));
		assertEquals("2", mark("ws_response_audio", failed));
	}

	@Test
	public void manualUploadAsksSendsAllAndOffersARetry() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestEnv.settle();
		GridView grid = (GridView) main.get().findViewById(R.id.bottom_tab);
		// The third bottom tab (position 2) opens the activity that the local activity manager
		// keeps as "2 subactivity".
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		TestEnv.settle();
		Activity more = main.get().getLocalActivityManager().getActivity("2 subactivity");
		more.findViewById(R.id.submit_response).performClick();
		TestEnv.settle();
		// Nothing is pending yet, so the button only shows a toast.
		assertEquals("答卷数据都已上传", ShadowToast.getTextOfLatestToast());

		String first = interview("2001", 1), second = interview("2002", 1);
		// With the server stopped, the first upload the dialog starts must fail.
		TestEnv.stopServer();
		more.findViewById(R.id.submit_response).performClick();
		TestEnv.settle();
		assertEquals("当前有答卷数据未提交，请在网络好的情况下进行提交 ！", dialog());
		// Confirming sends everything; the failure is reported in a second dialog that offers a
		// retry.
		confirm();
		assertEquals("提交失败,请重新提交答卷数据 ！", dialog());
		TestEnv.startServer();
		// With the server back, confirming the retry dialog uploads both responses.
		confirm();
		assertEquals("提交成功!", toast());
		// Only the retry reached the server, so two responses were received in all.
		assertEquals(2, received("submitResponse").size());
		assertTrue(ResponseDao.getInstance(app()).getResponseUploadStatus(first) && ResponseDao.getInstance(app()).getResponseUploadStatus(second));

		// one the server turns down (no survey), then one it takes: still a failure, and the retry is offered
		String refused = interview("2003", 1), taken = interview("2004", 1);
		// An empty survey_id makes the server refuse this response.
		DBOperation.getInstance(app()).getWritableDatabase().execSQL("update ws_response set survey_id = '' where response_id = ?", new Object[]{refused});
		more.findViewById(R.id.submit_response).performClick();
		TestEnv.settle();
		confirm();
		// One refusal in the batch makes the whole upload a failure, even though the other
		// response was taken and marked uploaded.
		assertEquals("提交失败,请重新提交答卷数据 ！", dialog());
		assertTrue(ResponseDao.getInstance(app()).getResponseUploadStatus(taken));
	}

	@Test
	public void surveyRefreshUploadsOneRecordOfEachKindPerCall() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		SurveyItem survey = null;
		// Picks survey 102, the one the interviews below belong to.
		for (SurveyItem item : SurveyDao.getInstance(app()).getSurveyDataList("ALL")) {
			if (item.surveyId.equals("102")) survey = item;
		}
		// Two random samples and two final interviews, so each of the five kinds has two pending
		// records.
		for (int i = 1; i <= 2; i++) {
			assertTrue(SampleDao.getInstance(app()).insertRandomSample("随机样本" + i, GUIDUtil.getGuidStr(), "102"));
			interview("200" + i, 1);
		}
		Activity detail = Robolectric.buildActivity(SurveyDetailActivity.class,
				new Intent(app(), SurveyDetailActivity.class).putExtra("surveyData", survey)).setup().get();
		TestEnv.settle();
		String[] kinds = {"submitSample", "submitResponse", "submitResponsePic", "submitResponseAudio", "submitResponsePos"};
		// After call n the server has exactly n of each kind, so each click sends at most one
		// record of each.
		for (int call = 1; call <= 2; call++) {
			detail.findViewById(R.id.btn_title_right).performClick();
			TestEnv.settle();
			for (String kind : kinds) {
				assertEquals(kind, call, received(kind).size());
			}
		}
		// Two calls were enough to send both records of every kind.
		assertEquals(0, pending());
	}

	@Test
	public void theLocationTrackRecordsThePositionEachPassAndTheServiceSendsIt() throws Exception {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is what the service records as the position.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(39.91, 116.39));
		// Creating the service records a point at once, without waiting for the loop.
		BaiduLocationService tracker = create(BaiduLocationService.class, new Intent(app(), BaiduLocationService.class));
		List<InterviewerTrackItem> track = InterviewerTrackDao.getInstance(app()).getNoUpLoadTrackData();
		assertEquals(1, track.size());
		assertEquals("39.91", track.get(0).latitude);
		assertEquals("1", track.get(0).pos_type);
		assertEquals("1", track.get(0).interviewer_id);

		// five minutes on, the loop asks again and records where the interviewer is now
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(39.95, 116.41));
		// The main looper's clock moves on five minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		// Interrupting the positioning thread wakes it, so its next round runs now and records the
		// new fix.
		ReflectionHelpers.<Thread>getField(tracker, "positioningThread").interrupt();
		await(() -> rows("select * from ws_interviewer_track where latitude = ?", "39.95").size() == 1);

		pass(Robolectric.buildService(SubmitDataService.class).get());
		// Every recorded track point, the first and the later one, was sent once.
		assertEquals(rows("select * from ws_interviewer_track").size(), received("submitInterviewerPos").size());
		assertEquals(0, pending());
	}

	private static Location location(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void noticeSyncDownloadsOnceThenStopsAndWaitsWhileTheServerIsDown() throws Exception {
		SyncNoticteDataService sync = create(SyncNoticteDataService.class, new Intent(app(), SyncNoticteDataService.class));
		// Waits up to 30 s for the one download round to end.
		ReflectionHelpers.<Thread>getField(sync, "downLoadThread").join(30000);
		// After a successful download the service stops itself.
		assertTrue(shadowOf(sync).isStoppedBySelf());
		// Two system and two personal notices, fetched with one call to each endpoint.
		assertEquals(2, NoticeDao.getInstance(app()).getSystemNotice().size());
		assertEquals(2, NoticeDao.getInstance(app()).getPersonalNotice().size());
		assertEquals(1, received("getNotices").size());
		assertEquals(1, received("getMessages").size());

		TestEnv.stopServer();
		SyncNoticteDataService retry = create(SyncNoticteDataService.class, new Intent(app(), SyncNoticteDataService.class));
		Thread thread = ReflectionHelpers.getField(retry, "downLoadThread");
		await(() -> thread.getState() == Thread.State.TIMED_WAITING); // asleep until the next try
		// The failed round leaves the service running so it can try again.
		assertFalse(shadowOf(retry).isStoppedBySelf());
	}

	@Test
	public void anOldDatabaseIsUpgradedWhenTheHomeScreenResumesKeepingItsSurveys() {
		DBOperation db = DBOperation.getInstance(app());
		// Dropping the column gives the file the schema of an older database.
		db.getWritableDatabase().execSQL("ALTER TABLE ws_survey DROP COLUMN random_interview_quota");
		assertFalse(db.checkColumnExist("ws_survey", "random_interview_quota"));
		// Binding to the upgrade service returns the binder of a created instance, so the home
		// screen's bind reaches a working service.
		shadowOf(TestEnv.app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DataBaseUpdateService.class),
				Robolectric.buildService(DataBaseUpdateService.class).create().get().onBind(null));
		Robolectric.buildActivity(MainActivity.class).setup();
		// The home screen's resume starts the upgrade; the test waits until the column is back.
		await(() -> db.checkColumnExist("ws_survey", "random_interview_quota"));
		List<HashMap<String, Object>> surveys = rows("select * from ws_survey order by id");
		assertEquals(3, surveys.size());
		// In id order the second survey is 102; its existing values survive the upgrade and the
		// new column holds 0.
		assertEquals("102", surveys.get(1).get("id"));
		assertEquals("1", surveys.get(1).get("random_interview"));
		assertEquals("0", surveys.get(1).get("random_interview_quota"));
	}
}
