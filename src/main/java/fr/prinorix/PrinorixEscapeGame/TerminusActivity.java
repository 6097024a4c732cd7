/*
 * End-of-game screen that plays a winning or a losing video, chosen by the boolean "win" extra.
 * When the video finishes, it starts HomeActivity with CLEAR_TOP, so an existing HomeActivity in
 * the task is brought back and the activities above it are closed.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class TerminusActivity extends AppCompatActivity {

    private VideoView m_videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminus);

        // The extra defaults to false, so an intent without it plays the losing ending.
        boolean win = getIntent().getBooleanExtra("win", false);

        //-- mettre une vidéo
        m_videoView = findViewById(R.id.videoView2);
        m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // La vidéo est terminée. On peut revenir à l'écran d'accueil.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The losing video URI is always built; the winning one replaces it only when win is true.
        Uri videoUri, video_lost = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fin_perdante);
        if(win) {
            videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fin_gagnante);
        }
        else {
            videoUri = video_lost;
        }
        m_videoView.setVideoURI(videoUri);
        m_videoView.start();
    }
}
