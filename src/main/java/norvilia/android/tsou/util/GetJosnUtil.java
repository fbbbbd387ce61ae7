/*
 * Fetches JSON over HTTP through HttpRequestUtil and turns it into beans or plain values for the
 * UI. The two list methods parse a top-level JSON array and copy fixed string keys from each
 * object into a new bean. They return null, not an empty list, when nothing is parsed. getMsgRes
 * hands back the raw body, and getLogin reads the numeric id field of a JSON object, falling back
 * to 0.
 */
package norvilia.android.tsou.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norvilia.android.tsou.bean.HomeBean;
import norvilia.android.tsou.bean.ProductCenterBean;

public class GetJosnUtil {
	
	public static List<HomeBean> getCityColumn(String url) {
		try {
			System.out.println("url  " + url );
			// A null url leaves this empty, so the JSONArray constructor below throws and the
			// method returns null.
			String newVerJSON = "";
			List<HomeBean> list = new ArrayList<HomeBean>();
			if (null != url ) {
				newVerJSON = HttpRequestUtil.httpRequest(url);
			};
			System.out.println("json  " + newVerJSON );
			JSONArray jsonArray = new JSONArray(newVerJSON);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					HomeBean bean = new HomeBean();
					// getString throws when any of the five keys is missing, so one incomplete
					// entry discards the whole list through the catch.
					bean.setChid(obj.getString("chid"));
					bean.setChname(obj.getString("chname"));
					bean.setChtype(obj.getString("chtype"));
					bean.setCid(obj.getString("cid"));
					bean.setLogo(obj.getString("logo"));
					System.out.println("HOMEBEAN   " + bean.toString());
					list.add(bean);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for an empty array [] and for any parse failure; callers must handle null rather
		// than an empty list.
		return null;
	}
	
	public static List<ProductCenterBean> getColumnTo(String url) {
		try {
			System.out.println("url  " + url );
			String newVerJSON = "";
			List<ProductCenterBean> list = new ArrayList<ProductCenterBean>();
			if (null != url ) {
				newVerJSON = HttpRequestUtil.httpRequest(url);
			};
			System.out.println("json  " + newVerJSON );
			JSONArray jsonArray = new JSONArray(newVerJSON);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ProductCenterBean bean = new ProductCenterBean();
					bean.setId(obj.getString("id"));
					bean.setTitle(obj.getString("title"));
					bean.setDes(obj.getString("des"));
					System.out.println("HOMEBEAN   " + bean.toString());
					list.add(bean);
				}
				return list;
			}  
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	  }
	
	public static String getMsgRes(String url) {
		System.out.println("url  " + url );
		String newVerJSON = null;
		try {
			newVerJSON = HttpRequestUtil.getHttpRequest(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
		System.out.println("josn  " + newVerJSON );
		return newVerJSON;
	}
	
	public static int getLogin(String url) {
		int errorStr = 0;
		try {
			System.out.println("url  " + url );
			try {
				String newVerJSON = HttpRequestUtil.getHttpGep(url);
				JSONObject obj = new JSONObject(newVerJSON);
				System.out.println("json1  " + obj.getString("id") );
				// For a body such as {"id":"12"} the result is 12; an IOException or a missing id
				// leaves the initial 0.
				errorStr = Integer.parseInt(obj.getString("id"));
			} catch (IOException e) {
				e.printStackTrace();
			};
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorStr;
	}
	
}
