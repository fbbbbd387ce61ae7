/*
 * Shows a toast from any thread by posting to a handler on the main looper; one toast is created
 * on first use and reused afterwards.
 */
package norvilia.android.tsou.tuils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import norvilia.android.tsou.activity.R;

public class ToastUtil {

	static Handler handler = new Handler(Looper.getMainLooper());
	static Toast toast = null;
	static Object synObj = new Object();

	public static void showUnConnectMessage(Context context) {
		showUnConnectMessage(context, R.string.waiting_no_net, Toast.LENGTH_SHORT);
	}

	public static void showUnConnectMessage(final Context act, final int msg, final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							// Only the first call's context, message and length build the toast;
							// later calls show that same toast again.
							if (toast == null) {
								toast = Toast.makeText(act, msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
