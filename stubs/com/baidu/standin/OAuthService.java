// Stand-in for Baidu's OAuth service at https://openapi.baidu.com/oauth/2.0/token (a plain
// sign-in stand-in). It listens on 127.0.0.1 as the device's proxy (http.proxyHost and
// http.proxyPort point at it): it answers CONNECT openapi.baidu.com:443, speaks TLS with the
// certificate kept beside it (openapi.baidu.com.p12), and answers the token request with
// {"access_token": ..., "expires_in": ...} made from the client id, or 401 for empty credentials
// (400 for a grant_type other than client_credentials).
package com.baidu.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class OAuthService {

    /** System property: the keystore; default stubs/com/baidu/standin/openapi.baidu.com.p12. */
    public static final String KEYSTORE_PROPERTY = "baidu.standin.keystore";

    private static final String HOST = "openapi.baidu.com";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final ServerSocket server;
    private final SSLContext tls;
    private int issued;

    public OAuthService() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY,
                "stubs/com/baidu/standin/openapi.baidu.com.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts answering; returns the port to set as http.proxyPort. */
    public int start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread connection = new Thread(() -> serve(client));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "baidu-oauth-standin");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** How many tokens it has issued. */
    public synchronized int issued() {
        return issued;
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            String connect = readHead(socket.getInputStream()).split("\r\n")[0];
            OutputStream out = socket.getOutputStream();
            if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, HOST, 443, true);
            secure.setUseClientMode(false);
            String request = readHead(secure.getInputStream()).split("\r\n")[0];
            String[] target = request.split(" ")[1].split("\\?", 2);
            Map<String, String> query = parse(target.length > 1 ? target[1] : "");
            String clientId = query.getOrDefault("client_id", "");
            String body;
            String status;
            if (!"client_credentials".equals(query.get("grant_type"))) {
                status = "400 Bad Request";
                body = "{\"error\":\"unsupported_grant_type\",\"error_description\":\"only client_credentials\"}";
            } else if (!target[0].equals("/oauth/2.0/token") || clientId.isEmpty()
                    || query.getOrDefault("client_secret", "").isEmpty()) {
                // Here only empty values are refused, so any non-empty client id and secret get a
                // token. The real Baidu service answers invalid_client for credentials it does not
                // know.
                status = "401 Unauthorized";
                body = "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id or secret\"}";
            } else {
                status = "200 OK";
                // The reply holds only access_token and expires_in, while the real Baidu token
                // response also carries fields such as refresh_token and scope.
                body = "{\"access_token\":\"" + token(clientId) + "\",\"expires_in\":2592000}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream secureOut = secure.getOutputStream();
            secureOut.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            secureOut.write(bytes);
            secureOut.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private synchronized String token(String clientId) {
        issued++;
        return "24." + Integer.toHexString(clientId.hashCode()) + "." + issued + "." + clientId;
    }

    /** Reads a request head up to its blank line (the token request has no body). */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            head.append((char) c);
        }
        return head.toString();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return values;
    }
}
