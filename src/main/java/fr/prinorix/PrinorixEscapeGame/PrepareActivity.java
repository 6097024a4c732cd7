/*
 * Shows a bundled HTML page from the raw resources in a WebView, with a back button that closes
 * the screen. A boolean resource locks the screen to portrait or to landscape; in portrait, the
 * WebView and the button get extra margins.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class PrepareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        WebView webView = findViewById(R.id.webview3);
        // The file URL points at the app's own raw resource folder, so the page loads without the
        // network.
        webView.loadUrl("file:///android_res/raw/prepare.html");

        findViewById(R.id.btnBack2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareActivity.this.goBack();
            }
        });

        // The margins are raw pixels, not dp. They are set on the existing layout params before
        // the first layout pass, so the views pick them up without a requestLayout call.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.webview3).getLayoutParams();
            params.setMargins(30, 30, 30, 10);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) findViewById(R.id.btnBack2).getLayoutParams();
            params2.setMargins(10, 0, 10, 30);
        }
    }

    /**
     * finish returns to whichever screen started this one.
     */
    private void goBack() {
        finish();
    }
}
