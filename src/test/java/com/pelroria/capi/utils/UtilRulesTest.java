/*
 * Robolectric tests that check exact outputs of ColorUtil, DateUtil, JsonUtil, StringUtil,
 * AlertDialogUtil and TaskProgressDialog. Each test needing a context builds its own activity
 * through activity().
 */
package com.pelroria.capi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.view.AlertDialogUtil;
import com.pelroria.capi.view.TaskProgressDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the utilities and dialogs that the job tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	/**
	 * setup() runs the activity through create, start and resume, so dialogs can be shown on it;
	 * each call returns a new activity.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void colorUtilColoursExactlyEachSubstitutedValue() {
		Activity activity = activity();
		// the platform's "%1$s, %2$s"
		int twoValues = Resources.getSystem().getIdentifier("date_time", "string", "android");
		Spanned text = (Spanned) ColorUtil.getCustomizedStringForTwoParameter(activity, twoValues, R.color.font_blue, "2013年5月6日", "07:08");
		assertEquals("2013年5月6日, 07:08", text.toString());
		// Each span must cover exactly one substituted value, so the ", " between them stays
		// uncoloured.
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(2, spans.length);
		assertEquals("2013年5月6日", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		assertEquals("07:08", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
	}

	@Test
	public void dateUtilKeepsItsSecondsInDateAndCalendar() {
		// a second that the clock does not show now
		int second = (Calendar.getInstance().get(Calendar.SECOND) + 30) % 60;
		// A second below 10 gives a single digit, e.g. "07:08:5", so the parse must accept it.
		// Shifting by 30 (clock at 10 gives 40) catches a DateUtil that takes seconds from the
		// current time.
		DateUtil date = new DateUtil("2013-05-06 07:08:" + second);
		// This is built in the default time zone, so the test expects DateUtil to parse in that
		// zone too.
		long expected = new GregorianCalendar(2013, Calendar.MAY, 6, 7, 8, second).getTimeInMillis();
		assertEquals(expected, date.toDate().getTime());
		assertEquals(expected, date.toCalendar().getTimeInMillis());
	}

	@Test
	public void jsonUtilKeepsObjectsOfNestedArraysAndClosesASinglePair() {
		// The outer array holds id 1 and an inner array with ids 2 and 3. Size 3 and index 2 being
		// "3" mean inner objects are flattened in order.
		String nested = "[{\"id\":\"1\"},[{\"id\":\"2\"},{\"id\":\"3\"}]]";
		assertEquals(3, JsonUtil.stringToMapList(nested).size());
		assertEquals("3", JsonUtil.stringToHashMapList(nested).get(2).get("id"));
		// The expected text has unquoted key and value and is closed by a brace.
		assertEquals("{a:1}", JsonUtil.setJson(Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"))));
	}

	@Test
	public void stringUtilFormatsDoublesThatPrintWithAnExponent() {
		// Double.toString gives "1.234567898E7"; the result "12345678.9" means digits are cut, not
		// rounded, since rounding would give 12345679.0.
		assertEquals("12345678.9", StringUtil.formatDouble(12345678.98, 1));
		assertEquals("10000000", StringUtil.formatDouble(1.0E7, 0));
		// 0.00012 prints as "1.2E-4"; with two places the expected text is "0.0", not "0.00".
		assertEquals("0.0", StringUtil.formatDouble(0.00012, 2));
	}

	@Test
	public void alertDialogConfirmShowsTheGivenTitle() {
		AlertDialogUtil.confirm(activity(), "删除答卷", "是否删除该答卷数据", "取消", "删除", null, null);
		// The title is read from the dialog_title view of the last dialog Robolectric recorded.
		assertEquals("删除答卷", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void taskProgressDialogShowHelpersShowTheDialog() {
		Activity activity = activity();
		// Both show overloads must return a dialog that is already showing.
		assertTrue(TaskProgressDialog.show(activity, "加载中...").isShowing());
		assertTrue(TaskProgressDialog.show(activity, "提示", "正在上传").isShowing());
	}
}
