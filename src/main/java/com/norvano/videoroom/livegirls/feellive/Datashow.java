/*
 * Account screen on the shared bottom bar. It shows the stored "name" preference full screen above
 * a banner ad and marks tab 1 each time it resumes. Back hands an Add_act intent to
 * ActivityNavigator instead of finishing.
 */
package com.norvano.videoroom.livegirls.feellive;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.ads.ActivityNavigator;
import com.norvano.videoroom.livegirls.ads.BannerAdLoader;

public class Datashow extends CommanMenu {

    TextView nameView;
    PrefReader prefs;
    LinearLayout adContainer;

    @Override
    public void onBackPressed() {
        // super is not called, so the system back does not finish this activity on its own; what
        // happens next is up to the navigator.
        Intent nextPage = new Intent(Datashow.this, Add_act.class);
        new ActivityNavigator(Datashow.this, nextPage);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView so the layout is drawn full screen from the
        // start.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_account);

        prefs = new PrefReader(this);
        nameView = findViewById(R.id.name);
        // PrefReader gives an empty string when no name is stored, so the view is then left blank.
        nameView.setText(prefs.getPreference("name"));

        //Banner Ad
        adContainer =findViewById(R.id.ad_view);
        new BannerAdLoader(this, adContainer);

    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so that CommanMenu.onResume finds bottomNav set.
        setupNavigation(1);
        super.onResume();
    }
}
