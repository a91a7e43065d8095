/*
 * Tests the token cache against a local OAuth server that the HTTP proxy settings point at. Each
 * test starts a fresh server on a free port and sets http.proxyHost and http.proxyPort to it. It
 * also resets the TokenManager got from getInstance to null credentials, so a token cached by an
 * earlier test is not reused. The server's issued() count shows how many tokens were actually
 * handed out.
 */
package com.quanovo.app.makevoice.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.speechsynthesizer.utility.token.TokenManager;
import com.baidu.standin.OAuthService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    private OAuthService oauth;
    private TokenManager tokens;

    @Before
    public void startOAuth() throws Exception {
        oauth = new OAuthService();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(oauth.start()));
        tokens = TokenManager.getInstance(RuntimeEnvironment.getApplication());
        tokens.setCredentials(null, null);
    }

    @After
    public void stopOAuth() throws Exception {
        oauth.stop();
    }

    /** Issue 6, Done when 4: fetches through the proxy stand-in, caches, refetches after clearToken or new credentials. */
    @Test
    public void fetchesCachesAndRefetches() {
        tokens.setCredentials("key-a", "secret-a");
        String first = tokens.getToken();
        // The server ends each token with a dot and the client id (e.g. 24.<hash>.1.key-a), so the
        // suffix shows which key was sent.
        assertTrue(first, first.endsWith(".key-a"));
        // Setting the same pair again must keep the cache. assertSame demands the very same string
        // object, and issued staying at 1 confirms no second fetch.
        tokens.setCredentials("key-a", "secret-a");
        assertSame(first, tokens.getToken());
        assertEquals(1, oauth.issued());
        tokens.clearToken();
        String second = tokens.getToken();
        assertNotEquals(first, second);
        assertEquals(2, oauth.issued());
        // New credentials must drop the cached token, so this is the third token the server
        // issues.
        tokens.setCredentials("key-b", "secret-b");
        assertTrue(tokens.getToken().endsWith(".key-b"));
        assertEquals(3, oauth.issued());
    }

    /** Issue 6, Done when 4: null without credentials, and when the stand-in is unreachable. */
    @Test
    public void nullWithoutCredentialsOrService() throws Exception {
        assertNull(tokens.getToken());
        // An empty secret must also give null, and issued staying at 0 shows no token was handed
        // out.
        tokens.setCredentials("key-a", "");
        assertNull(tokens.getToken());
        assertEquals(0, oauth.issued());
        // Once the server socket is closed, a fetch for new credentials cannot get through, and
        // getToken must give null rather than throw.
        oauth.stop();
        tokens.setCredentials("key-c", "secret-c");
        assertNull(tokens.getToken());
    }
}
