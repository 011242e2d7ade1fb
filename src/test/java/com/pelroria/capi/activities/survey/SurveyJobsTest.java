/*
 * Robolectric tests that drive the survey screens (project list, survey detail, greeting and
 * ending, sample list, sample detail, response list, sample picker) against the server that
 * TestEnv starts before each test. A test seeds the database through download() and respond(),
 * launches a screen with start() and an Intent built by extras(), then clicks views and reads rows
 * back through small helpers. Because the screens load data in AsyncTasks, every interaction that
 * triggers work is followed by settle() or load(), which wait for the serial executor and then
 * drain the main looper. The DAO singletons, the server's record of received requests and the last
 * chosen list filter are shared across the steps of a test.
 */
package com.pelroria.capi.activities.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.TestEnv;
import com.pelroria.capi.activities.MainActivity;
import com.pelroria.capi.activities.mobile.AnswerActivity;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.dbAction.SamplePropertyDao;
import com.pelroria.capi.dbAction.SurveyDao;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.utils.PreferencesUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Project list, survey detail, greeting, my samples, sample detail, my responses, picking a sample. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

	/**
	 * Each test needs the server running before it signs in, so the order of these two calls
	 * matters.
	 */
	@Before
	public void setUp() {
		TestEnv.startServer();
		TestEnv.signIn();
	}

	@After
	public void tearDown() {
		// Undoes what setUp did, so each test starts from the same server and sign-in state.
		TestEnv.tearDown();
	}

	@Test
	public void projectListDownloadsByItselfRefreshesAndOpensDetail() {
		// The project list runs as a tab inside MainActivity, so it only exists after setup() and
		// the later settle().
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(); // the tab starts after 200 ms, then downloads
		// The project list is fetched from the main activity's LocalActivityManager under the id
		// "0 subactivity".
		Activity list = main.getLocalActivityManager().getActivity("0 subactivity");
		assertEquals("项目下载成功", toast());
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertEquals(3, rows(lv));
		assertEquals("城市居民生活满意度调查", text(row(lv, 1), R.id.survey_name));
		// The counts line of a freshly downloaded survey reads zero in each of its three figures.
		assertEquals("有效 0 /提交 0 /暂存 0 ", text(row(lv, 1), R.id.answer_valid_submit_temporary_tv));
		assertEquals(" 进行中 ", text(row(lv, 1), R.id.project_status_img));
		assertEquals(" 已暂停 ", text(row(lv, 3), R.id.project_status_img));
		// The download also unpacks survey 101's files into a "101-v2" folder under the shared
		// file directory, and each file must exist there.
		for (String f : new String[] { "survey.html", "survey.js", "images/cover101.png" }) {
			assertTrue(f, new File(Configuration.FILE_SHARED + "101-v2/" + f).isFile());
		}
		assertEquals(3, SampleDao.getInstance(list).getSampleData("101").size());
		assertEquals("手机号码", SamplePropertyDao.getInstance(list).getSampleProprty("101").get(2).field_desc);

		// The title's right button is a manual refresh, so getSurveys has now been received twice:
		// once by the automatic download and once by this click.
		list.findViewById(R.id.btn_title_right).performClick();
		settle();
		assertEquals(2, TestEnv.server.received("getSurveys").size());
		assertEquals(3, rows(lv));

		// Tapping a row starts SurveyDetailActivity and passes the SurveyItem as the Serializable
		// extra "surveyData".
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SurveyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", ((SurveyItem) next.getSerializableExtra("surveyData")).surveyId);
	}

	@Test
	public void projectListDownloadFailureShowsDialog() {
		// Interviewer id "9" makes the server reject the request, and the dialog shows the
		// server's own message rather than the generic one.
		PreferencesUtil.putString(TestEnv.app(), "interviewer_id", "9"); // the server refuses: its own message
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals("访问员不存在", dialogText());

		// With the server stopped, refresh gets no answer at all, so the generic network-failure
		// text is shown and the list stays empty.
		TestEnv.stopServer(); // no answer at all
		main.getLocalActivityManager().getActivity("0 subactivity").findViewById(R.id.btn_title_right).performClick();
		settle();
		assertEquals("项目数据下载失败，请检查网络是否正常！", dialogText());
		assertEquals(0, rows((ListView) main.getLocalActivityManager().getActivity("0 subactivity").findViewById(R.id.listview)));
	}

	@Test
	public void surveyDetailShowsCountsAndSamplesAndOpensBriefGreetingAndQuestionnaire() {
		// Sample 1002 gets a response with upload state 3 and 1003 one with state 1, so their rows
		// show the in-progress and waiting states asserted below.
		SurveyItem survey = download("101");
		String responseId = respond("101", "1002", 3);
		respond("101", "1003", 1);
		Activity detail = start(SurveyDetailActivity.class, extras("surveyData", survey)).get();
		assertEquals("有效 0 /提交 0 /暂存 2 ", text(detail, R.id.mypaper_validity_describe));
		// The start-visit button stays hidden for survey 101;
		// startVisitCreatesRandomSampleUntilQuota shows it visible for the random-interview survey
		// 102.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_start_visit).getVisibility());
		ListView lv = (ListView) detail.findViewById(R.id.sample_list);
		// Rows are ordered by state, not by sample id: the in-progress 1002 comes first, then 1001
		// with no response, then 1003.
		assertEquals("王芳 执行中 |李明 未开始 |赵强 待传 |", rowsText(lv));

		detail.findViewById(R.id.projcet_brief_bt).performClick();
		// The brief screen is started from the Intent the click produced, so it receives the same
		// survey extra.
		Activity brief = start(SurveyDetail_ProjectBrief.class, shadowOf(detail).getNextStartedActivity()).get();
		assertEquals("城市居民生活满意度调查", text(brief, R.id.tv_title));
		assertEquals("了解城市居民对住房、交通和公共服务的满意程度。", text(brief, R.id.project_brief_tv));

		// Row 1 is sample 1001, which has no response yet, so the tap goes to GreetingActivity and
		// passes "sample_id".
		lv.performItemClick(row(lv, 1), 1, 1); // new sample, the survey has a greeting
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(GreetingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("sample_id"));

		// Row 0 is sample 1002; its saved response is passed on as "responseItem", and its sample
		// id goes under the different key "sampleId".
		lv.performItemClick(row(lv, 0), 0, 0); // resumes its temporarily saved response
		next = shadowOf(detail).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("sampleId"));
		assertEquals(responseId, ((ResponseItem) next.getSerializableExtra("responseItem")).response_id);
	}

	@Test
	public void surveyDetailRefreshDownloadsSamplesAndUploadsPending() {
		SurveyItem survey = download("101");
		// Upload state 1 marks this response as waiting, which is why the refresh below submits
		// it.
		respond("101", "1001", 1);
		Activity detail = start(SurveyDetailActivity.class, extras("surveyData", survey)).get();
		detail.findViewById(R.id.btn_title_right).performClick();
		settle();
		assertEquals("刷新成功", toast());
		List<Map<String, String>> samples = TestEnv.server.received("getSamples");
		// Only the last getSamples request is checked, because earlier requests may also have been
		// recorded during the download.
		assertEquals("101", samples.get(samples.size() - 1).get("surveyId"));
		assertEquals("1001", TestEnv.server.received("submitResponse").get(0).get("sampleId"));
		// After a successful submit, 1001 (李明) moves from waiting to the uploaded state.
		assertTrue(rowsText((ListView) detail.findViewById(R.id.sample_list)).contains("李明 已传 "));
	}

	@Test
	public void startVisitCreatesRandomSampleUntilQuota() {
		SurveyItem survey = download("102"); // random interviews, quota 1, no greeting
		// Removing the seeded samples leaves the random survey with none, so the first visit has
		// to create one.
		SampleDao.getInstance(TestEnv.app()).deleteSampleData("102"); // a random survey comes without assigned samples
		ActivityController<SurveyDetailActivity> c = start(SurveyDetailActivity.class, extras("surveyData", survey));
		Activity detail = c.get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_start_visit).getVisibility());
		detail.findViewById(R.id.btn_start_visit).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
		// The new sample's id arrives only as the "sampleId" extra and is looked up in the
		// database to read its generated name.
		HashMap<String, Object> sample = SampleDao.getInstance(detail).getSampleDataBySampleId("102", next.getStringExtra("sampleId"));
		assertEquals("随机样本1", sample.get("name"));

		// Pausing and resuming lets the screen reload, so the second click sees the one sample
		// already created and is refused by the quota of 1.
		c.pause().resume();
		detail.findViewById(R.id.btn_start_visit).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("当前项目只需要采集1份问卷", dialogText());
		// The refusal must not insert another sample, so the count stays at 1.
		assertEquals(1, SampleDao.getInstance(detail).getSampleData("102").size());
	}

	@Test
	public void startVisitWithGreetingOpensGreetingAndNumbersSamples() {
		SurveyItem survey = download("102");
		// Setting a greeting on the SurveyItem passed in is enough to send the visit through
		// GreetingActivity instead of AnswerActivity.
		survey.greeting = "<p>您好</p>";
		survey.random_interview_quota = null; // no quota configured
		Activity detail = start(SurveyDetailActivity.class, extras("surveyData", survey)).get();
		detail.findViewById(R.id.btn_start_visit).performClick(); // no quota: two samples listed already
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(GreetingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("随机样本1", next.getStringExtra("sample_name"));
		detail.findViewById(R.id.btn_start_visit).performClick();
		// Each click creates the next number in sequence, 1 then 2, with no quota to stop it.
		assertEquals("随机样本2", shadowOf(detail).getNextStartedActivity().getStringExtra("sample_name"));
	}

	@Test
	public void longPressDeletesTemporarilySavedResponse() {
		SurveyItem survey = download("101");
		respond("101", "1001", 3);
		// The literal text "null" must be treated like a missing quota here.
		survey.random_interview_quota = "null"; // the server sent none
		Activity detail = start(SurveyDetailActivity.class, extras("surveyData", survey)).get();
		ListView lv = (ListView) detail.findViewById(R.id.sample_list);
		// Row 0 is 1001, whose state 3 response is the only one that long press may delete.
		longPress(lv, 0);
		assertEquals("是否删除该答卷数据", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ResponseDao.getInstance(detail).getSurveyAllResponse("101").containsKey("1001"));
		// Once the response is gone, every sample is shown as not started and the order changes
		// with it.
		assertEquals("李明 未开始 |王芳 未开始 |赵强 未开始 |", rowsText(lv));
	}

	@Test
	public void longPressRefusesUploadedOrWaitingAndDropsRandomSample() {
		SurveyItem survey = download("101");
		respond("101", "1001", 2);
		respond("101", "1002", 1);
		// A random sample with id "r-1" is inserted directly so that deleting its in-progress
		// response can be checked to remove the sample as well.
		SampleDao.getInstance(TestEnv.app()).insertRandomSample("随机样本1", "r-1", "101");
		respond("101", "r-1", 3);
		Activity detail = start(SurveyDetailActivity.class, extras("surveyData", survey)).get();
		ListView lv = (ListView) detail.findViewById(R.id.sample_list);
		// Row order here: the in-progress random sample, then no response (1003), then waiting
		// (1002) and uploaded (1001).
		assertEquals("随机样本1 执行中 |赵强 未开始 |王芳 待传 |李明 已传 |", rowsText(lv));
		// Positions 2 and 3 are the waiting and uploaded rows, and each shows the confirm dialog
		// but refuses the delete with a toast.
		for (int position : new int[] { 2, 3 }) {
			longPress(lv, position);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
			assertEquals("该问题已经上传或处于待传状态、无法删除！", ShadowToast.getTextOfLatestToast());
		}
		Dialog last = ShadowDialog.getLatestDialog();
		longPress(lv, 1); // no response: nothing to delete
		// For a row without a response, long press opens no dialog, which is checked by the latest
		// dialog staying the same object.
		assertEquals(last, ShadowDialog.getLatestDialog());
		longPress(lv, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		// Confirming on the random sample removes the sample row itself, not just its response.
		assertNull(SampleDao.getInstance(detail).getSampleDataBySampleId("101", "r-1"));
		assertEquals("赵强 未开始 |王芳 待传 |李明 已传 |", rowsText(lv));
	}

	@Test
	public void greetingShowsHtmlAndStartsQuestionnaire() {
		SurveyItem survey = download("101");
		Activity greeting = start(GreetingActivity.class, extras("surveyData", survey, "sample_id", "1001")).get();
		WebView web = (WebView) greeting.findViewById(R.id.tv_welcome);
		// The greeting is loaded into the WebView as raw HTML through loadDataWithBaseURL,
		// unchanged from survey.greeting.
		assertEquals(survey.greeting, shadowOf(web).getLastLoadDataWithBaseURL().data);
		greeting.findViewById(R.id.btn_start_questionnaire).performClick();
		Intent next = shadowOf(greeting).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("sampleId"));
		assertEquals("101", ((SurveyItem) next.getSerializableExtra("surveyData")).surveyId);
		// Starting the questionnaire also finishes the greeting, so Back will not return to it.
		assertTrue(greeting.isFinishing());

		Activity ending = start(EndingActivity.class, extras("surveyData", survey, "sampleId", "1001")).get();
		// EndingActivity shows the same greeting as plain text in a TextView, so the expected
		// value is the HTML stripped by Html.fromHtml.
		assertEquals(Html.fromHtml(survey.greeting).toString(), text(ending, R.id.tv_welcome_context));
		ending.findViewById(R.id.btn_start_questionnaire).performClick();
		assertEquals("1001", shadowOf(ending).getNextStartedActivity().getStringExtra("sampleId"));
	}

	@Test
	public void sampleListFiltersAndSearches() {
		SurveyItem survey = download("101");
		respond("101", "1001", 3);
		Activity samples = start(SampleListActivity.class, extras("surveyData", survey)).get();
		ListView lv = (ListView) samples.findViewById(R.id.sample_listview);
		// With 1001 in progress, the unvisited samples are listed first and the title reads the
		// default "my samples" text.
		assertEquals("王芳 未访问 |赵强 未访问 |李明 执行中 |", rowsText(lv));
		assertEquals("我的样本", text(samples, R.id.tv_title));

		// Filter positions used here: 0 all, 1 visited, 2 not visited, 3 the refused-visit view
		// checked further down; each one also retitles the screen.
		filter(samples, 2);
		assertEquals("王芳 未访问 |赵强 未访问 |", rowsText(lv));
		assertEquals("未访问", text(samples, R.id.tv_title));
		filter(samples, 1);
		assertEquals("李明 执行中 |", rowsText(lv));
		assertEquals("已访问", text(samples, R.id.tv_title));
		filter(samples, 0);
		assertEquals(3, rows(lv));

		((EditText) samples.findViewById(R.id.search_sample_edt)).setText(" "); // the bar shows from 31 samples on
		samples.findViewById(R.id.search_btn).performClick();
		// A search text that is only a space counts as empty, so a toast asks for a name.
		assertEquals("请输入样本名字进行搜索", toast());
		search(samples, "芳");
		assertEquals("王芳 未访问 |", rowsText(lv));

		// Deleting 1001's only response turns it back into an unvisited sample.
		ResponseDao.getInstance(samples).deleteResponseData(ResponseDao.getInstance(samples).getResponseData("101", "1001").response_id);
		filter(samples, 1); // nothing visited once the response is gone: the empty text
		assertEquals(0, rows(lv));
		assertEquals("当前无已访问的样本", text(samples, R.id.no_data));

		respond("101", "1002", 2);
		// These write refused-visit records with codes "5" and "8"; filter 3 below lists only 1003
		// (赵强), which got code "5".
		SampleDao.getInstance(samples).insertRefuseVisitData("101", "1003", "5", ""); // 拒访
		SampleDao.getInstance(samples).insertRefuseVisitData("101", "1001", "8", ""); // 不在家
		filter(samples, 3);
		assertEquals("赵强 未访问 |", rowsText(lv));
		// A fresh activity is started so the list is rebuilt from the database with the new
		// states.
		samples = start(SampleListActivity.class, extras("surveyData", survey)).get();
		lv = (ListView) samples.findViewById(R.id.sample_listview);
		filter(samples, 0);
		// Splitting on "|" picks the third row, where 1002 (王芳) shows as uploaded after
		// respond(..., 2).
		assertEquals("王芳 已传 ", rowsText(lv).split("\\|")[2]);
		assertEquals(0xFF333333, recycledNameColour(lv, 3, 1)); // uploaded row's view reused for an unvisited one
	}

	@Test
	public void sampleTapShowsSampleDetail() {
		SurveyItem survey = download("101");
		Activity samples = start(SampleListActivity.class, extras("surveyData", survey)).get();
		filter(samples, 0); // the filter chosen last (static) stays: all samples
		ListView lv = (ListView) samples.findViewById(R.id.sample_listview);
		lv.performItemClick(row(lv, 2), 2, 2);
		Intent next = shadowOf(samples).getNextStartedActivity();
		assertEquals(ViewSampleDetailActivity.class.getName(), next.getComponent().getClassName());
		// The sample detail is started from the Intent the tap produced, so it receives the same
		// extras.
		Activity detail = start(ViewSampleDetailActivity.class, next).get();
		// texts() walks the custom layout and joins each label with its value; for example the
		// label "姓名:" and the value "王芳" give "姓名:王芳|".
		assertEquals("姓名:王芳|性别:女|手机号码:13800000002|地址:长江街18号|职业:护士|", texts(detail.findViewById(R.id.custom_layout)));
	}

	@Test
	public void responseListFiltersWithTitlesAndEmptyText() {
		SurveyItem survey = download("101");
		respond("101", "1001", 3);
		respond("101", "1002", 2);
		ActivityController<ResponseListActivity> c = start(ResponseListActivity.class, extras("surveyData", survey));
		Activity responses = c.get();
		ListView lv = (ListView) responses.findViewById(R.id.answer_listview);
		// Only samples with a response are listed: the completed 1002 (state 2) before the
		// in-progress 1001 (state 3).
		assertEquals("王芳 已完成 |李明 执行中 |", rowsText(lv));
		assertEquals(0xFF333333, recycledNameColour(lv, 0, 1)); // completed row's view reused for one in progress
		// Filter positions here: 2 in progress, 1 completed, 3 refused visits.
		filter(responses, 2);
		assertEquals("李明 执行中 |", rowsText(lv));
		assertEquals("执行中", text(responses, R.id.tv_title));
		filter(responses, 1);
		assertEquals("王芳 已完成 |", rowsText(lv));
		assertEquals("已完成", text(responses, R.id.tv_title));
		SampleDao.getInstance(responses).insertRefuseVisitData("101", "1002", "5", ""); // 拒访
		SampleDao.getInstance(responses).insertRefuseVisitData("101", "1001", "8", ""); // 不在家
		filter(responses, 3);
		// Only code "5" on 1002 counts for the refused filter; 1001 with code "8" is not listed.
		assertEquals("王芳 拒访 |", rowsText(lv));
		assertEquals("拒访", text(responses, R.id.tv_title));
		for (String sampleId : new String[] { "1001", "1002" }) {
			ResponseDao.getInstance(responses).deleteResponseData(ResponseDao.getInstance(responses).getResponseData("101", sampleId).response_id);
		}
		// Pausing and resuming makes the screen reload, and the rows disappear because their
		// responses were deleted.
		c.pause().resume(); // the shown responses are gone
		assertEquals(0, lv.getCount());
		assertEquals("当前无答卷数据！", text(responses, R.id.no_data));

		// Survey 103 gets no responses at all, so the default empty text is visible right away.
		Activity none = start(ResponseListActivity.class, extras("surveyData", download("103"))).get();
		assertEquals("当前无答卷数据！", text(none, R.id.no_data));
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_data).getVisibility());
		filter(none, 1);
		// The empty text follows the chosen filter, naming the completed list here.
		assertEquals("当前无已完成的答卷", text(none, R.id.no_data));
	}

	@Test
	public void pickingNotVisitedSampleReturnsItUnderResultId() {
		SurveyItem survey = download("101");
		respond("101", "1001", 3);
		// The Integer "resultId" goes through extras() as an int extra and comes back as the
		// result code.
		Activity pick = start(SelectNoVisitSampleListActivity.class, extras("surveyData", survey, "resultId", 7)).get();
		ListView lv = (ListView) pick.findViewById(R.id.sample_listview);
		// Only unvisited samples are listed at first, so 1001 (李明), which has a response, is
		// missing.
		assertEquals("王芳 未访问 |赵强 未访问 |", rowsText(lv));
		search(pick, "李");
		// A search covers all samples, so visited 1001 is found by name even though the first list
		// left it out.
		assertEquals("李明 执行中 |", rowsText(lv));
		search(pick, "赵");
		lv.performItemClick(row(lv, 1), 1, 1);
		assertTrue(pick.isFinishing());
		// The result code is the resultId passed in (7), not a standard RESULT_OK.
		assertEquals(7, shadowOf(pick).getResultCode());
		assertEquals("1003", shadowOf(pick).getResultIntent().getStringExtra("sample_id"));
		assertEquals("赵强", shadowOf(pick).getResultIntent().getStringExtra("sample_name"));
	}

	/** the seed surveys as the project list downloads them; the one asked for */
	private static SurveyItem download(String surveyId) {
		// Interviewer "1" is the one the server accepts, and the result list passed in is not read
		// afterwards.
		Map<String, String> params = new HashMap<String, String>();
		params.put("interviewerId", "1");
		SurveyDao.getInstance(TestEnv.app()).downLoadSurveyData(params, new ArrayList<SurveyItem>());
		// Surveys are looked up after the download under the "ALL" key; an unknown id fails the
		// test instead of returning null.
		for (SurveyItem item : SurveyDao.getInstance(TestEnv.app()).getSurveyDataList("ALL")) {
			if (item.surveyId.equals(surveyId)) {
				return item;
			}
		}
		throw new AssertionError("no survey " + surveyId);
	}

	/** a saved response of the sample with the given upload state; its id */
	private static String respond(String surveyId, String sampleId, int isUpload) {
		ResponseItem item = new ResponseItem();
		item.survey_id = surveyId;
		item.sample_id = sampleId;
		item.response_type = "valid";
		item.response_status = "finish";
		// The minute digit comes from the last character of the sample id, so "1002" starts at
		// 10:02:00 and different samples get different times.
		item.start_time = "2024-03-10 10:0" + sampleId.charAt(sampleId.length() - 1) + ":00";
		item.end_time = item.start_time;
		// As the row states asserted in this class show, 1 ends up waiting for upload, 2 uploaded
		// and 3 in progress.
		item.is_upload = isUpload;
		ResponseDao.getInstance(TestEnv.app()).insertOrUpdateResponseData(item);
		// The response id is read after the insert, so it comes from the DAO call on the same
		// item.
		return item.response_id;
	}

	private static Intent extras(Object... pairs) {
		Intent intent = new Intent();
		// The arguments alternate key and value; an odd count would throw
		// ArrayIndexOutOfBoundsException on the missing value.
		for (int i = 0; i < pairs.length; i += 2) {
			// Integers go in as int extras so that getIntExtra in the screen can read them;
			// anything else must be Serializable (String and SurveyItem are) or the cast throws.
			if (pairs[i + 1] instanceof Integer) {
				intent.putExtra((String) pairs[i], (Integer) pairs[i + 1]);
			} else {
				intent.putExtra((String) pairs[i], (Serializable) pairs[i + 1]);
			}
		}
		return intent;
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		// setClass points the Intent at the screen under test, and setup() runs it through create,
		// start and resume before the pending work is settled.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(TestEnv.app(), cls)).setup();
		settle();
		return c;
	}

	/** runs the main looper, waits until the app's AsyncTasks are done, then delivers their results */
	private static void settle() {
		TestEnv.settle();
		background();
		// Idling the main looper last lets onPostExecute and the toasts and dialogs it posts run
		// after the background work has finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits until the app's AsyncTasks have done their background work */
	private static void background() {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch only counts down
		// after every AsyncTask queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			// If the executor has not drained within 60 seconds, await returns false and the
			// assertion fails instead of hanging.
			assertTrue(done.await(60, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** opens the title's filter popup and picks a line */
	private static void filter(Activity activity, int position) {
		activity.findViewById(R.id.btn_title_right).performClick();
		// The filter list lives in a PopupWindow, so it is reached through the application
		// shadow's latest popup rather than through the activity.
		ListView group = (ListView) shadowOf(TestEnv.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
		// A fresh row view is built for the tap because the popup's list may not have laid out its
		// children yet.
		group.performItemClick(group.getAdapter().getView(position, null, group), position, position);
		load(activity);
	}

	/** searches the samples by name */
	private static void search(Activity activity, String name) {
		((EditText) activity.findViewById(R.id.search_sample_edt)).setText(name);
		// The click starts the search task, so load() has to wait for it before the rows can be
		// checked.
		activity.findViewById(R.id.search_btn).performClick();
		load(activity);
	}

	/** the list's load task: until the UI thread takes its result, the shown list keeps its rows */
	private static void load(Activity activity) {
		// The response list and the two sample lists use different ListView ids, so the id is
		// chosen by the activity type.
		ListView lv = (ListView) activity.findViewById(activity instanceof ResponseListActivity ? R.id.answer_listview : R.id.sample_listview);
		background();
		// Between the background work and the UI delivery, the ListView's known count must still
		// match its adapter, which fails if the task changed the data off the UI thread.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		settle();
	}

	private static void longPress(ListView lv, int position) {
		// The long-click listener is called directly, with the same position used for both
		// position and id, which skips touch handling.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, position);
	}

	/** the name colour of a row bound into the view that showed another row first */
	private static int recycledNameColour(ListView lv, int first, int then) {
		// The first call builds a view for row `first`, and the second call reuses it as
		// convertView for row `then`, so leftover styling from the first row would show.
		View view = lv.getAdapter().getView(then, lv.getAdapter().getView(first, null, lv), lv);
		return ((TextView) view.findViewById(R.id.tv_sample_name)).getCurrentTextColor();
	}

	private static int rows(ListView lv) {
		// Headers and footers are subtracted so that only data rows are counted.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int position) {
		// A null convertView builds a fresh view each time, independent of what the ListView has
		// laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** each row's name and state, rows ending in "|" */
	private static String rowsText(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Starting at the header count skips header views, so each appended row is a data row.
		for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + rows(lv); i++) {
			sb.append(text(row(lv, i), R.id.tv_sample_name)).append(text(row(lv, i), R.id.answer_status)).append("|");
		}
		return sb.toString();
	}

	/** the texts of the property rows, name and value, rows ending in "|" */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A value view closes its row with "|"; any other TextView is a label and is added without
		// a separator.
		if (view.getId() == R.id.tv_property_value) {
			return ((TextView) view).getText() + "|";
		} else if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// A non-group, non-text view adds nothing, because the loop condition fails at once and an
		// empty string is returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** the latest toast, CommonToast's own view included */
	private static String toast() {
		// When the toast has a custom view, its text is read from toast_text; otherwise the
		// shadow's recorded text is used.
		View view = ShadowToast.getLatestToast().getView();
		return view != null ? text(view, R.id.toast_text) : ShadowToast.getTextOfLatestToast();
	}

	private static String dialogText() {
		// Only the latest dialog is read, so a check right after an action that shows no dialog
		// sees the text of an earlier one.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}
}
