/*
 * Low-level HTTP helpers built on the Apache HttpClient bundled with Android and on
 * HttpURLConnection. Methods that take a relative path prefix url_Interface for JSON calls or
 * url_image for images, while getHttpGep and getHttpRequest take a full url. Each call creates its
 * own client, so no connection or cookie state is shared between calls. Failures are mostly
 * reported as a null return; getHttpGep and postUpLogo let IOException reach the caller.
 */
package welrono.protocol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import norvilia.android.tsou.bean.AdvDataShare;

public class Protocol {
	public static final String weibo = "http://weibo.cn";
	public static final String CID = "3";
	public static final String TELURL = "http://api.example/IMEI/saveImei?imei=";
	public static final String url_Interface = "http://api.example/MobiSoft/";
	
	public static final String url_image = "http://api.example/MobiSoftManage/upload/";


	/**
	 * Returns the body only for status 200; any other status leaves result null. A refused
	 * connection or a connect timeout is caught here as well, so callers see null rather than
	 * those exceptions.
	 */
	public static String getJsonData(String url)
			throws HttpHostConnectException, ConnectTimeoutException {
		HttpGet httpGet;
		HttpClient httpClient;
		String result = null;
		try {
			httpGet = new HttpGet(url_Interface + url);
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream in = httpResponse.getEntity().getContent();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				int len = -1;
				byte[] buff = new byte[1024];
				while ((len = in.read(buff)) != -1) {
					os.write(buff, 0, len);
				}
				in.close();
				byte[] contentByteArray = os.toByteArray();
				os.close();
				// Decoded with the platform default charset, not one taken from the response.
				result = new String(contentByteArray);
			}
		} catch (HttpHostConnectException e1) {
		} catch (ConnectTimeoutException e2) {
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Appends image_url to url_image and decodes the response, waiting up to 5000 ms to connect.
	 * Returns null on IOException or when the data is not a decodable image.
	 */
	public static Bitmap downLoadBitmap(String image_url) {
		Bitmap bitmap = null;

		InputStream in = null;
		try {
			URL url = new URL(url_image + image_url);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {// 关闭连接
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Same steps and results as downLoadBitmap.
	 */
	public static Bitmap downLoadBitmapFormURL(String imageURL) { //下载图片
		Bitmap bitmap = null;

		InputStream in = null;
		try {
			URL url = new URL(url_image + imageURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");  
			conn.connect();
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {// 关闭连接
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Posts params as a UTF-8 form body to url_Interface plus serviceUrl and joins the response
	 * lines; readLine strips line breaks, so a body with lines a and b becomes ab.
	 */
	public static String postRequestJsonData(String serviceUrl,
			List<NameValuePair> params) {
		HttpPost httpPost = new HttpPost(url_Interface + serviceUrl);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder builder = null;
		try {
			// Any failure during execute or while reading returns null.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				builder = new StringBuilder();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				for (String s = bufferedReader.readLine(); s != null; s = bufferedReader
						.readLine()) {
					builder.append(s);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// no body was read when the status was not 200
		if (builder == null) {
			return null;
		}
		return builder.toString();
	}
	/**
	 * Sends the string as form field data for the user id in AdvDataShare.userId, read at call
	 * time; the body is returned whatever the status, and IOException propagates.
	 */
	public static String postUpLogo(String bitmap) throws IOException{
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url_Interface +
                "User_upLogo?id="+AdvDataShare.userId);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
         nameValuePairs.add(new BasicNameValuePair("data", bitmap)); 
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                                                             HTTP.UTF_8));
        HttpResponse response = httpclient.execute(httppost);
        return EntityUtils.toString(response.getEntity());
    }
	/**
	 * Downloads an image identified by fileMD5 with a POST to the url_image base; the RANGE header
	 * bytes=0- asks for the whole content from the first byte.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap downLoadBitmapSave(String fileMd5) {
		Bitmap bitmap = null;
		HttpPost request = new HttpPost(url_image);
		request.addHeader("RANGE", "bytes=0-");
		AndroidHttpClient client = null;
		List<NameValuePair> loadFileParams = getLoadFileParams(fileMd5);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					loadFileParams, HTTP.UTF_8);
			request.setEntity(entity);
			client = AndroidHttpClient.newInstance("Android");
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream in = response.getEntity().getContent();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				int len = -1;
				byte[] buff = new byte[1024];
				while ((len = in.read(buff)) != -1) {
					os.write(buff, 0, len);
				}
				in.close();
				byte[] imageByteArray = os.toByteArray();
				os.close();
				bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0,
						imageByteArray.length);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Each failure path aborts the request and falls through to return null.
			request.abort();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			request.abort();
		} catch (IOException e) {
			e.printStackTrace();
			request.abort();
		} catch (Exception e) {
			e.printStackTrace();
			request.abort();
		} finally {
			// AndroidHttpClient must be closed after use; doing it in finally covers both success
			// and failure.
			if (client != null)
				client.close();
		}
		return bitmap;
	}

	/**
	 * Builds the single form field fileMD5 sent by downLoadBitmapSave.
	 */
	public static List<NameValuePair> getLoadFileParams(String fileMD5) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fileMD5", fileMD5));
		return params;
	}
	/**
	 * Returns the body for any status code, including error pages, decoded with the response's
	 * charset or UTF-8 when none is declared; IOException goes to the caller.
	 */
	public static String getHttpGep(String url) throws IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		
		System.out.println("url utf-8  " + url );
		HttpGet httpget = new HttpGet(url);
		response = httpclient.execute(httpget);
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}
	
	/**
	 * Same as getHttpGep, but every exception is swallowed and null is returned.
	 */
	public static String getHttpRequest(String url){
		HttpClient httpclient;
		HttpResponse response;
		String httpStr = null;
		try {
			httpclient = new DefaultHttpClient();
			System.out.println("url utf-8  " + url );
			HttpGet httpget = new HttpGet(url);
			response = httpclient.execute(httpget);
			httpStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
		}
		return httpStr;
	}
	
}
