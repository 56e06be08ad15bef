/*
 * Reads string values from the app's default SharedPreferences, returning an empty string for a
 * key that is absent.
 */
package com.norvano.videoroom.livegirls.feellive;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefReader {

    private SharedPreferences prefs;

    public PrefReader(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A value stored under the key with a type other than String makes getString throw
     * ClassCastException.
     */
    public String getPreference(String key) {
        return prefs.getString(key, "");
    }
}
