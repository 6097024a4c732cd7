/*
 * Runs the timed password screen. A countdown of the chosen minutes updates the time label every
 * second. The stop button compares the typed password with Configuration's password, ignoring
 * case. A match cancels the countdown and opens TerminusActivity with win true, while reaching
 * zero opens it with win false. The QR button opens ScanActivity without stopping the timer, and
 * destroying the activity cancels the countdown.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class ComputerActivity extends AppCompatActivity {

    private CountDownTimer m_cdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_computer);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent intent = getIntent();
        // Defaults to 60 when no minutes extra was passed.
        int minutes = intent.getIntExtra("minutes", 60);

        Button btnStop = findViewById(R.id.button_stop);
        Button btnQrc = findViewById(R.id.btnQrc);
        final EditText editPassword = findViewById(R.id.editPassword);
        final TextView lblTime = findViewById(R.id.textTimeRemaining);

        final View contentView = findViewById(android.R.id.content );

        btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both sides are lowercased with the default locale, so only differences in case
                // are ignored. Any other mismatch shows the error Snackbar.
                if (editPassword.getText().toString().toLowerCase().equals(Configuration.get_correct_password().toLowerCase())) {
                    m_cdt.cancel();     // Won: the countdown no longer opens the losing end screen.
                    Intent i = new Intent (ComputerActivity.this, TerminusActivity.class);
                    i.putExtra("win", true);
                    startActivity(i);
                } else {
                    Snackbar.make(contentView, "Mot de passe incorrect", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        btnQrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });

        int milliseconds = minutes * 60 * 1000; // On initie le timer qui va compter les minutes en fonction de minutes choisis
        // Ticks once per 1000 ms. For 45 minutes the total is 45 * 60 * 1000 = 2,700,000 ms.
        m_cdt = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated, which the loop then splits. For example, 125000
                // ms gives 125 s, and two passes of the loop leave 2 min and 5 s, shown as "2min
                // et 5s".
                int secondes = (int) millisUntilFinished / 1000;
                int min = 0;
                while (secondes >= 60) {
                    min++;
                    secondes = secondes - 60;
                }
                lblTime.setText(min+"min et "+secondes+"s");
            }


            @Override
            public void onFinish() {
                Intent i = new Intent (ComputerActivity.this, TerminusActivity.class);
                i.putExtra("win", false);
                startActivity(i);
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here means no tick or onFinish runs after the activity is destroyed, so the
        // losing end screen is not opened from a dead screen.
        m_cdt.cancel();
    }

    private void openScanner() {
        Intent i = new Intent (this, ScanActivity.class);
        startActivity(i);
    }

}
