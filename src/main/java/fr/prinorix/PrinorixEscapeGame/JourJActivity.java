/*
 * Shows the Jour J screen, locked to portrait or landscape by portrait_only. Its back button
 * finishes the activity and so returns to the screen that opened it.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class JourJActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jour_j);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Button btnBack3 = findViewById(R.id.btnBack3);
        btnBack3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In portrait only, this changes the raw pixel margins on the existing layout params of
        // the text and the back button. Both views' parents must be LinearLayouts for the casts to
        // succeed. The changes are made in onCreate, before the first layout pass, so no explicit
        // requestLayout call is made.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) findViewById(R.id.textView5).getLayoutParams();
            p.setMargins(30, 30, 30, 10); // left, top, right, bottom
            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) findViewById(R.id.btnBack3).getLayoutParams();
            p2.setMargins(10, 0, 10, 30); // left, top, right, bottom
        }
    }
}
