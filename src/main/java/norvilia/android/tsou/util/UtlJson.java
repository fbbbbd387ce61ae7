/*
 * Calls update, message-count and registration endpoints through Protocol and turns their bodies
 * into beans, shared fields or plain values. getServerVersion stores what it reads in the MyThread
 * singleton instead of returning it, so other code picks up the version code and apk name from
 * there.
 */
package norvilia.android.tsou.util;

import com.g2.thread.MyThread;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import norvilia.android.tsou.bean.UpdateBean;

import welrono.protocol.Protocol;

public class UtlJson {
	
	public static UpdateBean getUpdateInfo(String url) {
		try {
			System.out.println("url  " + url);
			String newVerJSON = "";
			UpdateBean bean = new UpdateBean();
			try {
				newVerJSON = Protocol.getHttpGep(url);
				System.out.println("json  " + newVerJSON);
				JSONObject jsonObj = new JSONObject(newVerJSON);
				// An empty object {} still returns a bean whose fields were never set; a missing
				// key or a network error returns null instead.
				if (jsonObj.length() > 0) {
					bean.setAppName(jsonObj.getString("appName"));
					bean.setApkName(jsonObj.getString("apkName"));
					bean.setVerName(jsonObj.getString("verName"));
					bean.setVerCode(jsonObj.getString("verCode"));
					bean.setContent_ch(jsonObj.getString("content_ch"));
					bean.setContent_en(jsonObj.getString("content_en"));
					System.out.println("UpdateBean   " + bean.toString());
				}
				return bean;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 从待更新的服务器获取当前版本的详细信息
	public static boolean getServerVersion(String url) {
		MyThread myt = MyThread.getMyThread();
		try {
			String newVerJSON = Protocol.getHttpGep(url);
			System.out.println("json  " + newVerJSON);
			JSONObject jsonObj = new JSONObject(newVerJSON);
			if (jsonObj.length() > 0) {
				myt.g2ValueCode  =Integer.parseInt(jsonObj.getString("verCode"));
				myt.g2UpdateName = jsonObj.getString("apkName");
				System.out.println("'   ' " + myt.g2UpdateName+ "'  " + myt.g2ValueCode);
			}
			// Also true for an empty object, which leaves the singleton's previous values in
			// place; any exception, including a non-numeric verCode, yields false.
			return true;
		} catch (Exception e) {
		}
		return false;
	} 
	
	public static String getMsgNum(String url){
		System.out.println("urlreprot  " + url );
		String newVerJSON  = Protocol.getHttpRequest(url);
		System.out.println("josn  " + newVerJSON );
		return newVerJSON;
	}
	
	public static int getRegister(String url) {
		int errorStr = 0;
		System.out.println("url  " + url);
		try {
			String newVerJSON = Protocol.getHttpGep(url);
			System.out.println("josn  " + newVerJSON);
			// The body must be a bare integer: "1" gives 1, while text such as "ok" or a failed
			// request leaves 0.
			errorStr = Integer.parseInt(newVerJSON);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return errorStr;
	}
}
