package net.obdefen.util.network;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

/**
 * Plain HTTP helpers. Calls block, so they must not run on the main thread.
 */
public class NetworkUtil {

	public NetworkUtil() {
	}

	/**
	 * Sends a GET request to url with the parameters appended as a UTF-8 query string, and returns
	 * the body as UTF-8 text. url must already end in "?". A status other than 200
	 * throws an Exception, as do network errors.
	 */
	public String doGetHttp(String url, List<NameValuePair> params) throws Exception {
		// パラメータをUTF-8でURLエンコードしてURLの末尾に付ける
		String paramString = URLEncodedUtils.format(params, "UTF-8");
		HttpGet get = new HttpGet(url + paramString);

		CloseableHttpClient c = HttpClients.createDefault();
		try {
			HttpResponse response = c.execute(get);

			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				// 200以外はエラー
				throw new Exception("HTTP status " + response.getStatusLine().getStatusCode());
			}

			HttpEntity entity = response.getEntity();
			return EntityUtils.toString(entity, "UTF-8");
		} finally {
			// 接続を解放する
			c.close();
		}
	}
}
