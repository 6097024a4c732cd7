/*
 * Builds the start menu. It sizes the logo and the five buttons from the screen size, using
 * separate fixed values when portrait_only is set, shows the app's version name and wires up the
 * buttons. The 45 and 60 minute buttons open BriefActivity with that minutes value. Preparer and
 * Jour J open their own screens, and Demo only shows a coming-soon Snackbar.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Button btn45min = findViewById(R.id.btn45min);
        Button btn60min = findViewById(R.id.btn60min);
        Button btnDemo = findViewById(R.id.btnDemo);
        Button btnPreparer = findViewById(R.id.btnPreparer);
        Button btnJourJ = findViewById(R.id.btnJourJ);
        ImageView logoView = findViewById(R.id.logoView);
        TextView lblVersion = findViewById(R.id.lblVersion);

        Point size = new Point();
        // getSize fills in the display size in pixels, and every size below is derived from it.
        getWindowManager().getDefaultDisplay().getSize(size);

        // Half the screen height minus 100 px; on a screen 1200 px tall, the logo gets 500 px.
        int logo_height = size.y/2-100;
        logoView.getLayoutParams().height = logo_height;
        logoView.requestLayout();

        // Landscape sizing: on a 1920 x 1200 screen, buttons are 480 px wide and 120 px tall with
        // 60 px margins and 60 px text. Both the margin and the text size equal half the button
        // height.
        int large_button_width = size.x/4;
        int large_button_height = size.y/10;
        int button_margin = large_button_height/2;

        int size_text = button_margin;
        int button_width = large_button_width;

        System.out.println("portrait_only = "+getResources().getBoolean(R.bool.portrait_only));
        if (getResources().getBoolean(R.bool.portrait_only)) {
            logoView.getLayoutParams().width = size.x * 4/5;
            // In portrait the logo is two thirds of the screen wide, for example 720 px on a 1080
            // px wide screen. WRAP_CONTENT lets its height follow the image instead of the height
            // set above.
            int logo_width = size.x * 2/3;
            logoView.getLayoutParams().width = logo_width;
            logoView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            logoView.requestLayout();

            // The "Preparer" and "Jour J" buttons are wider than the others in portrait
            large_button_width = size.x * 3/5;
            // In portrait, fixed pixel values replace the height-based ones, so buttons are 100 px
            // tall whatever the screen height; the other buttons are half the screen wide.
            button_width = size.x/2;
            large_button_height = 100;
            button_margin = 20;
            size_text = 50;
        }

        ArrayList<Button> listButtons = new ArrayList<Button>();
        listButtons.add(btn45min);
        listButtons.add(btn60min);
        listButtons.add(btnPreparer);
        listButtons.add(btnDemo);
        listButtons.add(btnJourJ);

        for (Button button : listButtons) {
            // Each button's parent must be a LinearLayout, or this cast throws ClassCastException.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) button.getLayoutParams();
            p.setMargins(button_margin, button_margin, button_margin, button_margin);
            button.setLayoutParams(p);
            button.getLayoutParams().width = button_width;
            button.getLayoutParams().height = large_button_height;
            // COMPLEX_UNIT_PX makes the text size raw pixels, which matches the pixel-based layout
            // values above.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_text);

            // Reference comparison picks out the two wide buttons. In portrait on a 1080 px wide
            // screen, they become 648 px wide and 80 px tall, with 40 px text.
            if ((getResources().getBoolean(R.bool.portrait_only)) && ((button == btnJourJ) || (button == btnPreparer))) {
                button.getLayoutParams().width = large_button_width;
                button.getLayoutParams().height = large_button_height * 4/5;
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_text * 4/5);
            }

            button.requestLayout();
        }

        try {
            // Reads versionName from this app's own package info. A NameNotFoundException is only
            // printed and leaves the label as the layout set it.
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            lblVersion.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        btn45min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent (HomeActivity.this, BriefActivity.class);
                // BriefActivity, BeforeActivity and ComputerActivity pass this minutes extra along
                // in turn, and it sets the countdown length.
                i.putExtra("minutes", 45);
                startActivity(i);
            }
        });

        btn60min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent (HomeActivity.this, BriefActivity.class);
                i.putExtra("minutes", 60);
                startActivity(i);
            }
        });

        btnPreparer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent (HomeActivity.this, PrepareActivity.class);
                startActivity(i);
            }
        });

        btnJourJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent (HomeActivity.this, JourJActivity.class);
                startActivity(i);
            }
        });

        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens no activity. Snackbar.make finds a parent for the "Bientôt disponible"
                // message from the tapped view.
                notAvailable(v);
            }
        });
    }

    private void notAvailable(View v) {
        Snackbar snackbar = Snackbar.make(v, "Bientôt disponible", Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
