/*
 * Holds one lazily created shared instance whose public fields the update check and the weather
 * code read and write.
 */
package com.g2.thread;

import com.g2.weather.WeatherBean;

/**
 * 各界面共用的状态：服务器上的版本（UtlJson.getServerVersion 填入）与已取到的天气。
 */
public class MyThread {

	private static MyThread myThread;

	public int g2ValueCode;// 服务器上的版本号
	public String g2UpdateName;// 服务器上的安装包名
	/** 温度为空串时首页会去取天气 */
	public WeatherBean weatherBean = new WeatherBean();

	private MyThread() {
	}

	/**
	 * Synchronized so that threads calling at the same time still get the same single instance.
	 */
	public static synchronized MyThread getMyThread() {
		if (myThread == null) {
			myThread = new MyThread();
		}
		return myThread;
	}
}
