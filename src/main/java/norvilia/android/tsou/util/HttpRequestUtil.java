package norvilia.android.tsou.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * GET 请求工具，url 须是完整地址，原样发出（不再编码）。
 */
public class HttpRequestUtil {

	/** GET 请求，返回 UTF-8 正文；状态码不是 200 时返回 null */
	public static String getHttpRequest(String url)
			throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			return null;
		}
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

	public static String getHttpGep(String url) throws IOException {
		return getHttpRequest(url);
	}

	/** 同 getHttpRequest，但出错或无正文时返回空串 */
	public static String httpRequest(String url) {
		try {
			String result = getHttpRequest(url);
			return result == null ? "" : result;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
