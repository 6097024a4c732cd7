/*
 * Tests ScanActivity under Robolectric. It captures the scanner intent the screen starts on
 * creation and feeds back a scan result as the scanner would, with the code under the
 * 'SCAN_RESULT' extra. A matching code loads into the web view. Another code leaves the web view
 * empty and shows 'QR code non reconnu'. A cancelled scan finishes the screen.
 */
package fr.prinorix.PrinorixEscapeGame;

import static fr.prinorix.PrinorixEscapeGame.TestSupport.assertStarts;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /** Opens the screen, checks that it starts the camera scanner, and gives it the scanner's answer. */
    private static ScanActivity scan(int resultCode, String code) {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The intent is taken together with its request code, which receiveResult matches so that
        // IntentIntegrator accepts the answer.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertStarts(CaptureActivity.class, scanner);
        // A null code sends no data intent, as a cancelled scanner does, so the parsed result has
        // no contents.
        shadowOf(activity).receiveResult(scanner, resultCode, code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rebusCodeShowsItsImage() {
        ScanActivity activity = scan(Activity.RESULT_OK, "https://urlz.fr/8uyp");
        assertEquals("https://urlz.fr/8uyp", shadowOf((WebView) activity.findViewById(R.id.webviewRebus)).getLastLoadedUrl());
    }

    @Test
    public void otherCodeIsNotRecognised() {
        ScanActivity activity = scan(Activity.RESULT_OK, "https://example.org/autre");
        // A null last URL means loadUrl was never called.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webviewRebus)).getLastLoadedUrl());
        assertTrue(shows(activity.findViewById(android.R.id.content), "QR code non reconnu"));
    }

    @Test
    public void cancelledScanGoesBack() {
        assertTrue(scan(Activity.RESULT_CANCELED, null).isFinishing());
    }
}
