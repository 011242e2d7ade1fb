/*
 * An Android service that periodically records the device position into the interviewer track
 * table. onCreate configures and starts a Baidu LocationClient. A background loop then requests a
 * location every five minutes until onDestroy clears the flag and interrupts it. Each result
 * reaches setLocation through the registered listener. An accepted fix with positive coordinates
 * becomes an InterviewerTrackItem tagged with the current interviewer id and is inserted through
 * InterviewerTrackDao. Binding returns a MyBinder through which code in this package can reach the
 * service instance.
 */
package com.pelroria.capi.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.dbAction.InterviewerTrackDao;
import com.pelroria.capi.entity.InterviewerTrackItem;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.StringUtil;

public class BaiduLocationService extends Service {
    private static final String TAG = "BaiduLocationService";
    public LocationClient mLocationClient = null;
    private MyBinder mBinder = new MyBinder();
    /**
     * Loop condition for the polling thread; onDestroy writes it and that thread reads it.
     */
    private boolean threadEnabled = true;
    /**
     * 1000 × 60 × 5 = 300000 ms, used both as the client's scan span and as the loop's sleep
     * between requests.
     */
    private static final int LOCATION_TIME = 1000 * 60 * 5;//定位周期
    private static final int DELAY_TIME = 1000 * 60 * 5;//定位周期
    private Thread positioningThread;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG,"start IBinder~~~");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"start onCreate~~~");
        setLocationOption();
        // Each pass requests a location, recreating and starting the client first if it is null,
        // then sleeps LOCATION_TIME.
        positioningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (threadEnabled) {
                    try {
                        if (mLocationClient != null) {
                            mLocationClient.requestLocation();
                        } else {
                            setLocationOption();
                            if (mLocationClient != null){
                                mLocationClient.requestLocation();
                            }
                        }
                        // An interrupt during the sleep is caught inside the loop, so the loop
                        // ends only when threadEnabled is false.
                        Thread.sleep(LOCATION_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        positioningThread.start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the interrupt, so the woken thread sees false and leaves its
        // loop.
        threadEnabled = false;
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        if (positioningThread != null) {
            positioningThread.interrupt();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG,"start onUnbind~~~");
        return super.onUnbind(intent);
    }

    //service与activty建立联系，activity与service中方法数据交互的桥接器
    public class MyBinder extends Binder {

        /**
         * Package-private, so only classes in this package can get the service instance from the
         * binder.
         */
        BaiduLocationService getService() {
            return BaiduLocationService.this;
        }
    }

    /**
     * Reuses an existing client, but applies the options, starts the client and registers a
     * listener on every call. Both onCreate and the polling loop (when the client is null) call
     * it.
     */
    private void setLocationOption() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
        }
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //打开GPS
        option.setCoorType("bd09ll");  //设置返回的定位结果坐标系
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);    //设置定位模式为高精度
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setScanSpan(LOCATION_TIME);   //扫描周期，设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                setLocation(location);
            }
        });
    }
    /**
     * Accepts loc types 61, 65–68 and 161, mapping 61 to pos_type 1, 161 to 2 and the rest to 3.
     * Null and other types get no re-request here; the polling loop asks again on its next pass.
     */
    private void setLocation(BDLocation location) {
        if (location == null) {
            Log.d(TAG, "location received, but null");
        } else if (location.getLocType() == 61 || location.getLocType() == 65 || location.getLocType() == 66
                || location.getLocType() == 67 || location.getLocType() == 68 || location.getLocType() == 161) {
            String poi = location.getAddrStr();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String pos_type = "";
            if (location.getLocType() == 61) {
                pos_type = "1";
            } else if (location.getLocType() == 161) {
                pos_type = "2";
            } else {
                pos_type = "3";
            }
            // A row is stored only when both coordinates parse above zero; for example, a latitude
            // of 0.0 skips the insert.
            if (StringUtil.String2Double(latitude+"", 0) > 0 && StringUtil.String2Double(longitude+"", 0) > 0) {
                InterviewerTrackItem interviewerTrackItem = new InterviewerTrackItem();
                // Each row gets a fresh GUID, so repeated fixes at the same spot become separate
                // track points.
                interviewerTrackItem.id = GUIDUtil.getGuidStr();
                interviewerTrackItem.interviewer_id = SurveyApplication.getInstance().getInterviewerId();
                interviewerTrackItem.latitude = latitude + "";
                interviewerTrackItem.longitude = longitude + "";
                interviewerTrackItem.address = poi;
                interviewerTrackItem.pos_time = DateUtil.getCurrentFullString();
                interviewerTrackItem.pos_type = pos_type + "";
                // The insert result is only printed; a failed insert is not retried.
                boolean isSuccess = InterviewerTrackDao.getInstance(this).insertTrackData(interviewerTrackItem);
                System.out.println(isSuccess);
                Log.e(TAG,location.getTime());
            }
        }
    }
}
