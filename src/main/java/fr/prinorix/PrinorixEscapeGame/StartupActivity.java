/*
 * Launch screen that plays an intro video and then routes the user. Each onResume replays the
 * video, and its completion handler runs a chain: privacy-policy consent first, then a rating
 * popup, then the connection check. showLoginView opens HomeActivity if a login was ever recorded
 * and LoginActivity if the device is online. Otherwise it keeps a non-cancelable retry dialog in
 * m_connexionDialog, which a connectivity callback can dismiss to try again. Consent and rating
 * answers live in the "PrivacyPolicy" and "RateUs" preferences; the login flag comes from the
 * "Login" preferences that LoginActivity writes.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class StartupActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private VideoView m_videoView;
    /**
     * Both preference files are opened in onCreate and read again each time the video ends.
     */
    private SharedPreferences m_prefs_privacyPolicy;
    private SharedPreferences m_prefs_rateUs;
    /**
     * Star count picked in the rating popup, from 1 to 5; it stays 0 on a fresh activity if no
     * star was tapped, and saveRating stores it as is.
     */
    private int m_currentRate;
    /**
     * The latest retry dialog; it stays null until the first offline check, and
     * onNetworkConnectionChanged reads it.
     */
    private AlertDialog m_connexionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        // Registered here and again in onResume, so the retry dialog can react to network changes.
        MyApplication.getInstance().setConnectivityListener(this);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        m_prefs_privacyPolicy = getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
        m_prefs_rateUs = getSharedPreferences("RateUs", Context.MODE_PRIVATE);

        m_videoView = findViewById(R.id.videoView);
        m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On first launch consent is asked, and accepting it goes straight to
                // checkConnection, so the rating popup first appears on a later launch.
                boolean accepted = m_prefs_privacyPolicy.getBoolean("acceptsPrivacyPolicy", false);
                if(!accepted) {
                    // La vidéo au démarrage de l'appli est terminée. On demande d'accepter la politique de confidentialité.
                    showPrivacyPolicyAlert();
                }
                else if(!m_prefs_rateUs.getBoolean("isRated", false)) {
                    showRateUsPopup();
                }
                else {
                    atVideoEnd();
                }
            }
        });
    }

    private void playVideo() {
        // Builds an android.resource URI from the package name and the raw resource id; playVideo
        // is called from onResume, so returning to this screen restarts the video.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.van);
        m_videoView.setVideoURI(videoUri);
        m_videoView.start();
    }

    private void checkConnection() {
        // Check de la connexion à travers la classe ConnectivityReceiver.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showLoginView(isConnected);
    }

    /**
     * There are three outcomes: offline with no recorded login shows the retry dialog; a recorded
     * login opens HomeActivity even when offline; online with no login opens LoginActivity.
     */
    private void showLoginView(boolean isConnected) {
        // Vérification que le user s'est déjà connecté.
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        boolean loginSuccess = prefs.getBoolean("loginSuccess", false);

        // On ne signale pas l'erreur si user a déjà préalablement réussi une connexion.
        if(!isConnected && !loginSuccess) {
            // The dialog cannot be cancelled, so it closes only through the Retry button, which
            // runs checkConnection again and may show a new dialog, or through a connectivity
            // callback.
            m_connexionDialog = new AlertDialog.Builder(StartupActivity.this)
                    .setTitle("Problème de connexion")
                    .setCancelable(false)
                    .setMessage("Veuillez vérifier votre connexion Internet")
                    .setPositiveButton("Réessayez", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkConnection();
                        }
                    })
                    .show();
            return;
        }

        if(loginSuccess) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        finish();       // Le retour depuis l'écran suivant quitte l'appli au lieu de relancer la vidéo.
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pour l'écouteur de connexion Internet :
        MyApplication.getInstance().setConnectivityListener(this);

        // The video is restarted on every resume, and its completion listener drives the rest of
        // the start-up flow.
        playVideo();
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Seulement quand la boîte "Problème de connexion" attend le retour de la connexion.
        if(m_connexionDialog != null && m_connexionDialog.isShowing()) {
            m_connexionDialog.dismiss();
            // The dialog is dismissed before routing with the new state; if the device is still
            // offline, showLoginView builds a fresh dialog.
            showLoginView(isConnected);
        }
    }


    // Clear application data.
    public void clearApplicationData() {
        // The app data directory is taken as the parent of the cache directory. Every entry except
        // "lib" is removed recursively, and each name is logged.
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories. The method returns false at the first failure and leaves the remaining
     * entries in place; a plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    private void showPrivacyPolicyAlert() {
        LayoutInflater li = getLayoutInflater();
        //Getting the policy_dialog.xml layout
        View policyPrompt = li.inflate(R.layout.policy_dialog, null);

        // The toggle state
        final CheckBox check = policyPrompt.findViewById(R.id.accept_policy);

        // The link to the privacy policy
        final TextView link = policyPrompt.findViewById(R.id.privacyPolicy);
        // LinkMovementMethod makes the links in the policy text clickable.
        link.setMovementMethod(LinkMovementMethod.getInstance());

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StartupActivity.this);
        builder.setTitle(R.string.policy_title);

        builder.setView(policyPrompt);
        // The dialog cannot be cancelled, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel dismisses the dialog, finishes the activity and ends the process with
                // System.exit(0), so the app does not continue without consent.
                dialog.cancel();
                finish();
                System.exit(0);
            }
        });
        builder.setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Consent is saved before routing, so the dialog is not shown on later launches.
                SharedPreferences.Editor editor = m_prefs_privacyPolicy.edit();
                editor.putBoolean("acceptsPrivacyPolicy", true);
                editor.apply();

                checkConnection();
            }
        });

        //Create the Dialog
        final android.app.AlertDialog dialog = builder.create();
        // getButton returns the button only after the dialog has been shown, so the positive
        // button is disabled right after show().
        dialog.show();

        //Disable OK
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        //Set the toggle listener for the checkbox
        //noinspection ConstantConditions
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The Continue button follows the checkbox: checking it enables the button, and
                // unchecking disables it again.
                if (isChecked){
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }else{
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

    }

    private void atVideoEnd() {
        // La vidéo au démarrage de l'appli est terminée. On peut vérifier la connexion Internet.
        checkConnection();
    }

    private void showRateUsPopup() {
        // Boîte de dialogue personnalisée (layout rate_app_dialog).
        final Dialog dialog = new Dialog(this);
        // The title bar is removed before setContentView, because window features must be
        // requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_app_dialog);

        // The dialog spans the full width and wraps its height. Only outside touches are blocked
        // from dismissing it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);

        final ImageButton r1 = dialog.findViewById(R.id.rate1);
        final ImageButton r2 = dialog.findViewById(R.id.rate2);
        final ImageButton r3 = dialog.findViewById(R.id.rate3);
        final ImageButton r4 = dialog.findViewById(R.id.rate4);
        final ImageButton r5 = dialog.findViewById(R.id.rate5);

        final Button btnRate = dialog.findViewById(R.id.btnRate);
        Button btnLater = dialog.findViewById(R.id.btnLater);

        // Each caseN array has N leading 1s that mark which stars to fill, indexed like btns. For
        // example, tapping r3 uses case3, so stars 1 to 3 show ic_star_filled and stars 4 and 5
        // show ic_star.
        final int[] case1 = { 1, 0, 0, 0, 0 };     // Remplir la case
        final int[] case2 = { 1, 1, 0, 0, 0 };
        final int[] case3 = { 1, 1, 1, 0, 0 };
        final int[] case4 = { 1, 1, 1, 1, 0 };
        final int[] case5 = { 1, 1, 1, 1, 1 };
        final ImageButton[] btns = { r1, r2, r3, r4, r5 };


        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < case1.length; i++) {
                    if(case1[i] == 0)
                        btns[i].setImageResource(R.drawable.ic_star);
                    else
                        btns[i].setImageResource(R.drawable.ic_star_filled);
                }
                // Each star listener records its count for saveRating; tapping another star
                // overwrites it.
                m_currentRate = 1;
            }
        });
        r2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < case2.length; i++) {
                    if(case2[i] == 0)
                        btns[i].setImageResource(R.drawable.ic_star);
                    else
                        btns[i].setImageResource(R.drawable.ic_star_filled);
                }
                m_currentRate = 2;
            }
        });
        r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < case3.length; i++) {
                    if(case3[i] == 0)
                        btns[i].setImageResource(R.drawable.ic_star);
                    else
                        btns[i].setImageResource(R.drawable.ic_star_filled);
                }
                m_currentRate = 3;
            }
        });
        r4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < case4.length; i++) {
                    if(case4[i] == 0)
                        btns[i].setImageResource(R.drawable.ic_star);
                    else
                        btns[i].setImageResource(R.drawable.ic_star_filled);
                }
                m_currentRate = 4;
            }
        });
        r5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < case5.length; i++) {
                    if(case5[i] == 0)
                        btns[i].setImageResource(R.drawable.ic_star);
                    else
                        btns[i].setImageResource(R.drawable.ic_star_filled);
                }
                m_currentRate = 5;
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog and continue the start-up routing through
                // atVideoEnd; only the Rate button also saves the rating and opens the store.
                saveRating();
                dialog.dismiss();
                atVideoEnd();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateLater();
                dialog.dismiss();
                atVideoEnd();
            }
        });

        dialog.show();
    }

    /**
     * Marks the app as rated, so the popup is not shown on later launches, and stores the star
     * count. It then opens the store page through a market: URI and falls back to the web address
     * when no app handles that scheme.
     */
    private void saveRating() {
        SharedPreferences.Editor editor = m_prefs_rateUs.edit();
        editor.putBoolean("isRated", true);
        editor.putInt("rate", m_currentRate);
        editor.apply();

        // Open Play Store
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Writing isRated as false brings the popup back at the next video end; rateCounter is reset
     * to 0.
     */
    private void rateLater() {
        SharedPreferences.Editor editor = m_prefs_rateUs.edit();
        editor.putBoolean("isRated", false);
        editor.putInt("rateCounter", 0);
        editor.apply();
    }
}
