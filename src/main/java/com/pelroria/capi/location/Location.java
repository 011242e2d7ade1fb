/*
 * Wraps a Baidu LocationClient to obtain one usable fix and hand it to a registered
 * OnResponseLocationImpl. onStart configures the client once through setLocationOption, then a
 * background thread starts it and issues a request. The listener routes every result to
 * setLocation. An accepted fix becomes a ResponseLocationItem, is passed to the callback, and the
 * client is then stopped; any other result leads to a new request. setOnLocationImpl must be
 * called before a fix arrives, because a fix received while no callback is set is not kept.
 */
package com.pelroria.capi.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelroria.capi.entity.ResponseLocationItem;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.StringUtil;

public class Location {
	private static final String TAG = "Location";
	/**
	 * Created on the first onStart and kept for later calls; the start thread, the listener and
	 * onStop all use it.
	 */
	private LocationClient mLocationClient = null;
	private OnResponseLocationImpl locationImpl = null;
	/**
	 * Thread created by the latest onStart; onStop interrupts it.
	 */
	private Thread positioningThread;

	public void onStart(Context context) {
		setLocationOption(context);
		// start and requestLocation run off the caller's thread, and the listener delivers the
		// result later.
		positioningThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mLocationClient != null) {
						mLocationClient.start();
						// A request is issued only once the client reports that it has started.
						if (mLocationClient != null && mLocationClient.isStarted()){
							mLocationClient.requestLocation();
						}
						// With a client present, the thread stays alive for 5000 + 10000 = 15000
						// ms; an interrupt from onStop ends it early through the catch.
						Thread.sleep(5000);
					}
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
		positioningThread.start();
	}

	/**
	 * Reads mLocationClient without a null check, so onStart must have run before this is called.
	 */
	public void onStop() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		if (positioningThread != null) {
			positioningThread.interrupt();
		}

	}

	private void setLocationOption(Context context) {
		// Set up once: a later onStart starts the same client with its one listener.
		if (mLocationClient != null) {
			return;
		}
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); //打开GPS
		option.setCoorType("bd09ll");  //设置返回的定位结果坐标系
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);    //设置定位模式为高精度
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setScanSpan(5000);   //扫描周期，设置发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				setLocation(location);
			}
		});
	}

	/**
	 * Results are filtered by loc type: 61, 65–68 and 161 are accepted, with 61 mapped to pos_type
	 * 1, 161 to 2 and the others to 3. Any other type causes a new request while the client is
	 * running.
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
			// Both coordinates must parse above zero. For example, latitude 31.2 with longitude
			// -120.5 fails, and a fresh request is made instead of a delivery.
			if (StringUtil.String2Double(latitude+"", 0) > 0 && StringUtil.String2Double("" + longitude, 0) > 0) {
				ResponseLocationItem locationItem = new ResponseLocationItem();
				// create_time and pos_time both come from the current clock, not from the fix.
				locationItem.create_time = DateUtil.getCurrentFullString();
				locationItem.latitude = latitude + "";
				locationItem.longitude = longitude + "";
				locationItem.address = poi;
				locationItem.pos_time = DateUtil.getCurrentFullString()+"";
				locationItem.pos_type = pos_type + "";
				if (locationImpl != null) {
					locationImpl.setLocationData(locationItem);
				}
				// Stopping after the first delivered fix makes each onStart a one-shot lookup.
				if (mLocationClient!= null && mLocationClient.isStarted()){
					mLocationClient.stop();
				}
			}else {
				if (mLocationClient!= null && mLocationClient.isStarted()){
					mLocationClient.requestLocation();
				}
			}
		} else {
			// 定位失败，重新请求定位
			if (mLocationClient!= null && mLocationClient.isStarted()){
				mLocationClient.requestLocation();
			}
		}
	}

	public OnResponseLocationImpl getOnLocationImpl() {
		return locationImpl;
	}

	public void setOnLocationImpl(OnResponseLocationImpl locationImpl) {
		this.locationImpl = locationImpl;
	}
}
