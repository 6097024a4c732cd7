/*
 * Launches the ZXing camera scanner for QR codes as soon as the screen is created, and handles its
 * answer in onActivityResult. A cancelled scan closes the screen. A code that contains one of the
 * entries of Configuration.url_img_rebus is loaded into the web view. Any other code shows a
 * snackbar.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scanne un QR code avec la caméra et affiche l'image du rébus dont il donne l'adresse.
 */
public class ScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // The scan starts from onCreate, after setContentView, so webviewRebus already exists when
        // the result comes back.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the result does not answer the integrator's scan
        // request, and such results go to the superclass unchanged.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() == null) {
            finish();       // Scan annulé : retour à l'ordinateur.
        } else {
            showRebus(result.getContents());
        }
    }

    private void showRebus(String code) {
        // A code matches when it contains an entry as a substring, not only when it is equal to
        // it. The scanned code itself, passed through guessUrl, is what gets loaded, and the first
        // match ends the search.
        for (String rebus : Configuration.url_img_rebus) {
            if (code.contains(rebus)) {
                WebView webView = findViewById(R.id.webviewRebus);
                webView.loadUrl(URLUtil.guessUrl(code));
                return;
            }
        }
        // Reached when no entry matches, including when the list is empty; the screen stays open
        // on an empty web view.
        Snackbar.make(findViewById(android.R.id.content), "QR code non reconnu", Snackbar.LENGTH_LONG).show();
    }
}
