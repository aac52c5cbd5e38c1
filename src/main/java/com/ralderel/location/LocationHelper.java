/*
 * Wraps a single location client: the constructor creates it with a cached high-accuracy default
 * configuration, listeners are attached through addListener and removeListener, and start and stop
 * toggle updates. setOption replaces the configuration and stops a running client, so start must
 * be called again afterwards for updates to resume. start and stop check isStarted first, so
 * repeated calls of either are no-ops.
 */
package com.ralderel.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

public class LocationHelper {

	/**
	 * Built lazily by getDefaultOption and reused on every later call.
	 */
	private LocationClientOption defaultOption;
	/**
	 * Set only by setOption; the constructor applies the default through a local variable, so
	 * getOption returns null until setOption succeeds.
	 */
	private LocationClientOption option;
	private LocationClient client = null;
	/**
	 * Guards client creation, start and stop; addListener, removeListener and setOption do not
	 * take it.
	 */
	private Object lock = new Object();

	public LocationHelper(Context context) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(context);
				LocationClientOption option = getDefaultOption();
				client.setLocOption(option);
			}
		}
	}

	public LocationClientOption getOption() {
		return option;
	}

	public boolean addListener(BDLocationListener listener) {
		if (listener != null) {
			client.registerLocationListener(listener);
			return true;
		}
		return false;
	}

	/**
	 * Returns false and changes nothing for null. A running client is stopped before the new
	 * option is applied and is not restarted here.
	 */
	public boolean setOption(LocationClientOption option) {
		if (option != null) {
			if (client.isStarted()) {
				client.stop();
			}
			this.option = option;
			client.setLocOption(option);
			return true;
		}
		return false;
	}

	/**
	 * Every call after the first returns the same instance, so changes one caller makes to it are
	 * seen by later callers.
	 */
	public LocationClientOption getDefaultOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
			defaultOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
			defaultOption.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
			defaultOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			defaultOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述
			defaultOption.setNeedDeviceDirect(false);// 返回的定位结果包含手机机头的方向
			defaultOption.setLocationNotify(false);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
			defaultOption.setIgnoreKillProcess(true);// 定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认是在stop的时候杀死这个进程
			defaultOption.setIsNeedLocationDescribe(true);// 设置是否需要位置描述，设为true，此接口和setIsNeedAddress都会影响mPoiList是否被填充。
			defaultOption.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoiList查看
			defaultOption.SetIgnoreCacheException(false);// 设置是否收集Crash信息，默认收集
			defaultOption.setIsNeedAltitude(false);// 设置是否需要海拔高度，默认不需要，true当gps开着时可以返回
		}
		return defaultOption;
	}

	public void removeListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public void start() {
		synchronized (lock) {
			if (null != client && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (lock) {
			if (null != client && client.isStarted()) {
				client.stop();
			}
		}
	}
}
