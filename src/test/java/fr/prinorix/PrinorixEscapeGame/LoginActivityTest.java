/*
 * Tests the login screen with a local account server started from AccountServer, and with no
 * server at all. A known address opens HomeActivity and stores loginSuccess in the 'Login'
 * preferences. An unknown or empty address brings an alert whose positive and neutral buttons each
 * open a web page. With the server down, the connection screen starts and the login screen shows
 * the connection error. The check runs off the main thread, so every result is awaited with the
 * TestSupport helpers.
 */
package fr.prinorix.PrinorixEscapeGame;

import static fr.prinorix.PrinorixEscapeGame.TestSupport.assertStarts;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.nextStarted;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.shows;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Types the address and presses login. The answer arrives later, so callers must wait with
     * nextStarted or until.
     */
    private static LoginActivity login(String email) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editLogin)).setText(email);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void activatedAccountLogsIn() throws IOException {
        server = AccountServer.start(AccountServer.ACCOUNTS);
        LoginActivity activity = login("joueur@example.org");
        assertStarts(HomeActivity.class, nextStarted(activity));
        assertTrue(activity.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("loginSuccess", false));
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.lblVersion2)).getText().toString());
    }

    @Test
    public void unknownOrEmptyAccountIsRefused() throws IOException {
        server = AccountServer.start(AccountServer.ACCOUNTS);
        for (String email : new String[] {"inconnu@example.org", ""}) {
            LoginActivity activity = login(email);
            // Waits up to 5 s for the alert, which appears only after the background check has
            // answered.
            until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shows(dialog.getWindow().getDecorView(), "Compte non valide ou inactif"));

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // nextStarted removes each intent it returns, so the neutral button's intent is read
            // separately, after the positive one.
            assertEquals("http://escapegame.numerix.example", nextStarted(activity).getDataString());
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertEquals("https://www.boutique.example/notice/escape-game-numerix.html", nextStarted(activity).getDataString());
            // Clears the recorded dialogs so the empty address waits for its own alert, not the
            // one left from the first address.
            ShadowDialog.reset();
        }
    }

    @Test
    public void serverDownOpensConnectionScreenAndLoginReportsIt() {
        // No server is started here, so the account check cannot connect.
        LoginActivity activity = login("joueur@example.org");
        assertStarts(CheckConnexionActivity.class, nextStarted(activity));
        // The error text also appears on the login screen itself, after the connection screen has
        // been started.
        until(() -> shows(activity.findViewById(android.R.id.content), "Problème de connexion"));
    }
}
