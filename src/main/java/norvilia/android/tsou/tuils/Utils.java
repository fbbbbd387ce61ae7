/*
 * Static helpers for network state, one app-wide loading dialog, and device and package info. The
 * two dialog helpers share one static field, so showing a dialog closes the previous one even if
 * another screen opened it.
 */
package norvilia.android.tsou.tuils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import norvilia.android.tsou.activity.R;

public class Utils {

	/** 当前显示的加载对话框，同一时间只有一个 */
	private static ProgressDialog progressDialog;

	/** 网络是否已连接 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 显示加载对话框，先关掉还开着的那个 */
	public static void onCreateDialog(Context context) {
		onfinishDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
	}

	/** 关闭加载对话框；没有对话框时什么也不做 */
	public static void onfinishDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so no stale reference stays behind for
		// the next call.
		progressDialog = null;
	}

	/** 设备号（IMEI），读不到时为空串 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 应用名称 */
	public static String getAPPname(Context context) {
		return context.getApplicationInfo()
				.loadLabel(context.getPackageManager()).toString();
	}

	/** 清单里的 versionCode，读不到时为 0 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any positive server code look newer to the update check.
			return 0;
		}
	}
}
