/*
 * Tests the connection-check screen under Robolectric. Pressing retry while a local account server
 * runs finishes the screen. With no server, the button first turns orange with 'Vérification'
 * shown, then the screen shows 'Problème de connexion', with the button blue and clickable again.
 * A connectivity broadcast alone finishes the visible screen. The check runs on a background
 * thread, so results are awaited with TestSupport.until, which idles the main looper between polls
 * for up to 5 s.
 */
package fr.prinorix.PrinorixEscapeGame;

import static fr.prinorix.PrinorixEscapeGame.TestSupport.shows;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class CheckConnexionActivityTest {

    private static int color(View button) {
        // Assumes the button's background is a plain ColorDrawable; any other drawable type makes
        // the cast throw.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    @Test
    public void retryFinishesWhenServerAnswers() throws IOException {
        HttpServer server = AccountServer.start(AccountServer.ACCOUNTS);
        try {
            CheckConnexionActivity activity = Robolectric.buildActivity(CheckConnexionActivity.class).setup().get();
            activity.findViewById(R.id.btnRetry).performClick();
            until(activity::isFinishing);
        } finally {
            // Stopping with delay 0 closes the server at once, even when the wait fails, so later
            // tests that expect no server do not find it running.
            server.stop(0);
        }
    }

    @Test
    public void retryReportsProblemWhenServerIsDown() {
        CheckConnexionActivity activity = Robolectric.buildActivity(CheckConnexionActivity.class).setup().get();
        View retry = activity.findViewById(R.id.btnRetry);
        View content = activity.findViewById(android.R.id.content);
        // The check's thread waits here, at MyApplication.getInstance(), while the test holds its lock.
        synchronized (MyApplication.class) {
            retry.performClick();
            // Idling runs the main-thread work posted by the click, so the orange colour and the
            // 'Vérification' text are checked while the background check is still held on the
            // lock.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ContextCompat.getColor(activity, R.color.colorOrange), color(retry));
            assertTrue(shows(content, "Vérification"));
        }
        // Leaving the block releases the lock, letting the check fail against the absent server;
        // the loop then polls until the error text appears.
        until(() -> shows(content, "Problème de connexion"));
        assertEquals(ContextCompat.getColor(activity, R.color.colorBlue), color(retry));
        assertTrue(retry.isClickable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void connectivityBroadcastReachesVisibleScreen() {
        CheckConnexionActivity activity = Robolectric.buildActivity(CheckConnexionActivity.class).setup().get();
        // No network state changes here; the broadcast itself is enough to make the shown screen
        // finish.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
