/*
 * Holds shared static dialog state; startProgressDialog posts empty message 0 to the static
 * handler from a new thread, so handler must be assigned first.
 */
package norvilia.android.tsou.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class InfoProgressDialog {

	public static MyPreference myPreference;

	public static ProgressDialog pd;

	public static Handler handler;

	public Context mContext;

	public static void startProgressDialog() {
		new Thread() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}.start();
	}

}
