package com.g2.weather;

/**
 * 一个城市的天气，字段名即天气接口 JSON 的键名；空的 bean 各项为空串。
 */
public class WeatherBean {

	private String cityName = "";// 城市
	private String temp1 = "";// 温度，如 "8℃~15℃"
	private String weather = "";// 天气，如 "多云转晴"

	public String getCityName() {
		return cityName;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getWeather() {
		return weather;
	}
}
