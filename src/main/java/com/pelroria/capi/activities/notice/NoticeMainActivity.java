/*
 * Shows system notices and personal messages on two pages of a ViewPager, each page holding a
 * pull-to-refresh XListView, with a cursor image that slides under the two tab labels. Both list
 * views share one adapter and the single noticeList. Every page switch, resume or finished refresh
 * clears that list and refills it from NoticeDao for the current page type. Tab clicks and swipes
 * both end in onPageSelected, which moves the cursor, recolours the labels and posts the page
 * index to mHandler as a message code. A pull-down starts refeshNoticeDataAsyncTask, which
 * downloads notices for currentNoticeType and reports its start and end back through mHandler.
 */
package com.pelroria.capi.activities.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.adapter.NoticeListAdapter;
import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.entity.NoticeItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.framework.pushview.XListView;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.AlertDialogUtil;
import com.pelroria.capi.view.CommonToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息主界面
 */
public class NoticeMainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * 系统公告
	 */
	public static final int SYSTEM_NOTICT = 0;
	/**
	 * 个人私信
	 */
	public static final int PERSONAL_NOTICT = 1;

	/**
	 * Message code posted when a refresh starts, carrying the timestamp string. It must stay
	 * distinct from 0 and 1, because page indices are also posted to mHandler as message codes.
	 */
	private final int REFESH_START_TIME = 7;
	
	/**
	 * Message code posted when a refresh ends. The handler then stops the pull header and footer
	 * of the current list and shows the same timestamp.
	 */
	private final int REFESH_FINSIH_TIME = 8;
	/**
	 * 存放列表页的viewPager
	 */
	private ViewPager mViewPager = null;
	/**
	 * 存放viewPager页面的view
	 */
	private List<View> viewList = null;
	
	/**
	 * Single backing list for the shared adapter. Every reload clears and refills it in place, and
	 * onItemClick indexes into it.
	 */
	private List<NoticeItem> noticeList = new ArrayList<NoticeItem>();

	/**
	 * Index of the page now shown, 0 or 1. It is used both as the ViewPager page index and as the
	 * notice type passed to NoticeDao, and it changes only at the end of onPageSelected.
	 */
	private int currentNoticeType = SYSTEM_NOTICT;
	
	/**
	 * ImageView显示的宽度
	 */
	private int cursorWidth;
	/**
	 * ImageView当前位置的偏移量
	 */
	private int offset;

	private ImageView ivCursor = null;
	private TextView systemTag = null;
	private TextView personalTag = null;
	
	private TextView noDataInfo = null;
	
	private XListView systemListView = null;
	private XListView personalListView = null;
	/**
	 * One adapter serves both list views, so only the visible page's notices are ever loaded into
	 * it.
	 */
	private NoticeListAdapter noticeListAdapter;
	
	/**
	 * Created on the main thread, so messages posted from the refresh task update the views on
	 * that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// msg.obj is the timestamp for the two refresh codes and null for the page codes,
			// which never read it.
			String refreshTime = (String) msg.obj;
			switch (what) {
				case REFESH_START_TIME:
					if (currentNoticeType == SYSTEM_NOTICT) {
						systemListView.setRefreshTime("最后更新：" + new DateUtil(refreshTime).toMonthDayHourMinuteStr());
					} else {
						personalListView.setRefreshTime("最后更新：" + new DateUtil(refreshTime).toMonthDayHourMinuteStr());
					}
					break;
				case REFESH_FINSIH_TIME:
					if (currentNoticeType == SYSTEM_NOTICT) {
						systemListView.stopRefresh();
						systemListView.stopLoadMore();
						systemListView.setRefreshTime("最后更新：" + new DateUtil(refreshTime).toMonthDayHourMinuteStr());
					} else {
						personalListView.stopRefresh();
						personalListView.stopLoadMore();
						personalListView.setRefreshTime("最后更新：" + new DateUtil(refreshTime).toMonthDayHourMinuteStr());
					}
					break;
				// Page codes reload the shared list for that page and show the no-data text when
				// the result is empty.
				case SYSTEM_NOTICT :
					noticeList.clear();
					noticeList.addAll(NoticeDao.getInstance(NoticeMainActivity.this).getSystemNotice());
					noticeListAdapter.noticeList = noticeList;
					noticeListAdapter.notifyDataSetChanged();
					if (noticeListAdapter.noticeList.size() == 0) {
						noDataInfo.setText("当前无系统公告的数据！");
						noDataInfo.setVisibility(View.VISIBLE);
					} else {
						noDataInfo.setVisibility(View.GONE);
					}
					break;
				case PERSONAL_NOTICT :
					noticeList.clear();
					noticeList.addAll(NoticeDao.getInstance(NoticeMainActivity.this).getPersonalNotice());
					noticeListAdapter.noticeList = noticeList;
					noticeListAdapter.notifyDataSetChanged();
					if (noticeListAdapter.noticeList.size() == 0) {
						noDataInfo.setText("当前无个人私信的数据！");
						noDataInfo.setVisibility(View.VISIBLE);
					} else {
						noDataInfo.setVisibility(View.GONE);
					}
					break;
			}
		} 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity);
		((TextView)findViewById(R.id.tv_title)).setText("我的消息");
		// initView must run before setTextColor, because setTextColor uses the tag views that
		// initView looks up.
		initView();
		setTextColor(currentNoticeType);
	}

	private void initView() {
		noDataInfo = (TextView)findViewById(R.id.no_data);
		systemTag = (TextView) findViewById(R.id.tv_system_notice);
		personalTag = (TextView) findViewById(R.id.tv_personal_notict);
		systemTag.setOnClickListener(this);
		personalTag.setOnClickListener(this);
		
		viewList = new ArrayList<View>();
		// Both pages are inflated up front and kept for the activity's lifetime; the pager adapter
		// only attaches and detaches them.
		viewList.add(LayoutInflater.from(this).inflate(R.layout.notice_system_listview, null));
		viewList.add(LayoutInflater.from(this).inflate(R.layout.notice_personal_listview, null));
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(viewList));// 绑定适配器
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
		
		initCursor(viewList.size());
		
		// The list views are found on the pre-inflated pages directly, so they are available
		// before the pager has attached any page.
		MyPagerAdapter myPagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
		View systemNoticeView = myPagerAdapter.getItemAtPosition(0);
		View personalNoticeView =  myPagerAdapter.getItemAtPosition(1);
		
		systemListView = (XListView) systemNoticeView.findViewById(R.id.system_listview);
		personalListView = (XListView) personalNoticeView.findViewById(R.id.personal_listview);
		
		// Startup shows system notices, matching the default currentNoticeType, and the list is
		// filled before the adapter is built around it.
		noticeList.clear();
		noticeList.addAll(NoticeDao.getInstance(NoticeMainActivity.this).getSystemNotice());
		if (noticeList.size() == 0) {
			noDataInfo.setText("当前无系统公告的数据！");
			noDataInfo.setVisibility(View.VISIBLE);
		} else {
			noDataInfo.setVisibility(View.GONE);
		}
		noticeListAdapter = new NoticeListAdapter(this, noticeList);
		
		systemListView.setAdapter(noticeListAdapter);
		systemListView.setXListViewListener(this);
		systemListView.setPullRefreshEnable(true);
		// Only pull-down refresh is enabled, which is why onLoadMore can stay empty.
		systemListView.setPullLoadEnable(false);
		systemListView.setOnItemClickListener(this);
		
		
		// The personal list gets the same adapter, so it shows whatever noticeList currently
		// holds.
		personalListView.setAdapter(noticeListAdapter);
		personalListView.setXListViewListener(this);
		personalListView.setPullRefreshEnable(true);
		personalListView.setPullLoadEnable(false);
		personalListView.setOnItemClickListener(this);
	}
	/**
	 * 初始化指针
	 */
	public void initCursor(int tagNum) {
		ivCursor = (ImageView) findViewById(R.id.ivCursor);

		// The width is read from the layout params, so it must be a fixed pixel size in the
		// layout; the match and wrap constants are negative and would skew the offset.
		cursorWidth = ivCursor.getLayoutParams().width;// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		int count = tagNum;// 选项卡数目

		// Centres the cursor under the first tab. With a 720 px screen, 2 tabs and a 60 px cursor,
		// offset is (360 - 60) / 2 = 150.
		offset = (screenW / count - cursorWidth) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.setTranslate(offset, 0);
		ivCursor.setImageMatrix(matrix);// 设置指针偏移
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(NoticeMainActivity.this, NoticeDetailActivity.class);
		// The position is shifted down by one before indexing, so tapping position 1 opens
		// noticeList item 0. Nothing happens while the list is empty.
		if (noticeList.size() > 0) {
			intent.putExtra("map",noticeList.get(position-1));
			startActivity(intent);
		}
	}
	/**
	 * Pager adapter over a fixed list of already inflated views. Each view serves as its own page
	 * key, which is why isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
		
		/**
		 * Returns a page view whether or not the pager has attached it yet.
		 */
		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Distance between two tab centres. With the numbers from initCursor, 150 * 2 + 60 =
			// 360 px, which is one tab width.
			int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量

			// Slides from the old page's slot to the new one, for example from 0 to 360 when
			// moving to page 1. This relies on currentNoticeType still holding the old page, since
			// it is updated only below, and setFillAfter keeps the cursor at the end point.
			Animation animation = new TranslateAnimation(currentNoticeType * one, one * position, 0, 0);

			animation.setFillAfter(true);
			animation.setDuration(300);
			ivCursor.startAnimation(animation);
			setTextColor(position);
			
			// The list is reloaded only when the page really changes, and the page index itself is
			// sent as the handler's page code.
			if (position != currentNoticeType) {
				Message msg = mHandler.obtainMessage(position);
				if (msg != null) {
					mHandler.sendMessage(msg);
				}
			}
			
			currentNoticeType = position;
			return;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the current page's list each time the activity resumes, for example on coming
		// back from NoticeDetailActivity. The no-data text is not updated here.
		if (currentNoticeType == SYSTEM_NOTICT) {
			noticeList.clear();
			noticeList.addAll(NoticeDao.getInstance(NoticeMainActivity.this).getSystemNotice());
			noticeListAdapter.noticeList = noticeList;
			noticeListAdapter.notifyDataSetChanged();
		} else if (currentNoticeType == PERSONAL_NOTICT) {
			noticeList.clear();
			noticeList.addAll(NoticeDao.getInstance(NoticeMainActivity.this).getPersonalNotice());
			noticeListAdapter.noticeList = noticeList;
			noticeListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// Tag clicks only change the pager's page; the cursor move, the colours and the reload
		// follow from onPageSelected.
		if (view == systemTag) {
			mViewPager.setCurrentItem(SYSTEM_NOTICT);
		} else if (view == personalTag) {
			mViewPager.setCurrentItem(PERSONAL_NOTICT);
		}
	}

	/**
	 * Highlights the label of the given page and greys out the other. Any other value leaves both
	 * colours unchanged.
	 */
	private void setTextColor(int position) {
		if (position == SYSTEM_NOTICT) {
			personalTag.setTextColor(getResources().getColor(R.color.font_blackGray));
			systemTag.setTextColor(getResources().getColor(R.color.font_blue));
		} else if (position == PERSONAL_NOTICT) {
			personalTag.setTextColor(getResources().getColor(R.color.font_blue));
			systemTag.setTextColor(getResources().getColor(R.color.font_blackGray));
		}
	}
	
	@Override
	public void onRefresh() {
		// message becomes the progress text handed to the task; it stays null if currentNoticeType
		// matches neither page.
		String message = null;
		if (currentNoticeType == SYSTEM_NOTICT) {
			message = "同步系统通知数据";
		} else if (currentNoticeType == PERSONAL_NOTICT) {
			message = "同步个人私信数据";
		}
		noDataInfo.setVisibility(View.GONE);
		new refeshNoticeDataAsyncTask(this, message).execute();
	}

	/**
	 * doTask downloads notices for currentNoticeType and returns a result code. onPostExecute then
	 * reloads the list or reports the error, and afterwards posts the finish and page messages to
	 * mHandler.
	 */
	private class refeshNoticeDataAsyncTask extends ProgressAsyncTask {

		public refeshNoticeDataAsyncTask(Activity activity, String message) {
			super(activity, message);
		}
		/**
		 * Timestamp taken when the refresh starts and reused for both the start and the finish
		 * header text.
		 */
		String refreshTime = null;
		/**
		 * Text shown on RESULT_ERROR; doTask overwrites it with whatever the download returns.
		 */
		String message = "消息更新失败！";
		@Override
		protected int doTask() {
			refreshTime = DateUtil.getCurrentFullString();
			Message msg = mHandler.obtainMessage(REFESH_START_TIME, refreshTime);
			if (msg != null) {
				mHandler.sendMessage(msg);
			}
			// The interviewer id read from preferences is the only request parameter.
			String interviewer_id = PreferencesUtil.getString(NoticeMainActivity.this, "interviewer_id");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("interviewerId", interviewer_id);
			
			message = NoticeDao.getInstance(NoticeMainActivity.this).downLoadNoticeData(params, currentNoticeType);
			// A blank return from the download means success; any other text is the error to show.
			if (StringUtil.isBlank(message)) {
				return ProgressAsyncTask.RESULT_OK;
			} else {
				return ProgressAsyncTask.RESULT_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success the current page's list is reloaded from NoticeDao after the download.
			if (result == ProgressAsyncTask.RESULT_OK) {
				if (currentNoticeType == SYSTEM_NOTICT) {
					noticeList.clear();
					noticeList.addAll(NoticeDao.getInstance(NoticeMainActivity.this).getSystemNotice());
					noticeListAdapter.noticeList = noticeList;
					noticeListAdapter.notifyDataSetChanged();
				} else if (currentNoticeType == PERSONAL_NOTICT) {
					noticeList.clear();
					noticeList.addAll(NoticeDao.getInstance(NoticeMainActivity.this).getPersonalNotice());
					noticeListAdapter.noticeList = noticeList;
					noticeListAdapter.notifyDataSetChanged();
				}
				
				CommonToast.makeText(activity, "消息更新成功").show();
			} else if (result == ProgressAsyncTask.RESULT_ERROR) {
				AlertDialogUtil.showDialog(activity, "提示", message, null);
			} else if (result == ProgressAsyncTask.RESULT_OTHER) {
				// RESULT_OTHER shows a fixed network-failure text instead of the task's message.
				AlertDialogUtil.showDialog(activity, "提示", "系统公告下载失败，请检查网络是否正常！", null);
			}
			// The finish message stops the pull header and footer of the current page's list.
			Message msg = mHandler.obtainMessage(REFESH_FINSIH_TIME, refreshTime);
			if (msg != null) {
				mHandler.sendMessage(msg);
			}
			// onRefresh hid the no-data text; the page code reloads the list and shows it again if empty.
			mHandler.sendEmptyMessage(currentNoticeType);
			super.onPostExecute(result);
		}

	}

	/**
	 * Load-more is disabled on both lists in initView, so this callback has nothing to do.
	 */
	@Override
	public void onLoadMore() {
		
	}
}
