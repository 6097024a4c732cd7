/*
 * Checks that the device can reach the game server and closes itself once it can. A tap on retry
 * disables the button, shows a checking Snackbar and runs the check on a Timer thread. The check
 * needs the device to report an active network and a TCP connect to port 80 of the configured IP
 * to succeed within two seconds. The result goes back on the UI thread to afficherWebView, which
 * re-enables the button and then either finishes the activity or shows an error Snackbar. Network
 * change callbacks also go to afficherWebView.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class CheckConnexionActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Button m_btnRetry;

    /**
     * Read once per activity instance. Configuration returns the local address in the DEV
     * configuration and a fixed public address otherwise.
     */
    private String m_ipAddress = Configuration.get_domain_ip();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_connexion);

        m_btnRetry = findViewById(R.id.btnRetry);
        m_btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnection();
            }
        });

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void checkConnection() {
        // Makes the button unclickable and orange while a check runs, so taps cannot start a
        // second Timer before afficherWebView turns it back on.
        enableButton(false);

        // A duration of 10000 is taken as milliseconds, so this message stays up for as long as
        // ten seconds; nothing here dismisses it early.
        final Snackbar checkingSnackbar = Snackbar.make(findViewById(android.R.id.content), "Vérification", 10000);
        checkingSnackbar.show();

        final Timer waitToCheck = new Timer();
        // Runs on the Timer's background thread, because a socket connect must not run on the main
        // thread; the result is shown on the UI thread, and the Timer's thread then ends.
        waitToCheck.schedule(new TimerTask() {
            @Override
            public void run() {
                // The && short-circuits: with no active network, isReachable is skipped and the
                // result is false without waiting for the 2000 ms connect timeout.
                final boolean success = (ConnectivityReceiver.isConnected()) && (isReachable(m_ipAddress, 80));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afficherWebView(success);
                    }
                });
                waitToCheck.cancel();
            }
        }, 0);
    }

    /**
     * Called on the UI thread, from the timer task as well as from the connectivity callback.
     */
    private void afficherWebView(boolean success) {
        enableButton(true);
        if (!success) {
            Snackbar errorSnackbar = Snackbar.make(findViewById(android.R.id.content), "Problème de connexion", Snackbar.LENGTH_LONG);
            errorSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this.getApplication().getApplicationContext(), R.color.colorError));
            errorSnackbar.show();
        } else {
            // Success closes this screen, which returns to the activity below it in the back
            // stack.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity to MyApplication on each resume, so connectivity changes can reach
        // onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);

        m_btnRetry = findViewById(R.id.btnRetry);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A reported connection counts as success without the port 80 check. A change to connected
        // finishes the activity, and a change to disconnected shows the error Snackbar.
        afficherWebView(isConnected);
    }

    /**
     * Runs the system ping binary once and treats exit code 0 as reachable. It blocks until ping
     * exits, and an interruption or a failure to start the process returns false.
     */
    public boolean pingIP(String ip) {

        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec(new String[] {"/system/bin/ping", "-c", "1", ip});
            int exitValue = ipProcess.waitFor();

            return (exitValue==0);

        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println(" Exception:"+e);
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Exception:"+e);
            return false;

        }
    }

    /**
     * Opens a new socket on each call and closes it through try-with-resources. A timeout after
     * 2000 ms, or any other I/O error such as a refused connection, is printed and returns false.
     */
    private boolean isReachable(String host, int port) {
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        try (Socket socket = new Socket()) {
            socket.connect(socketAddress, 2000);
            return true;
        } catch (SocketTimeoutException e) {
            System.out.println("SocketTimeoutException " + host + ":" + port + " " + e);
        } catch (IOException e) {
            System.out.println("IOException - Unable to connect to " + host + ":" + port + " " + e);
        }
        return false;
    }

    /**
     * Changes clickability and background colour together: blue and clickable when enabled, orange
     * and not clickable otherwise. Any exception thrown here is only printed.
     */
    private void enableButton(boolean enabled) {
        Resources res = getResources();
        try {
            if (enabled) {
                m_btnRetry.setClickable(enabled);
                m_btnRetry.setBackgroundColor(res.getColor(R.color.colorBlue));
            } else {
                m_btnRetry.setClickable(enabled);
                m_btnRetry.setBackgroundColor(res.getColor(R.color.colorOrange));
            }
        } catch (Exception e) {
            System.out.println("Exception = " + e.getMessage());
        }
    }

}
