/*
 * Thin wrappers over Protocol for GET requests. Two of them pass I/O errors up, while httpRequest
 * turns a null result into an empty string.
 */
package norvilia.android.tsou.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import welrono.protocol.Protocol;

/**
 * GET 请求工具，url 须是完整地址；请求本身由 Protocol 发出。
 */
public class HttpRequestUtil {

	/** GET 请求，返回 UTF-8 正文 */
	public static String getHttpRequest(String url)
			throws ClientProtocolException, IOException {
		return Protocol.getHttpGep(url);
	}

	/**
	 * Makes the same call as getHttpRequest but declares only IOException.
	 */
	public static String getHttpGep(String url) throws IOException {
		return Protocol.getHttpGep(url);
	}

	/** 同 getHttpRequest，但出错时返回空串 */
	public static String httpRequest(String url) {
		String result = Protocol.getHttpRequest(url);
		return result == null ? "" : result;
	}
}
