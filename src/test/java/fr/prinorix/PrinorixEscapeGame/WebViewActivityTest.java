/*
 * Tests the web login screen, which loads Configuration.url_cas() into a WebView and reacts to the
 * pages it starts loading. A game page stores loginSuccess and opens home with CLEAR_TOP. The CAS
 * page and login_check pages are left to load. An error page reloads the CAS page three times at
 * most. Page events are simulated by calling the WebViewClient directly. A local account server
 * runs in each test, so the connection probe succeeds unless a test stops the server.
 */
package fr.prinorix.PrinorixEscapeGame;

import static fr.prinorix.PrinorixEscapeGame.TestSupport.assertStarts;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private HttpServer server;
    /**
     * Both fields are rebuilt for each test by openLoginPage, since JUnit makes a new instance per
     * test.
     */
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void openLoginPage() throws IOException {
        server = AccountServer.start(AccountServer.ACCOUNTS);       // the probe finds the server
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SharedPreferences login() {
        return activity.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** Tells the WebViewClient that a page starts loading, as the WebView would. */
    private void pageStarted(String url) {
        // onPageStarted is called without a real load, so the WebView's last loaded URL changes
        // only when the client itself calls loadUrl.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void gamePageLogsIn() {
        // The CAS page is the first URL loaded on creation.
        assertEquals(Configuration.url_cas(), shadowOf(webView).getLastLoadedUrl());
        pageStarted("http://play.sample-quiz.example/jeu");
        assertTrue(login().getBoolean("loginSuccess", false));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertStarts(HomeActivity.class, home);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void casAndLoginCheckPagesKeepLoading() {
        pageStarted(Configuration.url_cas());
        pageStarted("http://play.sample-quiz.example/login_check?ticket=ST-1");
        // Neither of these pages counts as a login, so nothing is stored and no screen starts.
        assertFalse(login().getBoolean("loginSuccess", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginErrorReloadsCasPageThreeTimesAtMost() {
        // Each round first loads about:blank so that a reload by the client shows up. Rounds 1 to
        // 3 expect the CAS URL again, and round 4 expects about:blank to remain, so the client
        // stops reloading after three errors.
        for (int i = 1; i <= 4; i++) {
            webView.loadUrl("about:blank");
            pageStarted("http://play.sample-quiz.example/abonnement");
            assertEquals(i <= 3 ? Configuration.url_cas() : "about:blank", shadowOf(webView).getLastLoadedUrl());
        }
        assertFalse(login().getBoolean("loginSuccess", false));
    }

    @Test
    public void storedLoginOpensHomeAtOnce() {
        login().edit().putBoolean("loginSuccess", true).apply();
        // A second screen created with loginSuccess already stored opens home straight from setup,
        // before any page event.
        WebViewActivity again = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertStarts(HomeActivity.class, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void loadErrorWithServerDownOpensConnectionScreen() {
        // Stopping the server before the screen is created makes the probe fail.
        server.stop(0);
        WebViewActivity offline = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertStarts(CheckConnexionActivity.class, nextStarted(offline));   // onResume's probe
        WebView page = offline.findViewById(R.id.webview);
        // A load error, even with a null request and a null error, starts the connection screen a
        // second time.
        shadowOf(page).getWebViewClient().onReceivedError(page, null, null);
        assertStarts(CheckConnexionActivity.class, nextStarted(offline));
    }
}
