/*
 * Checks rules of the local database, the DAO downloads and the HTTP session against a test server
 * started before each test for signed-in interviewer 1. setUp runs the survey, sample and notice
 * downloads once, so every test starts with that interviewer's rows in the tables. A download
 * returns null when it succeeds and a message when it does not, so tests compare those messages
 * and snapshots of the tables before and after a call.
 */
package com.pelroria.capi.dbAction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.TestEnv;
import com.pelroria.capi.entity.QuotaItem;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the database, HTTP and DAO classes that the job tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@Before
	public void setUp() {
		TestEnv.startServer();
		TestEnv.signIn();
		// new String[3] is three nulls, one for each download in the order downloads() returns
		// them.
		assertArrayEquals(new String[3], downloads("1"));
	}

	@After
	public void tearDown() {
		TestEnv.tearDown();
	}

	private static Context app() {
		return TestEnv.app();
	}

	/** the survey (with its samples), sample and notice downloads of the interviewer, as the app calls them: their messages */
	private static String[] downloads(String interviewerId) {
		// The order (survey, sample, notice) fixes the index of each message. The sample download
		// always asks for survey 101, and the notice download passes 0.
		return new String[]{
				SurveyDao.getInstance(app()).downLoadSurveyData(new HashMap<>(Map.of("interviewerId", interviewerId)), new ArrayList<SurveyItem>()),
				SampleDao.getInstance(app()).downLoadSampleData(new HashMap<>(Map.of("interviewerId", interviewerId, "surveyId", "101")), "101"),
				NoticeDao.getInstance(app()).downLoadNoticeData(new HashMap<>(Map.of("interviewerId", interviewerId)), 0)};
	}

	/** every row of the downloaded tables */
	private static String tables() {
		DBOperation db = DBOperation.getInstance(app());
		// The leading "" makes the three lists join as their string forms, so two snapshots can be
		// compared with assertEquals; ordering by id keeps a snapshot the same when no row
		// changed.
		return "" + db.selectRow("select * from ws_survey order by id", null) + db.selectRow("select * from ws_sample order by id", null)
				+ db.selectRow("select * from ws_notice order by id", null);
	}

	@Test
	public void aNewInterviewersFileHasTheTablesAndLogoutOpensTheNextOne() {
		DBOperation first = DBOperation.getInstance(app());
		// The file name starts with the interviewer id from the preferences, so interviewer 2 gets
		// 2_1_survey.db.
		assertEquals("1_1_survey.db", first.getDatabaseName());
		// initInstance drops the cached instance, so the next getInstance builds a new one for
		// whatever interviewer id the preferences then hold.
		first.initInstance(); // logout
		PreferencesUtil.putString(app(), "interviewer_id", "2"); // the next login, offline: no createLocalTable
		// No download runs for interviewer 2, so the file is not there before the new instance is
		// used.
		assertFalse(app().getDatabasePath("2_1_survey.db").exists());
		DBOperation next = DBOperation.getInstance(app());
		assertNotSame(first, next);
		// The file is created with the latest schema, including the column that the home screen's
		// upgrade check looks for.
		assertTrue(next.checkColumnExist("ws_survey", "random_interview_quota")); // MainActivity.onResume's check
		assertTrue(SurveyDao.getInstance(app()).getSurveyDataList("ALL").isEmpty());
		// The query through the new instance is what leaves interviewer 2's file on disk.
		assertTrue(app().getDatabasePath("2_1_survey.db").isFile());
		next.initInstance();
		PreferencesUtil.putString(app(), "interviewer_id", "1");
		// Back on interviewer 1, the reopened first file still holds the three surveys from setUp.
		assertEquals(3, SurveyDao.getInstance(app()).getSurveyDataList("ALL").size());
	}

	@Test
	public void rowsAreTextTheFirstOfARepeatedColumnKeepsItsNameAndNullBinds() {
		SampleDao samples = SampleDao.getInstance(app());
		assertTrue(samples.insertRefuseVisitData("101", "1001", "5", "不在家"));
		HashMap<String, Object> row = null;
		// The loop keeps the last row whose name matches; null is left only if no row matches.
		for (HashMap<String, Object> r : samples.getRefusalSampleData("101")) { // ws_sample ws left join ws_sample_contact
			if ("李明".equals(r.get("name"))) row = r;
		}
		// Rows are keyed by column name, and when the join yields two id columns the sample's,
		// which comes first, keeps the key.
		assertEquals("1001", row.get("id")); // not the contact record's id
		assertEquals("2024-03-01 09:00:00", row.get("create_time"));
		assertEquals("2", row.get("is_upload")); // an integer column, as text
		assertEquals("不在家", row.get("contact_remark"));
		// A null bind becomes SQL NULL, so ifnull(?, id) yields id and only survey_id = 101
		// filters: all three samples of that survey are counted.
		assertEquals(3, DBOperation.getInstance(app()).selectRow("select id from ws_sample where ifnull(?, id) = id and survey_id = ?",
				new String[]{null, "101"}).size());
	}

	@Test
	public void anUpdateThatMatchesNoRowLetsTheCallerInsertSoRepeatedDownloadsKeepOneRowEach() {
		QuotaDao quotas = QuotaDao.getInstance(app());
		// Two identical downloads; null means each one succeeded.
		for (int i = 0; i < 2; i++) {
			assertNull(quotas.downLoadQuotaData(new HashMap<>(Map.of("surveyId", "101"))));
		}
		List<QuotaItem> list = quotas.getQuotaData("101");
		// Still two quotas after two downloads, so the second run updated the existing rows
		// instead of adding copies.
		assertEquals(2, list.size());
		assertEquals("男性 40-50 12", list.get(0).name + " " + list.get(0).min + "-" + list.get(0).max + " " + list.get(0).current_count);

		SampleDao samples = SampleDao.getInstance(app());
		List<Map<String, Object>> rows = new ArrayList<>();
		// Sample 1001 already exists from setUp and is updated; 1009 is new and inserted, so
		// survey 101 goes from 3 samples to 4.
		rows.add(new HashMap<>(Map.of("id", "1001", "name", "李明明")));
		rows.add(new HashMap<>(Map.of("id", "1009", "name", "钱进")));
		assertTrue(samples.insertSampleData(rows, "101", 2));
		assertEquals(4, samples.getSampleData("101").size());
		assertEquals("李明明", samples.getSampleDataBySampleId("101", "1001").get("name"));
		assertEquals("钱进", samples.getSampleDataBySampleId("101", "1009").get("name"));
	}

	@Test
	public void failedDownloadsLeaveTheTablesAsTheyWereAndReturnTheirMessage() {
		String before = tables();
		// Interviewer 99 is unknown to the server, whose failure message each download returns as
		// is.
		assertArrayEquals(new String[]{"访问员不存在", "访问员不存在", "访问员不存在"}, downloads("99"));
		assertEquals(before, tables());
		TestEnv.stopServer(); // a blank reply
		// With the server stopped, each download gets a blank reply and returns its own
		// network-failure message.
		assertArrayEquals(new String[]{"项目数据下载失败，请检查网络是否正常！", "样本数据下载失败，请检查网络是否正常！", "通知公告数据下载失败，请检查网络是否正常！"},
				downloads("1"));
		assertEquals(before, tables());
	}

	@Test
	public void theOnlineLoginsSessionCookieIsKept() {
		String host = SurveyApplication.getInstance().getHostUrl();
		// The login query string is appended directly to the host and login path.
		assertTrue(HttpRequest.getHttpContentStr(host + Configuration.LOGIN_URL + "username=test&password=123456").contains("\"success\":true"));
		String cookie = SurveyApplication.getInstance().getCookie();
		// The cookie passed to assertTrue as the message shows the actual value if the pattern
		// fails.
		assertTrue(cookie, cookie.matches("JSESSIONID=[0-9a-f]{32}"));
		assertArrayEquals(new String[3], downloads("1")); // replies without Set-Cookie leave it
		assertEquals(cookie, SurveyApplication.getInstance().getCookie());
	}
}
