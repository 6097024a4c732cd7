/*
 * Shows a screen locked to portrait or landscape by the portrait_only resource. Its button opens
 * ComputerActivity and passes on the minutes value this screen was started with.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class BeforeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent intent = getIntent();
        // Falls back to 60 when the starting intent carries no minutes extra. The value is final
        // so the click listener can capture it.
        final int minutes = intent.getIntExtra("minutes", 60);

        View btnGoToPC = findViewById(R.id.btnGoToPC);
        btnGoToPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent (BeforeActivity.this, ComputerActivity.class);
                // Forwarded unchanged, so ComputerActivity sets its countdown from the same
                // minutes value.
                i.putExtra("minutes", minutes);
                startActivity(i);
            }
        });

    }

}
