/*
 * Plays the bundled brief video as soon as the screen is created. When playback ends, it opens
 * BeforeActivity with the minutes value it was started with, or 60 if there was none. A
 * MediaController anchored to the video view supplies the playback controls.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class BriefActivity extends AppCompatActivity {

    private VideoView m_videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brief);

        Intent intent = getIntent();
        final int minutes = intent.getIntExtra("minutes", 60);

        m_videoView = findViewById(R.id.briefVideoView);
        // The next screen opens only from this completion callback, so the video must play to its
        // end before BeforeActivity starts.
        m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoPlayed(minutes);
            }
        });

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(m_videoView);
        m_videoView.setMediaController(mediaController);
        playVideo();
    }

    private void playVideo() {
        // Builds an android.resource URI from the package name and the raw resource id of brief, a
        // form VideoView accepts for bundled media.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.brief;
        Uri uri = Uri.parse(path);
        m_videoView.setVideoURI(uri);
        m_videoView.start();
    }

    private void videoPlayed(int minutes) {
        Intent i = new Intent (BriefActivity.this, BeforeActivity.class);
        i.putExtra("minutes", minutes);
        startActivity(i);
    }

}
