/*
 * Base activity for screens that share a two-tab bottom bar. A subclass calls setupNavigation with
 * its own tab index from its onResume, after setContentView and before super.onResume, because the
 * bar is looked up in the current layout and CommanMenu.onResume reads it. The chosen tab lives in
 * the static selectedTab, shared by every screen. Tapping a tab other than the recorded one starts
 * Next for index 0 or Datashow for index 1, using the activity reference that onCreate stores.
 */
package com.norvano.videoroom.livegirls.feellive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvano.videoroom.livegirls.R;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public class CommanMenu extends AppCompatActivity {

    /**
     * Static, so the value carries across screens and instances. Only navListener writes it;
     * setupNavigation does not.
     */
    public static int selectedTab =0;
    Intent intent;
    BottomNavigationViewEx bottomNav;
    Activity activity;
    /**
     * Returns true for both known items so the bar shows them as selected, even when that tab is
     * already recorded and nothing is started. Any other item id returns false. Example: with
     * selectedTab 0, tapping acc sets it to 1 and starts Datashow, and tapping home afterwards
     * starts Next.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {

            switch (menuItem.getItemId())
            {

                case R.id.home:
                {

                    if(selectedTab!=0)
                    {
                        selectedTab =0;
                        // activity is set in onCreate, so the bar must not be used before that.
                        intent = new Intent(activity,Next.class);
                        startActivity(intent);

                    }
                    return true;

                }
                case R.id.acc:
                {

                    if(selectedTab!=1)
                    {
                        selectedTab =1;
                        intent = new Intent(activity, Datashow.class);
                        startActivity(intent);

                    }
                    return true;

                }

            }

            return false;
        }
    };

    /**
     * Each call looks the bar up again and re-attaches navListener, so it is safe to call on every
     * resume.
     */
    void setupNavigation(int selectedScreenIndex)
    {

        bottomNav = findViewById(R.id.bottam);
        bottomNav.setItemIconTintList(getResources().getColorStateList(R.color.icon_color_state));
        // Sets no tint list for the item at index 2, so that icon is drawn without the shared
        // icon_color_state tint.
        bottomNav.setIconTintList(2, null);
        bottomNav.setCurrentItem(selectedScreenIndex);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Kept for navListener, whose anonymous class builds its intents from it.
        activity = this;

    }

    @Override
    protected void onResume() {

        // bottomNav stays null until a subclass has called setupNavigation.
        if(bottomNav!=null)
        {
            // Only a nonzero tab is re-applied. For example, with selectedTab 1 the bar is moved
            // to item 1 right after the subclass's own setupNavigation call.
            if(selectedTab!=0)
            {
                bottomNav.setCurrentItem(selectedTab);
            }

        }
        super.onResume();

    }




}
