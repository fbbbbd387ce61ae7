/*
 * Caches the screen density in a singleton. initInstance must run first, or getInstance returns
 * null.
 */
package norvilia.android.tsou.tuils;

import android.content.Context;

/**
 * 像素与 dip 换算，按屏幕密度。
 */
public class DensityUtil {

	private static DensityUtil instance;
	private float scale;

	private DensityUtil(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
	}

	public static void initInstance(Context context) {
		instance = new DensityUtil(context);
	}

	public static DensityUtil getInstance() {
		return instance;
	}

	/** px 换算成 dip */
	public int px2dip(float pxValue) {
		// Adding 0.5 rounds the result: 100 px at density 1.5 gives 66.67, plus 0.5 is 67.17,
		// which truncates to 67.
		return (int) (pxValue / scale + 0.5f);
	}
}
