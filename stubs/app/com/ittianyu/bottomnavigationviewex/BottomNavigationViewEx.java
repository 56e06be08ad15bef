/*
 * Stand-in for the BottomNavigationViewEx library, which no registry serves: the material bottom
 * bar with the two members this app calls, written from its callers.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarMenuView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the icon of the item at position alone; null leaves the icon its own colours. */
    public void setIconTintList(int position, ColorStateList tint) {
        NavigationBarMenuView menuView = (NavigationBarMenuView) getMenuView();
        menuView.findItemView(getMenu().getItem(position).getItemId()).setIconTintList(tint);
    }

    /** Selects the item at index, as a tap on it would. */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
