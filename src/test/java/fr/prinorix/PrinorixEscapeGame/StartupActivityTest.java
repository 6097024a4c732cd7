/*
 * Tests the launcher screen, which plays a video and, once it ends, goes through the privacy
 * policy dialog, the rating dialog and the connection check before opening the login or home
 * screen. Each test presets the 'PrivacyPolicy', 'RateUs' and 'Login' shared preferences to choose
 * which step it reaches, then plays the video to its end with start. The last test covers the
 * data-clearing helper and CheckConnexionActivity.pingIP.
 */
package fr.prinorix.PrinorixEscapeGame;

import static fr.prinorix.PrinorixEscapeGame.TestSupport.assertStarts;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.nextStarted;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private static SharedPreferences prefs(String name) {
        // These are the same application-wide preferences the activity reads, so values written
        // here before start are what the screen sees. Robolectric resets them between tests.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Starts the launcher screen and plays its video to the end. */
    private static StartupActivity start() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals("android.resource://fr.prinorix.PrinorixEscapeGame/" + R.raw.van, shadowOf(video).getVideoURIString());
        // Calling the completion listener ends the video at once; idling then runs what it posted,
        // such as the dialogs.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void policyMustBeAcceptedBeforeLogin() {
        StartupActivity activity = start();
        // Even after a connectivity broadcast, no screen may start while the policy is not
        // accepted.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button stays disabled until the accept_policy view has been clicked.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.findViewById(R.id.accept_policy).performClick();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs("PrivacyPolicy").getBoolean("acceptsPrivacyPolicy", false));
        assertStarts(LoginActivity.class, nextStarted(activity));
        // Accepting the policy also finishes the launcher, so going back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedLoginGoesHomeOnceRated() {
        // With the policy accepted, a rating done and a login stored, start goes straight to home
        // and shows no dialog.
        prefs("PrivacyPolicy").edit().putBoolean("acceptsPrivacyPolicy", true).apply();
        prefs("RateUs").edit().putBoolean("isRated", true).apply();
        prefs("Login").edit().putBoolean("loginSuccess", true).apply();
        StartupActivity activity = start();
        assertStarts(HomeActivity.class, nextStarted(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineWithoutLoginAsksToRetry() {
        prefs("PrivacyPolicy").edit().putBoolean("acceptsPrivacyPolicy", true).apply();
        prefs("RateUs").edit().putBoolean("isRated", true).apply();
        // The current network is saved so it can be put back later to simulate coming back online.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartupActivity activity = start();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Problème de connexion"));

        // Retrying while still offline shows a new dialog instead of reusing the first one, and
        // still starts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Putting the network back and broadcasting the change dismisses the dialog and opens
        // login, since no login is stored.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertStarts(LoginActivity.class, nextStarted(activity));
    }

    @Test
    public void ratingFillsStarsStoresRateAndOpensStore() {
        prefs("PrivacyPolicy").edit().putBoolean("acceptsPrivacyPolicy", true).apply();
        // Without isRated set, the rating dialog appears after the video.
        StartupActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the third star fills stars 1 to 3 and leaves 4 and 5 empty. The loop expects
        // the filled drawable for i < 3, which covers indexes 0, 1 and 2.
        dialog.findViewById(R.id.rate3).performClick();
        int[] stars = {R.id.rate1, R.id.rate2, R.id.rate3, R.id.rate4, R.id.rate5};
        for (int i = 0; i < stars.length; i++) {
            ImageButton star = dialog.findViewById(stars[i]);
            assertEquals(i < 3 ? R.drawable.ic_star_filled : R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        }

        // Rating stores isRated and the chosen rate of 3, then closes the dialog. It then starts
        // two intents in this order: login first, then the store page for the app's package.
        dialog.findViewById(R.id.btnRate).performClick();
        assertTrue(prefs("RateUs").getBoolean("isRated", false));
        assertEquals(3, prefs("RateUs").getInt("rate", 0));
        assertFalse(dialog.isShowing());
        assertStarts(LoginActivity.class, nextStarted(activity));
        assertEquals("market://details?id=fr.prinorix.PrinorixEscapeGame", nextStarted(activity).getDataString());
    }

    @Test
    public void ratingLaterResetsCounter() {
        prefs("PrivacyPolicy").edit().putBoolean("acceptsPrivacyPolicy", true).apply();
        StartupActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Later stores isRated false and resets rateCounter to 0. The default of -1 shows that the
        // counter is really written and not just missing.
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(prefs("RateUs").getBoolean("isRated", true));
        assertEquals(0, prefs("RateUs").getInt("rateCounter", -1));
        assertFalse(dialog.isShowing());
        assertStarts(LoginActivity.class, nextStarted(activity));
    }

    @Test
    public void helpersClearDataButLibAndPingOnlyOnDevice() throws IOException {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The app's data directory is taken as the parent of the cache directory, where lib and
        // files sit side by side.
        File appDir = activity.getCacheDir().getParentFile();
        File lib = new File(appDir, "lib");
        File saved = new File(appDir, "files/saves/partie.txt");
        assertTrue(lib.mkdirs() && saved.getParentFile().mkdirs() && saved.createNewFile());

        // clearApplicationData must delete files with everything under it, but keep the lib
        // directory.
        activity.clearApplicationData();
        assertTrue(lib.exists());
        assertFalse(new File(appDir, "files").exists());

        // The activity is only built, not created, which is enough to call pingIP. The test
        // expects false under Robolectric even for the loopback address.
        assertFalse(Robolectric.buildActivity(CheckConnexionActivity.class).get().pingIP("127.0.0.1"));
    }
}
