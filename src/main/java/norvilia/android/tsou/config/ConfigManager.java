/*
 * Static helpers for app settings. The user guide flag is read from and written to the private
 * "config" shared preferences. The soft keyboard is shown or hidden for a given view, and the
 * isForOpenMarket flag is read from the application's manifest meta-data. Folder and file name
 * constants are declared alongside for building storage paths.
 */
package norvilia.android.tsou.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ConfigManager {
	private static final String TAG = "ConfigManager";
	public static final String CONFIG_PREFS_NAME = "config";
	public static final String APP_FOLDER = "norvilia";
	public static final String BITMAP_CACHE_FOLDER = "images";
	public static final String UPDATE_FILE = "update";
	public static final String BITMAP_CACHE_FILE = "files";
	public static final String VOICE_FILE = "voices";
	public static final String META_DATA_IS_FOR_OPEN_MARKET = "isForOpenMarket";
	public static final String META_DATA_CHANNEL_ID = "channel_id";
	public static final String PREFS_KEY_USER_GUIDE = "user_guide";
	public static final String PREFS_KEY_UUID = "app_uuid";
	
	
	
	/**
	 * Returns false until saveShowedUserGuideState has stored true, because false is the default
	 * for a missing key. The value is logged at error level under a shortcut-named message.
	 */
	public static boolean isShowedUserGuide(Context context) {
		SharedPreferences preference = context.getSharedPreferences(
				CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		boolean isShowUserGuide = preference.getBoolean(PREFS_KEY_USER_GUIDE, false);
		Log.e(TAG, "isCreatedShorcut() isCreatedShorcut = " + isShowUserGuide);
		return isShowUserGuide;
	}
	
	
	/**
	 * Hiding uses the view's window token, so the view must be attached to a window for the
	 * request to apply; flag 0 adds no extra conditions.
	 */
	public static void hideTheKeyboard(Context context, View view){
		InputMethodManager mInputMethodManger = 
				(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
	}
	
	public static void displayTheKeyboard(Context context, View view){
		InputMethodManager mInputMethodManger = 
				(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManger.showSoftInput(view, 0);
		
	}
	
	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored here.
	 */
	public static void saveShowedUserGuideState(Context context, boolean isShow) {
		SharedPreferences prefereance = context.getSharedPreferences(
				CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefereance.edit();
		edit.putBoolean(PREFS_KEY_USER_GUIDE, isShow);
		edit.commit();
	}
	
	/**
	 * Starts at true, so a failed package lookup reports true.
	 */
	public static boolean isForOpenMarket(Context context) {
		boolean isForOpenMarket = true;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getBoolean gives false when the meta-data has no isForOpenMarket key.
			isForOpenMarket = applicationInfo.metaData
					.getBoolean(META_DATA_IS_FOR_OPEN_MARKET);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isForOpenMarket;
	}
}
