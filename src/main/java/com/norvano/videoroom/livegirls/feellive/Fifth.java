/*
 * Last screen of the Second, Third, Fourth, Fifth chain. It shows a banner and a native ad. Its
 * register button stores the "fisrtnew" flag as false in the private "MyPref" preferences, then
 * hands an Add_act intent to ActivityNavigator. The back button and system back both run the
 * navigator's handleBack and then the default back behaviour.
 */
package com.norvano.videoroom.livegirls.feellive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.ads.ActivityNavigator;
import com.norvano.videoroom.livegirls.ads.BannerAdLoader;
import com.norvano.videoroom.livegirls.ads.NativeAdLoader;

public class Fifth extends AppCompatActivity {
    ImageView registerButton , backButton;
    Intent intent;
    SharedPreferences prefs;
    LinearLayout adView, adViewBottom;

    @Override
    public void onBackPressed() {

        // handleBack runs first; super.onBackPressed then finishes the activity as usual.
        new ActivityNavigator(this).handleBack();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fifth);

        registerButton = findViewById(R.id.regu);
        backButton=findViewById(R.id.backp);

        // Uses the application context and the named "MyPref" file, not the default preferences
        // that PrefReader reads.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        adView =findViewById(R.id.ad_view);
        new BannerAdLoader(this, adView);

        adViewBottom =findViewById(R.id.ad_view1);
        new NativeAdLoader(this, adViewBottom);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                intent = new Intent(Fifth.this, Add_act.class);
                SharedPreferences.Editor editor = prefs.edit();
                // The key is used exactly as spelled. apply updates the in-memory value at once
                // and writes to disk in the background, so the flag is already set when the
                // navigator is called.
                editor.putBoolean("fisrtnew", false);
                editor.apply();
                new ActivityNavigator(Fifth.this, intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the on-screen button and system back behave the
                // same way.
                onBackPressed();
            }
        });

    }
}
