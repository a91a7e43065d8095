/*
 * Caches one OAuth access token for the speech service and renews it on demand. Callers first pass
 * the key pair to setCredentials, which drops the cached token whenever either value changes.
 * getToken then returns the cached token, or, when none is held or the deadline has passed, blocks
 * while requestToken posts the client-credentials request. That request goes through a client from
 * createHttpClient, and parseTokenResponse stores the token and a nanoTime deadline. A single
 * instance, built around the application context, holds this state for the whole process.
 */
package com.baidu.speechsynthesizer.utility.token;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.io.IOException;
import java.security.KeyStore;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存百度开放平台的 access token：token 为空或已过期时，用 client_id/client_secret 重新请求并更新。
 */
public class TokenManager {

	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still share one
	 * object.
	 */
	private static TokenManager instance = null;
	private String accessToken;
	/**
	 * Deadline on the System.nanoTime scale, not wall-clock time; together with a null token, zero
	 * means nothing is cached.
	 */
	private long expireTime;
	private Context context;
	private String clientId; //Api key
	private String clientSecret; //Secret key

	private TokenManager(Context context){
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized TokenManager getInstance(Context ctx){
		if(instance == null){
			instance = new TokenManager(ctx);
		}
		return instance;
	}

	/**
	 * A field missing from the reply leaves the matching cached value untouched, and malformed
	 * JSON is only logged, so a failed parse keeps whatever token was held before.
	 */
	private void parseTokenResponse(String content){
		try {
			JSONObject jo = new JSONObject(content);
			if(jo.has("access_token")) {
				this.accessToken = jo.getString("access_token");
				SpeechLogger.logD("token received");
			}
			if(jo.has("expires_in")) {
				int expires_in = jo.getInt("expires_in");
				// Lifetime is capped at one day: expires_in of 2592000 seconds gives min(2592000,
				// 86400) = 86400, so the deadline is now plus 86,400,000,000,000 ns; the
				// multiplication is done in long so it cannot overflow int.
				this.expireTime = System.nanoTime() + Math.min(expires_in, 24 * 60 * 60) * 1000000000L;//保守的刷新时间
				SpeechLogger.logD("expires " + expires_in);
			}
		} catch (JSONException e) {
			SpeechLogger.logD(e.toString());
		}
	}

	/**
	 * Runs on the calling thread; a non-200 status or a network error leaves the cache as it was,
	 * so getToken can still return null or the old token.
	 */
	private void requestToken(String id, String secret) {
		// 用 HTTP 直接客户端直接请求返回数据
		HttpClient httpclient = createHttpClient();
		String url = buildTokenUrl(id, secret);
		HttpPost httppost = new HttpPost(url);
		try {
			HttpResponse response = httpclient.execute(httppost);
			// The body is read before the status is checked, so it is consumed in every case; only
			// a 200 reply is parsed.
			String response_data = EntityUtils.toString(response.getEntity());
			SpeechLogger.logV(String.format(Locale.getDefault(),
					"token response code:%1$d", response.getStatusLine().getStatusCode()));
			if(response.getStatusLine().getStatusCode() == 200){
				parseTokenResponse(response_data);
			}
		} catch (ClientProtocolException e) {
			SpeechLogger.logD(e.toString());
		} catch (IOException e) {
			SpeechLogger.logD(e.toString());
		}
	}

	/**
	 * 拼接 https://openapi.baidu.com/oauth/2.0/token 的请求地址
	 */
	private String buildTokenUrl(String id, String secret) {
		List<NameValuePair> qparams = new LinkedList<NameValuePair>();
		qparams.add(new BasicNameValuePair("grant_type", "client_credentials"));
		qparams.add(new BasicNameValuePair("client_id", id));
		qparams.add(new BasicNameValuePair("client_secret", secret));
		// Values are URL-encoded as UTF-8, so a secret containing characters such as & or = cannot
		// split the query string.
		String param = URLEncodedUtils.format(qparams, "utf-8");
		return new StringBuilder().append("https://openapi.baidu.com/oauth/2.0/token?").append(param).toString();
	}

	/**
	 * Builds an HTTP/1.1 client with 30 s connect and read timeouts, plain sockets on port 80, TLS
	 * through TokenSocketFactory with strict host-name checks on port 443, and the system proxy
	 * when one is set.
	 */
	private HttpClient createHttpClient(){
		HttpClient client;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sf = new TokenSocketFactory(this, trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();

			//设置代理

			ConnectManager connectManager = new ConnectManager(context);
			String proxyHost = connectManager.getProxy();
			String proxyPort = connectManager.getProxyPort();
			// A proxy is used only when the host is non-empty; a port that Integer.valueOf cannot
			// parse throws into the catch below.
			if (!TextUtils.isEmpty(proxyHost)) {
				SpeechLogger.logD("host: " + proxyHost + ",port: " + proxyPort);
				HttpHost proxy = new HttpHost(proxyHost, Integer.valueOf(proxyPort));
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			// Any failure while building the configured client falls back to a default client with
			// none of the settings above.
			client = new DefaultHttpClient();
		}
		return client;
	}

	public String getToken(){
		String token = null;
		SpeechLogger.logD(String.format("getToken token is %1$s,%2$s,%3$s", TextUtils.isEmpty(accessToken),
				TextUtils.isEmpty(clientId),TextUtils.isEmpty(clientSecret)));

		/**
		 * 除过首次获取token，其他情况token的更新都是无感知的，即调用方对token的更新过程不会感知到。
		 */
		if(!TextUtils.isEmpty(clientId)
				&& !TextUtils.isEmpty(clientSecret)) {
			// The token and deadline are tested only once the lock is held, so a caller that
			// waited sees the result of the refresh before it instead of sending its own request.
			synchronized (this){
				if(TextUtils.isEmpty(accessToken) //未获取到token的，说明还木有走到更新token这一步
						|| System.nanoTime() >= expireTime) {//验证该token是否可用，不可用时则重新请求
					requestToken(clientId, clientSecret);
				}
			}
			// Read after the lock is released, so this is whatever the last refresh left, which is
			// null if no request has succeeded yet.
			token = accessToken;
		}
		return token;
	}

	/**
	 * 非常重要的一个方法，在这里设置好id和secret等信息
	 */
	public final void setCredentials(String id, String secret){
		// TextUtils.equals treats two nulls as equal, so passing the same pair again, null
		// included, keeps the cached token.
		if(!TextUtils.equals(id, this.clientId) //如果新认证数据和旧认证不同
				|| !TextUtils.equals(secret, this.clientSecret)) { //则，清空旧的token，这样就可以通过验证更新token了
			clearToken();
		}

		clientId = id;
		clientSecret = secret;
	}

	/**
	 * The null token alone makes the next getToken with credentials request a new one; zeroing the
	 * deadline resets the rest of the cached state.
	 */
	public void clearToken(){
		accessToken = null;
		expireTime = 0;
	}

}
