/*
 * Routes the app's launch: it reads the fisrtnew flag from the private MyPref preferences, picks
 * Second or Add_act, hands that Intent to ActivityNavigator and then finishes itself so the
 * launcher leaves the back stack.
 */
package com.norvano.videoroom.livegirls.feellive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.ads.ActivityNavigator;

/**
 * Launcher. The first run goes through the onboarding screens from Second; once Fifth has stored
 * fisrtnew=false in MyPref, it goes straight to Add_act.
 */
public class First extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // A missing flag reads as true, so a fresh install always gets Second.
        Class<?> nextScreen = prefs.getBoolean("fisrtnew", true) ? Second.class : Add_act.class;
        new ActivityNavigator(this, new Intent(this, nextScreen));
        finish();
    }
}
