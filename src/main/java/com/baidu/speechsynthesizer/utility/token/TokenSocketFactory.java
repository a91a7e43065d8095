package com.baidu.speechsynthesizer.utility.token;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TokenManager 的 https 套接字工厂：信任库为空，所以信任所连的服务器的证书；主机名仍由 TokenManager
 * 设置的校验器检查。
 */
class TokenSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	TokenSocketFactory(TokenManager manager, KeyStore truststore) throws Exception {
		super(truststore);
		TrustManager trustServer = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		sslContext.init(null, new TrustManager[] { trustServer }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
