/*
 * Shows an about screen whose action bar has a title, a ripple background and an up arrow.
 * onCreate inflates the layout, styles the bar, then sets up two taps: the privacy text opens the
 * PrivacyPolicy screen, and the image button passes the link stored in the string resources to
 * whichever app handles a view intent. The up arrow finishes this activity, so the user goes back
 * to the screen beneath it.
 */
package com.renratec.mobile.jamaattimes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutUsActivity extends AppCompatActivity {

    private ImageButton facebookButton;
    private TextView privacyPolicyView;

    private Intent facebookIntent;

    /**
     * Does nothing when the theme provides no support action bar, so the screen still opens
     * without one.
     */
    private void setupActionBar() {
        ActionBar actionbar=getSupportActionBar();

        if (actionbar != null) {
            actionbar.setTitle("AboutUs");
            actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_background_ripple));
            actionbar.setDisplayHomeAsUpEnabled(true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        setupActionBar();

        facebookButton = findViewById(R.id.btnFb);
        privacyPolicyView = findViewById(R.id.txt_privacy_policy);

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, PrivacyPolicy.class);
                startActivity(intent);
            }
        });

        // Built once per onCreate and reused on every tap; startActivity throws
        // ActivityNotFoundException if no installed app can view the parsed link.
        facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.facebook_page_link)));
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(facebookIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
