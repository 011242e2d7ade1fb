/*
 * Downloads notices for the interviewer in the background: onCreate starts a thread that calls
 * NoticeDao.downLoadNoticeData with the stored interviewer id and 0 as second argument, retrying
 * every five minutes while it returns a message. Once a call returns null, it calls again with 1,
 * ends the loop and stops the service; onDestroy interrupts the thread to end the wait early.
 */
package com.pelroria.capi.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncNoticteDataService extends Service {
	private static final Logger LOG = LoggerFactory.getLogger(SyncNoticteDataService.class);

	/**
	 * Set once the download succeeds; ends the loop.
	 */
	protected boolean isDownLoad = false;

	/**
	 * Retry wait in milliseconds: 300000, five minutes.
	 */
	protected long DOWNLOAD_TIME = 5 * 60 * 1000;
	private Thread downLoadThread = null;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		downLoadThread = new Thread(new Runnable() {
			public void run() {
				while (!isDownLoad) {
					try {
						LOG.info("同步notice数据"+DateUtil.getCurrentFullString());
						// Read on every pass, so a changed id is used at the next retry.
						String interviewer_id= PreferencesUtil.getString(SyncNoticteDataService.this, "interviewer_id");
						Map<String,String> params = new HashMap<String,String>();
						params.put("interviewerId", interviewer_id);
						String message = NoticeDao.getInstance(SyncNoticteDataService.this).downLoadNoticeData(params,0);
						// Null means the first call succeeded; any other value is a message to log
						// before waiting.
						if(message==null){
							NoticeDao.getInstance(SyncNoticteDataService.this).downLoadNoticeData(params,1);
							isDownLoad =true;
							// stopSelf leads to onDestroy and its interrupt; the loop ends anyway
							// since isDownLoad is now true.
							stopSelf();
						}else{
							LOG.info(message);
							Thread.sleep(DOWNLOAD_TIME);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// interrupted by onDestroy: stop polling
						break;
					}
				}
			}
		});
		downLoadThread.start();
	}
	@Override
	public void onDestroy() {
		if (downLoadThread != null) {
			// The interrupt wakes the sleep, and the catch breaks out of the loop.
			downLoadThread.interrupt();
			downLoadThread = null;
		}
		LOG.info("退出 同步notice数据"+DateUtil.getCurrentFullString());
		super.onDestroy();
	}

}
