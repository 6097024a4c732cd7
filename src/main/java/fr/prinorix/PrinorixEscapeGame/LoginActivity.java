/*
 * Login screen that sends the typed email to a configured server address and routes the user on
 * the answer, while it watches Internet reachability. The button starts a ThreadServer, which
 * fetches the response off the main thread and hands the result string back to showResult on the
 * UI thread. A successful login sets the "loginSuccess" flag in the "Login" preferences.
 * changeScreen reads that flag to decide whether a lost connection should open
 * CheckConnexionActivity. While the screen is visible, a chain of timers probes port 80 of the
 * configured host every 15 seconds; onResume starts the chain and onPause stops it.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Set to true by onCreate and onResume, and to false by onPause and onStop. The 15-second
     * timer task reads it before it probes and re-arms, so the chain ends once the screen is
     * hidden.
     */
    private boolean m_isVisible;
    /**
     * Holds the Timer most recently created by scheduleTest; each re-arm replaces it, so onPause
     * cancels the latest one.
     */
    private Timer m_testTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setIsVisible(true);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // The logo takes half the screen height minus 100 pixels, e.g. a 1920-pixel-tall display
        // gives 860; requestLayout makes the new height take effect.
        findViewById(R.id.lblLogo).getLayoutParams().height = size.y / 2 - 100;
        findViewById(R.id.lblLogo).requestLayout();

        try {
            // The version name comes from the installed package info; if the lookup throws, the
            // label keeps the text from the layout.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView)findViewById(R.id.lblVersion2)).setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.checkLogin();
            }
        });
    }

    /**
     * The email is URL-encoded and appended to the configured server address; the request runs on
     * a ThreadServer, which later calls showResult on the UI thread.
     */
    private void checkLogin() {
        String email = ((EditText)findViewById(R.id.editLogin)).getText().toString();
        (new ThreadServer(LoginActivity.this, Configuration.url_eg_serv() + Uri.encode(email))).start();
    }

    /**
     * Runs on the UI thread with the server's "result" value. It is null when the request or the
     * JSON parsing failed, "0" for an invalid or inactive account, and any other value counts as a
     * successful login.
     */
    public void showResult(String _result)
    {
        if(_result == null) {
            // Serveur injoignable ou réponse sans résultat.
            Snackbar.make(findViewById(android.R.id.content), "Problème de connexion", Snackbar.LENGTH_LONG).show();
        }
        else if(_result.equals("0")) {
            // Both dialog buttons open a web page through openUrl; cancelling the dialog leaves
            // the user on the login screen.
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Compte non valide ou inactif")
                    .setCancelable(true)
                    .setMessage("Vous devez posséder le kit téléchargeable clé en main Escape Game Numerix pour bénéficier du contenu de l'application.\n" +
                            "Si vous avez déjà acheté le jeu physique, merci d'activer votre compte en vous connectant sur le site escapegame.numerix.example")
                    .setPositiveButton("Activer mon compte", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl("http://escapegame.numerix.example");
                        }
                    })
                    .setNeutralButton("Acheter le jeu", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl("https://www.boutique.example/notice/escape-game-numerix.html");
                        }
                    })
                    .show();
        }
        else {
            // Connexion réussie. Save result to free later use.
            SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
            // The flag persists across launches: StartupActivity reads it to skip this screen, and
            // changeScreen reads it to stop redirecting on network loss. apply writes it in the
            // background.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("loginSuccess", true);
            editor.apply();

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // If a HomeActivity is already in the task, CLEAR_TOP closes the activities above it
            // instead of stacking another copy over them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    // Ouvre une page web.
    private void openUrl(String _url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
        startActivity(browserIntent);
    }

    /**
     * Each Timer fires once after 15000 ms, and its task re-arms by calling scheduleTest again,
     * which creates a new Timer. The result is one probe every 15 seconds for as long as
     * m_isVisible stays true.
     */
    private void scheduleTest() {
        m_testTimer = new Timer();
        m_testTimer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               // Read on the timer thread when the task fires, so a task that was
                               // pending when the screen was hidden does nothing and the chain
                               // stops.
                               if(m_isVisible) {
                                   checkConnection();
                                   scheduleTest();
                               }
                           }
                       }
                , 15000);           // Teste la connexion Internet toutes les 15 sec.
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag must be true before scheduleTest, or the first tick would end the chain at
        // once.
        setIsVisible(true);
        scheduleTest();         // Relance le test périodique, arrêté quand l'écran est caché.

        checkConnection();      // Check de la connexion dès l'affichage de l'écran.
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
        // m_testTimer is set here because onResume always runs before onPause; cancelling it drops
        // the pending 15-second task.
        m_testTimer.cancel();
    }

    /**
     * Becoming visible registers this activity as the app-wide connectivity listener, and becoming
     * hidden clears it, so network callbacks stop reaching a screen in the background.
     */
    void setIsVisible(boolean _visible) {
        if(_visible) {
            m_isVisible = true;
            MyApplication.getInstance().setConnectivityListener(this);
        }
        else {
            m_isVisible = false;
            MyApplication.getInstance().setConnectivityListener(null);
        }
    }


    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The receiver's state is handled like a probe result: only a lost connection with no
        // earlier login changes anything.
        changeScreen(isConnected);
    }

    // À l'affichage de l'écran (événement onResume) puis périodiquement,
    // Vérification de la connexion Internet en ouvrant un socket vers le domaine configuré.
    private void checkConnection() {
        // A new Timer with zero delay runs the blocking socket probe on a background thread rather
        // than the UI thread; one probe can take up to the 2-second connect timeout.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               if(isReachable(Configuration.get_domain_ip(), 80)) {
                                   changeScreen(true);
                               }
                               else {
                                   changeScreen(false);
                               }
                           }
                       }
                , 0);
    }

    private void changeScreen(boolean isConnected) {    // Change le contenu de l'écran en fonction de l'état de la connexion Internet et du succès de connexion
        // Vérification que le user s'est déjà connecté.
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The flag defaults to false until showResult records a login. For example, a first launch
        // while offline opens CheckConnexionActivity, but a user who has logged in once is never
        // redirected. A true state does nothing here.
        boolean loginSuccess = prefs.getBoolean("loginSuccess", false);

        if(!isConnected && !loginSuccess) {
            Intent intent = new Intent(this, CheckConnexionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reachability is tested with a TCP connect limited to 2000 ms. A timeout, an unresolvable
     * name or any other I/O error gives false, and try-with-resources closes the socket in every
     * case.
     */
    private boolean isReachable(String domain, int port)
    {
        InetSocketAddress sa = new InetSocketAddress(domain, port);
        boolean retour = false;

        try (Socket ss = new Socket()) {
            ss.connect(sa, 2000);

            retour = true;
        } catch (SocketTimeoutException e) {
            System.out.println("SocketTimeoutException " + domain + ":" + port + " " + e);
        } catch (IOException e) {
            System.out.println("IOException - Unable to connect to " + domain + ":" + port + " " + e);
        }

        return retour;
    }
}
