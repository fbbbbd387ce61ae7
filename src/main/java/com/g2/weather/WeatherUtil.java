/*
 * Fetches a city's weather as JSON and maps a weather phrase to an icon drawable.
 */
package com.g2.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;

import java.net.URLEncoder;

import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.util.UrlConnect;

import welrono.protocol.Protocol;

public class WeatherUtil {

	/** 天气词与图标，具体的在前（雷阵雨先于阵雨） */
	private static final String[] WEATHER_WORDS = { "暴雨", "大雨", "中雨", "小雨",
			"雷阵雨", "阵雨", "雪", "阴", "多云", "晴" };
	/**
	 * This array runs parallel to WEATHER_WORDS: index i of one matches index i of the other, so
	 * their length and order must agree.
	 */
	private static final int[] WEATHER_IMAGES = { R.drawable.baoyu,
			R.drawable.dayu, R.drawable.zhongyu, R.drawable.xiaoyu,
			R.drawable.leizhenyu, R.drawable.zhenyu, R.drawable.xue,
			R.drawable.yin, R.drawable.duoyun, R.drawable.qing };

	/**
	 * 向天气接口询问城市的天气，应答形如 {"cityName":"…","temp1":"…","weather":"…"}；
	 * 取不到时返回空的 bean。
	 */
	public static WeatherBean getWeatherJosn(String city) {
		// Any exception from encoding, the request or parsing is caught and ends in an empty bean.
		try {
			String json = Protocol.getHttpGep(UrlConnect.urlWeather
					+ URLEncoder.encode(city, "UTF-8"));
			WeatherBean bean = new Gson().fromJson(json, WeatherBean.class);
			if (bean != null) {
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WeatherBean();
	}

	/** 天气词对应的图标，"多云转晴" 按第一个词；认不出的用晴 */
	public static Drawable getWeatherImgId(String weatherWord, Context context) {
		int imageId = R.drawable.qing;
		if (weatherWord != null) {
			// Only the text before the first 转 is matched, so "小雨转中雨" checks "小雨" and gets the
			// xiaoyu icon.
			String first = weatherWord.split("转")[0];
			for (int i = 0; i < WEATHER_WORDS.length; i++) {
				// This is a contains test and the first hit wins, so "中雪" matches 雪, and 雷阵雨 must
				// stay before 阵雨.
				if (first.contains(WEATHER_WORDS[i])) {
					imageId = WEATHER_IMAGES[i];
					break;
				}
			}
		}
		return context.getResources().getDrawable(imageId);
	}
}
