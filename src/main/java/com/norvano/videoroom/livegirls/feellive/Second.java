/*
 * First screen of the Second, Third, Fourth, Fifth chain. It shows a banner and a native ad. The
 * register button passes a Third intent to ActivityNavigator. The back button and system back run
 * handleBack and then the default back behaviour.
 */
package com.norvano.videoroom.livegirls.feellive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.ads.ActivityNavigator;
import com.norvano.videoroom.livegirls.ads.BannerAdLoader;
import com.norvano.videoroom.livegirls.ads.NativeAdLoader;

public class Second extends AppCompatActivity {

    ImageView registerButton , backButton;
    Intent intent;
    LinearLayout adView , adViewBottom;

    @Override
    public void onBackPressed() {

        // handleBack runs first, then super.onBackPressed finishes the screen as usual.
        new ActivityNavigator(this).handleBack();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        registerButton = findViewById(R.id.regu);
        backButton=findViewById(R.id.backp);

        adView =findViewById(R.id.ad_view);
        // The banner goes in ad_view and the native ad in ad_view1, both from activity_second.
        new BannerAdLoader(this, adView);

        adViewBottom =findViewById(R.id.ad_view1);
        new NativeAdLoader(this, adViewBottom);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                intent = new Intent(Second.this, Third.class);
                // ActivityNavigator receives the intent; this screen does not call startActivity
                // itself.
                new ActivityNavigator(Second.this, intent);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button reuses onBackPressed, so both paths behave the same.
                onBackPressed();
            }
        });

    }
}
