/*
 * Stand-in for the Android platform class android.net.http.AndroidHttpClient, which was removed
 * from the SDK (android-all 35 lacks it). Only what welrono.protocol.Protocol calls is here; the
 * work is done by Apache HttpClient 4.5's DefaultHttpClient (HttpClients.createDefault() fails here:
 * android-all's own org.apache.http.conn.ssl classes come first on the class path).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final CloseableHttpClient delegate;

	private AndroidHttpClient(CloseableHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return new AndroidHttpClient(client);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		try {
			delegate.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
