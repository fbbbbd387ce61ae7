/*
 * Uses Robolectric to check that getWeatherImgId picks the expected drawable for a table of
 * phrases. The cases cover split phrases, overlapping words, unknown words and null. Each case
 * compares the resource id that the shadow drawable was created from.
 */
package com.g2.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import norvilia.android.tsou.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilTest {

	@Test
	public void weatherWordGivesItsIcon() {
		Context context = RuntimeEnvironment.getApplication();
		// the first word of "A转B" counts; 雷阵雨 is not 阵雨; an unknown word or none shows 晴
		Object[][] cases = { { "多云", R.drawable.duoyun }, { "小雨转中雨", R.drawable.xiaoyu },
				{ "阴转多云", R.drawable.yin }, { "雷阵雨", R.drawable.leizhenyu }, { "阵雨", R.drawable.zhenyu },
				{ "暴雨", R.drawable.baoyu }, { "大雨", R.drawable.dayu }, { "中雪", R.drawable.xue },
				{ "晴", R.drawable.qing }, { "雾", R.drawable.qing }, { null, R.drawable.qing } };
		for (Object[] c : cases) {
			// The phrase, printed as "null" for the null case, is the failure message, so a
			// failing case names itself.
			assertEquals(String.valueOf(c[0]), c[1],
					shadowOf(WeatherUtil.getWeatherImgId((String) c[0], context)).getCreatedFromResId());
		}
	}
}
