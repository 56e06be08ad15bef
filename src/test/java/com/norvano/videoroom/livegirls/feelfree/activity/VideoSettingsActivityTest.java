/*
 * Drives the settings screen under Robolectric, reaching it as the system would through
 * ACTION_APPLICATION_PREFERENCES, then reads each preference back from the fragment held in
 * frame_content. The first test commits values to the default SharedPreferences before opening the
 * screen. It then changes them while the screen is open and checks that summaries and enabled
 * states follow without a reopen. The second test registers a camera that reports the LEGACY
 * hardware level and checks that each missing feature shows its "not available" text and is
 * disabled. Robolectric gives each test a fresh application, so stored values do not carry over
 * between the two tests.
 */
package com.norvano.videoroom.livegirls.feelfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.norvano.videoroom.livegirls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the screen reads, so whatever the test commits here
     * is what the screen shows.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Resolving the intent first makes the test also fail if the manifest stops routing
     * ACTION_APPLICATION_PREFERENCES to VideoSettingsActivity. setup() runs create, start,
     * postCreate, resume and visible before the activity is returned.
     */
    private VideoSettingsActivity open() {
        Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        // resolveActivity gives null when nothing matches, so a missing entry shows up as a
        // NullPointerException on the next line rather than as an assertion failure.
        ResolveInfo settings = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(VideoSettingsActivity.class.getName(), settings.activityInfo.name);
        return Robolectric.buildActivity(VideoSettingsActivity.class, intent).setup().get();
    }

    private static Preference pref(VideoSettingsActivity screen, int keyId) {
        // The cast assumes frame_content holds a PreferenceFragmentCompat. findPreference gives
        // null for a key the screen does not define.
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        return fragment.findPreference(screen.getString(keyId));
    }

    private static String summary(VideoSettingsActivity screen, int keyId) {
        // String.valueOf turns a null summary into "null" instead of throwing, so a missing
        // summary fails as a plain mismatch.
        return String.valueOf(pref(screen, keyId).getSummary());
    }

    @Test
    public void summariesShowTheStoredValuesAndFollowChanges() {
        // commit() writes synchronously, so the values are stored before open() builds the screen;
        // apply() could still be pending at that point.
        prefs.edit()
                .putString(app.getString(R.string.pref_resolution_key), "1280 x 720")
                .putString(app.getString(R.string.pref_maxvideobitrate_key), "Manual")
                .putString(app.getString(R.string.pref_maxvideobitratevalue_key), "2000")
                .putBoolean(app.getString(R.string.pref_flexfec_key), false)
                .putString(app.getString(R.string.pref_speakerphone_key), "true")
                .commit();
        VideoSettingsActivity screen = open();

        assertEquals("1280 x 720", summary(screen, R.string.pref_resolution_key));
        assertEquals("Disabled", summary(screen, R.string.pref_flexfec_key));
        // Neither hwcodec nor the start audio bitrate value is stored, so these two lines check
        // what the screen shows with nothing stored: Enabled and 32 kbps.
        assertEquals("Enabled", summary(screen, R.string.pref_hwcodec_key));
        // The stored "2000" is expected with its unit appended, as "2000 kbps".
        assertEquals("2000 kbps", summary(screen, R.string.pref_maxvideobitratevalue_key));
        assertEquals("32 kbps", summary(screen, R.string.pref_startaudiobitratevalue_key));
        assertEquals("Enabled", summary(screen, R.string.pref_speakerphone_key));
        // A value field is expected to be enabled only while its mode is Manual. The max video
        // mode was stored as Manual; the start audio mode was not stored at all.
        assertTrue(pref(screen, R.string.pref_maxvideobitratevalue_key).isEnabled());
        assertFalse(pref(screen, R.string.pref_startaudiobitratevalue_key).isEnabled());

        // This switches the mode with the screen still open. Both the mode's own summary and the
        // value field's enabled state must update with no reopen.
        prefs.edit().putString(app.getString(R.string.pref_maxvideobitrate_key), "Default").commit();
        assertEquals("Default", summary(screen, R.string.pref_maxvideobitrate_key));
        assertFalse(pref(screen, R.string.pref_maxvideobitratevalue_key).isEnabled());
        // The mode and its value are written in one commit, so the field is checked once it is
        // both enabled and showing 64 kbps.
        prefs.edit().putString(app.getString(R.string.pref_startaudiobitrate_key), "Manual")
                .putString(app.getString(R.string.pref_startaudiobitratevalue_key), "64").commit();
        assertTrue(pref(screen, R.string.pref_startaudiobitratevalue_key).isEnabled());
        assertEquals("64 kbps", summary(screen, R.string.pref_startaudiobitratevalue_key));
        // flexfec is changed through SharedPreferences and speakerphone through the ListPreference
        // itself. Both paths must refresh their summaries.
        prefs.edit().putBoolean(app.getString(R.string.pref_flexfec_key), true).commit();
        ((ListPreference) pref(screen, R.string.pref_speakerphone_key)).setValue("false");
        assertEquals("Enabled", summary(screen, R.string.pref_flexfec_key));
        assertEquals("Disabled", summary(screen, R.string.pref_speakerphone_key));
    }

    @Test
    public void whatTheDeviceLacksIsMarkedAndDisabled() {
        // The LEGACY camera is registered before open(), so it is already present when the screen
        // is built and checks what the device supports.
        CameraCharacteristics legacy = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(legacy).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", legacy);
        VideoSettingsActivity screen = open();

        // Each row pairs a key with the summary text expected when that feature is missing.
        // Nothing is set up for AEC or NS, so the test expects both to be reported as missing in
        // the environment as it stands.
        int[][] lacking = {
                {R.string.pref_camera2_key, R.string.pref_camera2_not_supported},
                {R.string.pref_disable_built_in_aec_key, R.string.pref_built_in_aec_not_available},
                {R.string.pref_disable_built_in_ns_key, R.string.pref_built_in_ns_not_available}};
        for (int[] entry : lacking) {
            assertEquals(app.getString(entry[1]), summary(screen, entry[0]));
            assertFalse(pref(screen, entry[0]).isEnabled());
        }
    }
}
