/*
 * Walks the game screens under Robolectric: the home menu, the brief video, the screen before the
 * computer, the computer with its countdown and password, the ending videos and the two text
 * screens. The minute count picked on the home screen travels as the 'minutes' int extra from
 * screen to screen and is checked on each intent. A win or a loss reaches TerminusActivity as the
 * 'win' boolean extra. Timers are driven by idling the main looper for a virtual duration, and
 * video endings by calling the VideoView's completion listener directly.
 */
package fr.prinorix.PrinorixEscapeGame;

import static fr.prinorix.PrinorixEscapeGame.TestSupport.assertStarts;
import static fr.prinorix.PrinorixEscapeGame.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and their click listeners are set before the test uses them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, int minutes) {
        return open(screen, new Intent().putExtra("minutes", minutes));
    }

    /** Clicks the view and returns the intent that the screen starts. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs anything the click posted before the started intent is read.
        // getNextStartedActivity returns null when nothing started and removes the intent it
        // returns, so each call sees the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String playedVideo(Activity activity, int id) {
        return shadowOf((VideoView) activity.findViewById(id)).getVideoURIString();
    }

    private static Intent endVideo(Activity activity, int id) {
        // The completion listener is called with a null player, because no real playback happens
        // under Robolectric.
        shadowOf((VideoView) activity.findViewById(id)).getOnCompletionListener().onCompletion(null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeMenu() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) home.findViewById(R.id.lblVersion)).getText().toString());
        Intent brief = click(home, R.id.btn45min);
        assertStarts(BriefActivity.class, brief);
        assertEquals(45, brief.getIntExtra("minutes", 0));
        assertEquals(60, click(home, R.id.btn60min).getIntExtra("minutes", 0));
        assertStarts(PrepareActivity.class, click(home, R.id.btnPreparer));
        assertStarts(JourJActivity.class, click(home, R.id.btnJourJ));
        // The demo button starts no screen; it only shows 'Bientôt disponible'.
        assertNull(click(home, R.id.btnDemo));
        assertTrue(shows(home.findViewById(android.R.id.content), "Bientôt disponible"));
    }

    @Test
    public void briefVideoLeadsToBeforeWithSameMinutes() {
        BriefActivity brief = open(BriefActivity.class, 45);
        // The video is expected from the app's raw resources, addressed by package name and
        // resource id.
        assertEquals("android.resource://fr.prinorix.PrinorixEscapeGame/" + R.raw.brief, playedVideo(brief, R.id.briefVideoView));
        Intent before = endVideo(brief, R.id.briefVideoView);
        assertStarts(BeforeActivity.class, before);
        assertEquals(45, before.getIntExtra("minutes", 0));
    }

    @Test
    public void beforeGoesToComputerWithMinutes() {
        Intent computer = click(open(BeforeActivity.class, 45), R.id.btnGoToPC);
        assertStarts(ComputerActivity.class, computer);
        assertEquals(45, computer.getIntExtra("minutes", 0));
    }

    @Test
    public void computerCountsDownAndChecksPassword() {
        ComputerActivity computer = open(ComputerActivity.class, 45);
        TextView time = computer.findViewById(R.id.textTimeRemaining);
        // The first value shown is already one second below the chosen time: 45 min is 2700 s, and
        // the first display is 2699 s, which reads 44 min 59 s. One virtual second later it reads
        // 44 min 58 s.
        assertEquals("44min et 59s", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("44min et 58s", time.getText().toString());

        EditText password = computer.findViewById(R.id.editPassword);
        password.setText("mauvais");
        // A wrong password starts nothing and leaves the error message on screen.
        assertNull(click(computer, R.id.button_stop));
        assertTrue(shows(computer.findViewById(android.R.id.content), "Mot de passe incorrect"));

        // Only the expected password ends the game as a win.
        password.setText("DesMathsPartout");
        Intent end = click(computer, R.id.button_stop);
        assertStarts(TerminusActivity.class, end);
        assertTrue(end.getBooleanExtra("win", false));
        // Idling the full 45 minutes after the win checks that the countdown no longer fires its
        // timeout, which would start a losing TerminusActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45));
        assertNull(shadowOf(computer).getNextStartedActivity());

        // The QR button still opens the scanner from the same screen.
        assertStarts(ScanActivity.class, click(computer, R.id.btnQrc));
    }

    @Test
    public void computerTimeOutLoses() {
        ComputerActivity computer = open(ComputerActivity.class, 45);
        // Letting all 45 virtual minutes pass without the password ends the game as a loss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45));
        Intent end = shadowOf(computer).getNextStartedActivity();
        assertStarts(TerminusActivity.class, end);
        assertFalse(end.getBooleanExtra("win", true));
    }

    @Test
    public void terminusPlaysOutcomeThenGoesHome() {
        TerminusActivity won = open(TerminusActivity.class, new Intent().putExtra("win", true));
        assertEquals("android.resource://fr.prinorix.PrinorixEscapeGame/" + R.raw.fin_gagnante, playedVideo(won, R.id.videoView2));
        TerminusActivity lost = open(TerminusActivity.class, new Intent().putExtra("win", false));
        assertEquals("android.resource://fr.prinorix.PrinorixEscapeGame/" + R.raw.fin_perdante, playedVideo(lost, R.id.videoView2));
        Intent home = endVideo(lost, R.id.videoView2);
        assertStarts(HomeActivity.class, home);
        // Masking with the flag checks that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void prepareShowsItsPageAndCloses() throws IOException {
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        WebView page = prepare.findViewById(R.id.webview3);
        assertEquals("file:///android_res/raw/prepare.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream html = prepare.getResources().openRawResource(R.raw.prepare)) {
            // The raw HTML is read directly as well, because the shadow WebView only records the
            // URL and renders nothing.
            assertTrue(new String(html.readAllBytes(), "UTF-8").contains("Préparer la partie"));
        }
        prepare.findViewById(R.id.btnBack2).performClick();
        // The back button closes the screen by finishing it.
        assertTrue(prepare.isFinishing());
    }

    @Test
    public void jourJShowsTextAndCloses() {
        JourJActivity jourJ = Robolectric.buildActivity(JourJActivity.class).setup().get();
        // Only checks that the text is not empty, not what it says.
        assertTrue(((TextView) jourJ.findViewById(R.id.textView5)).getText().length() > 0);
        jourJ.findViewById(R.id.btnBack3).performClick();
        assertTrue(jourJ.isFinishing());
    }
}
