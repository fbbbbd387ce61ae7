/*
 * Wraps one private SharedPreferences file named by Constants.USER_NAME_PRE and copies its entries
 * into public fields on construction.
 */
package norvilia.android.tsou.util;

import android.content.Context;
import android.content.SharedPreferences;

import norvilia.android.tsou.tuils.Constants;

// 配置文件类
public class MyPreference {
	public SharedPreferences sPreferences;
	public SharedPreferences.Editor editor;// 配置文件编辑对象

	public String userName;// 用户名（授权）

	public String passWord;// 密码

	public String userId;// 用户id

	/**
	 * Loaded from the key isupdate, not updateId, and becomes null when that key is absent.
	 */
	public String updateId = "";
	
	public long dateTime;
	

	public String weather;
	
	public String strweather;
	
	public String cityname;

	public MyPreference(Context ctx) {

		sPreferences = ctx.getSharedPreferences(Constants.USER_NAME_PRE, // 为配置文件（文件名）
				Context.MODE_PRIVATE);// 存取模式私有
		editor = sPreferences.edit();// 获取编辑器对象
		loadFromPref();
	}

	// 查询
	public void loadFromPref() {
		userName = sPreferences.getString("userName", null);
		passWord = sPreferences.getString("passWord", null);
		userId = sPreferences.getString("userId", null);
		updateId = sPreferences.getString("isupdate", null);
		// 0 when no time was ever stored.
		dateTime = sPreferences.getLong("dateTime",0 );
		weather = sPreferences.getString("weather",null);
		strweather = sPreferences.getString("strweather",null);
		cityname = sPreferences.getString("cityname",null);
	}

	// 存储
	public Boolean saveToPref() {
		boolean res;
		try {
			// Commits only edits already placed on editor; the public fields are never written
			// back, so callers must put values through editor first. Returns false if commit fails
			// or throws.
			res = editor.commit();// 提交
		} catch (Exception e) {
			res = false;
		}
		return res;
	}

}
