/*
 * Stand-in for the Baidu location SDK's LocationClient (not the vendor's code): reports the platform's
 * last known location (android.location.LocationManager, GPS then network provider) as a BDLocation
 * with locType 61 (GPS) or 161 (network), or 62 when there is none, to the registered listeners on the
 * main looper, when started and when asked. No coordinate conversion and no address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String TAG = "LocationClient";
	/** requests closer together than this are refused with 6, as the SDK does */
	private static final long MIN_INTERVAL = 1000;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started = false;
	private long lastRequest = -MIN_INTERVAL;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 = a fix will be reported, 1 = not started, 2 = no listener, 6 = asked again within a second */
	public int requestLocation() {
		if (!started) return 1;
		if (listeners.isEmpty()) return 2;
		if (SystemClock.elapsedRealtime() - lastRequest < MIN_INTERVAL) return 6;
		report();
		return 0;
	}

	private void report() {
		lastRequest = SystemClock.elapsedRealtime();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				BDLocation location = lastKnownLocation();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		int[] types = {61, 161};
		for (int i = option.openGps ? 0 : 1; manager != null && i < providers.length; i++) {
			try {
				Location location = manager.getLastKnownLocation(providers[i]);
				if (location != null) {
					return new BDLocation(types[i], location.getLatitude(), location.getLongitude(), null, time(location.getTime()));
				}
			} catch (SecurityException | IllegalArgumentException e) {
				Log.w(TAG, providers[i] + ": " + e);
			}
		}
		return new BDLocation(62, 0, 0, null, time(System.currentTimeMillis()));
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
