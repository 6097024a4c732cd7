/*
 * Shows a sign-in page in a full-screen WebView and watches each navigation; when a URL on the
 * configured domain is reached (other than the CAS, login-error or login-check URLs) it stores a
 * "loginSuccess" flag in SharedPreferences and starts HomeActivity. Static fields expose the
 * running activity and its WebView so the static stopLoading can reload the sign-in page itself.
 * Reachability is tested by opening a socket to the domain IP on port 80 on a Timer thread, and
 * network changes arrive through the application-wide listener registered only while visible. If
 * the host is unreachable and no login has ever been stored, CheckConnexionActivity opens.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Login-error retry counter; being static, it is shared by every instance for the life of the
     * process.
     */
    private static int countError;

    private static WebView m_webView;
    private static WebViewActivity m_instance;
    private SharedPreferences m_prefs_firstLogin;
    private boolean m_isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener () {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The fullscreen bit is clear when the system bars have been shown, so they are
                // hidden again 5000 ms later.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSystemControls();
                        }
                    }, 5000);
                }
            }
        });
        hideSystemControls();

        setIsVisible(true);

        WebViewActivity.m_instance = this;

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_web_view);

        m_prefs_firstLogin = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // An earlier successful login skips straight to HomeActivity, though the rest of onCreate
        // still runs and loads the WebView.
        if(m_prefs_firstLogin.getBoolean("loginSuccess",false)){
            //Start HomeActivity
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            //Clear all activities and start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }


        m_webView = findViewById(R.id.webview);
        m_webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {


                // A URL accepted by stopLoading is halted right after it starts, so the domain
                // page itself is never shown here.
                if(stopLoading(url)){
                    System.out.println("stopLoad");
                    view.stopLoading();
                    loginSuccess();

                    //Start HomeActivity
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    //Clear all activities and start new Activity
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else{
                    System.out.println("noStopLoad");
                }


            }//end onPageStarted method

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if(stopLoading(url.toString())){
                    loginSuccess();

                    //Start HomeActivity
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    //Clear all activities and start new Activity
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    // Returning true cancels this navigation; false lets the WebView load the URL
                    // normally.
                    return true;

                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }//end onPageFinished method

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Any load error triggers a reachability test, which may send the user to the
                // connection screen.
                checkConnection();

            }
        });

        // init webview settings
        WebSettings webSettings = m_webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setTextZoom(100);

        System.out.println("Android Version SDK : "+Build.VERSION.SDK_INT);


        // History, cache and cookies are wiped so every launch starts a fresh CAS session instead
        // of reusing a previous one.
        m_webView.clearHistory();
        m_webView.clearCache(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and later cookie removal is asynchronous; the null callback means
            // completion is not awaited before loadUrl.
            CookieManager.getInstance().removeAllCookies(null);
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().removeAllCookie();
        }

        m_webView.loadUrl(Configuration.url_cas());


    }

    @Override
    public void onBackPressed() {
        // Back navigates within the WebView instead of closing the activity; at the start of
        // history it does nothing.
        m_webView.goBack();
    }


    public static WebViewActivity instance() {
        return m_instance;
    }

    public static WebView webview() {
        return m_webView;
    }

    /**
     * Returns true only for URLs meaning the login finished. Checks run in order, so a URL
     * containing both the second CAS URL and the domain counts as not finished. A login-error URL
     * reloads the CAS page while countError is 0, 1 or 2; after the third retry it reaches 3 and
     * later errors are left to load.
     */
    public static boolean stopLoading(String url) {
        System.out.println("Check url = " + url);
        if(url.contains(Configuration.url_cas_2())){
            return false;
        }
        else if(url.contains(Configuration.url_login_error())){
            // Retry the login page a limited number of times
            if(countError<=2){
                countError++;
                webview().stopLoading();
                webview().loadUrl(Configuration.url_cas());
            }
            return false;

        }
        else if(!url.contains(Configuration.url_login_error())){
            // The login-check URL is an intermediate step and must not be treated as the end of
            // the login.
            if(url.contains(Configuration.url_login_check())){
                return false;
            }
            else if(url.contains(Configuration.get_domain_name())){
                return true;
            }

        }

        return false;
    }





    /**
     * apply writes the flag asynchronously; reads through the same SharedPreferences object see it
     * at once.
     */
    public void loginSuccess(){
        SharedPreferences.Editor editor = m_prefs_firstLogin.edit();
        editor.putBoolean("loginSuccess",true);
        editor.apply();
    }

    private void scheduleTest() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                //While the activity is visible, check the connection and reschedule the next check
                if (m_isVisible) {
                    checkConnection();
                    scheduleTest();
                }
            }
        }, 15000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemControls();
        setIsVisible(true);
        checkConnection();
        // getUrl is null before any page has been committed, so the domain check is skipped then.
        String url = m_webView.getUrl();
        if(url!=null){
            // Once the WebView has drifted off the configured domain, returning to the activity
            // restarts the sign-in flow.
            if(!url.contains(Configuration.get_domain_name())){
                m_webView.loadUrl(Configuration.url_cas());
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        setIsVisible(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setIsVisible(false);
    }

    /**
     * The connectivity listener is held only while visible, so network changes do not open screens
     * from a paused activity.
     */
    void setIsVisible(boolean isVisible) {
        if (isVisible) {
            m_isVisible = true;
            MyApplication.getInstance().setConnectivityListener(this);

        }
        else {
            m_isVisible = false;
            MyApplication.getInstance().setConnectivityListener(null);

        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        changeScreen(isConnected);

    }

    private void checkConnection(){

        Timer timer = new Timer();
        // The socket test runs on the Timer's own thread because Android forbids network I/O on
        // the main thread; the zero delay runs it at once.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                boolean result = isReachable(Configuration.get_domain_ip(), 80);
                if(result){
                    changeScreen(true);
                }else{
                    changeScreen(false);
                }

            }
        }, 0);
    }

    private void changeScreen(boolean isConnected) {
        if(!isConnected){
           // Only users who have never logged in are redirected; a stored login keeps the current
           // screen even when offline.
           if(!m_prefs_firstLogin.getBoolean("loginSuccess",false)){
               Intent i = new Intent(this, CheckConnexionActivity.class);
               startActivity(i);
           }
        }

    }

    private void hideSystemControls() {
        // Immersive mode hides both the status and navigation bars; a swipe reveals them, which
        // the listener set in onCreate undoes.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }



    public  boolean pingIP(String ip) {
        int exitValue = -1;
        Runtime runtime = Runtime.getRuntime();
        Process pingProcess = null;
        try {
            pingProcess = runtime.exec("/system/bin/ping -c 1 "+ip);
            exitValue = pingProcess.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println(" Exception:"+e);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Exception:"+e);
            return false;
        }
        if (exitValue == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Success means a TCP connection was made within 2000 ms; a timeout, refused connection or
     * unresolvable host all return false.
     */
    private boolean isReachable(String host, int port) {
        InetSocketAddress sa = new InetSocketAddress(host, port);
        // try-with-resources closes the socket right after the connection test, whether or not it
        // succeeded.
        try (Socket sock = new Socket()) {
            sock.connect(sa, 2000);
            return true;
        } catch (SocketTimeoutException stex) {
            System.out.println("SocketTimeoutException " + host + ":" + port + " " + stex);
        } catch (IOException ioex) {
            System.out.println("IOException - Unable to connect to " + host + ":" + port + " " + ioex);
        }
        return false;
    }



}
