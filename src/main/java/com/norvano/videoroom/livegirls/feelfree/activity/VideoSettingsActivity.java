/*
 * Shows the WebRTC call options in a preference fragment and keeps each preference's summary line
 * in sync with its stored value. onCreate resolves every preference key from string resources and
 * adds the fragment; the fragment inflates R.xml.preferences. onResume registers this activity as
 * a SharedPreferences listener, refreshes every summary and disables options the device lacks.
 * onPause unregisters it again. Each key is rendered in one of four styles: the raw string, the
 * string with " kbps" appended, enabled or disabled text, or a list entry label. For the two
 * bitrate modes, the matching numeric value field is enabled only when the mode is not the
 * default.
 */
package com.norvano.videoroom.livegirls.feelfree.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.norvano.videoroom.livegirls.R;

import org.webrtc.Camera2Enumerator;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Activity presenting the video call settings.
 */
public class VideoSettingsActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created in onCreate; every update helper looks preferences up through it, so the helpers
     * need it to exist and hold its preferences.
     */
    private VideoSettingsActivity.SettingsFragment settingsFragment;
    /**
     * The keys are resolved from string resources in onCreate because getString needs the activity
     * context. They are compared with equals in onSharedPreferenceChanged to pick a summary style.
     */
    private String captureToTextureKey;
    private String camera2Key;
    private String flexFecKey;
    private String hwCodecKey;
    private String noAudioProcessingKey;
    private String openSlesKey;
    private String disableBuiltInAecKey;
    private String disableBuiltInNsKey;
    private String disableWebrtcAgcAndHpfKey;
    private String audioCodecKey;
    private String videoCodecKey;
    private String startAudioBitrateKey;
    private String startAudioBitrateValueKey;
    private String maxVideoBitrateKey;
    private String maxVideoBitrateValueKey;
    private String resolutionKey;
    private String fpsKey;
    private String speakerphoneKey;

    /**
     * Shows the stored string as-is; a missing value gives an empty summary.
     */
    private void updateStringPref(SharedPreferences preferences, String key) {
        Preference pref = this.settingsFragment.findPreference(key);
        pref.setSummary(preferences.getString(key, ""));
    }

    private void updateBooleanPref(SharedPreferences sharedPreferences, String key) {
        Preference pref = this.settingsFragment.findPreference(key);

        // A missing boolean counts as true, so an unset option shows the enabled text.
        boolean newvalue = sharedPreferences.getBoolean(key, true);
        String booleanstring;
        if(newvalue){
            booleanstring = getString(R.string.pref_value_enabled);
        } else {
            booleanstring = getString(R.string.pref_value_disabled);
        }
        pref.setSummary(booleanstring);
    }

    private void updateKbpsPref(SharedPreferences sharedPreferences, String key) {
        Preference pref = this.settingsFragment.findPreference(key);
        // For example, a stored "1700" shows "1700 kbps", and a missing value shows just " kbps".
        String newvalue = sharedPreferences.getString(key, "");
        pref.setSummary(newvalue + " kbps");
    }

    /**
     * The summary is the display label of the selected list entry, not the stored value.
     */
    private void updateListPref(SharedPreferences sharedPreferences, String key) {
        ListPreference listpref = this.settingsFragment.findPreference(key);
        listpref.setSummary(listpref.getEntry());
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // The no-title feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_video_setting);

        this.camera2Key = this.getString(R.string.pref_camera2_key);
        this.resolutionKey = this.getString(R.string.pref_resolution_key);
        this.fpsKey = this.getString(R.string.pref_fps_key);
        this.maxVideoBitrateKey = this.getString(R.string.pref_maxvideobitrate_key);
        this.maxVideoBitrateValueKey = this.getString(R.string.pref_maxvideobitratevalue_key);
        this.videoCodecKey = this.getString(R.string.pref_videocodec_key);
        this.hwCodecKey = this.getString(R.string.pref_hwcodec_key);
        this.captureToTextureKey = this.getString(R.string.pref_capturetotexture_key);
        this.flexFecKey = this.getString(R.string.pref_flexfec_key);
        this.startAudioBitrateKey = this.getString(R.string.pref_startaudiobitrate_key);
        this.startAudioBitrateValueKey = this.getString(R.string.pref_startaudiobitratevalue_key);
        this.audioCodecKey = this.getString(R.string.pref_audiocodec_key);
        this.noAudioProcessingKey = this.getString(R.string.pref_noaudioprocessing_key);
        this.openSlesKey = this.getString(R.string.pref_opensles_key);
        this.disableBuiltInAecKey = this.getString(R.string.pref_disable_built_in_aec_key);
        this.disableBuiltInNsKey = this.getString(R.string.pref_disable_built_in_ns_key);
        this.disableWebrtcAgcAndHpfKey = this.getString(R.string.pref_disable_webrtc_agc_and_hpf_key);

        this.speakerphoneKey = this.getString(R.string.pref_speakerphone_key);

        // The fragment is created fresh here. Its preferences come from its own onCreate once the
        // committed transaction runs, which must happen before onResume looks them up.
        this.settingsFragment = new VideoSettingsActivity.SettingsFragment();

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, this.settingsFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered on the same SharedPreferences instance the fragment uses, so
        // edits in the fragment reach onSharedPreferenceChanged.
        SharedPreferences sharedPreferences = this.settingsFragment.getPreferenceManager().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        this.updateBooleanPref(sharedPreferences, this.camera2Key);
        this.updateStringPref(sharedPreferences, this.resolutionKey);
        this.updateStringPref(sharedPreferences, this.fpsKey);
        this.updateStringPref(sharedPreferences, this.maxVideoBitrateKey);
        // The value summary is written first; the next call then enables or disables that value
        // field from the current bitrate mode.
        this.updateKbpsPref(sharedPreferences, this.maxVideoBitrateValueKey);
        this.updateVideoBitrateSummary(sharedPreferences);
        this.updateStringPref(sharedPreferences, this.videoCodecKey);
        this.updateBooleanPref(sharedPreferences, this.hwCodecKey);
        this.updateBooleanPref(sharedPreferences, this.captureToTextureKey);
        this.updateBooleanPref(sharedPreferences, this.flexFecKey);
        this.updateStringPref(sharedPreferences, this.startAudioBitrateKey);
        this.updateKbpsPref(sharedPreferences, this.startAudioBitrateValueKey);
        this.updateAudioBitrateSummary(sharedPreferences);
        this.updateStringPref(sharedPreferences, this.audioCodecKey);
        this.updateBooleanPref(sharedPreferences, this.noAudioProcessingKey);
        this.updateBooleanPref(sharedPreferences, this.openSlesKey);
        this.updateBooleanPref(sharedPreferences, this.disableBuiltInAecKey);
        this.updateBooleanPref(sharedPreferences, this.disableBuiltInNsKey);
        this.updateBooleanPref(sharedPreferences, this.disableWebrtcAgcAndHpfKey);
        this.updateListPref(sharedPreferences, this.speakerphoneKey);
        // The capability checks run after the summary refreshes, so their "not supported" text
        // replaces the enabled or disabled summary set above, and the option is greyed out.
        if (!Camera2Enumerator.isSupported(this)) {
            Preference camera2Preference = this.settingsFragment.findPreference(this.camera2Key);
            camera2Preference.setSummary(this.getString(R.string.pref_camera2_not_supported));
            camera2Preference.setEnabled(false);
        }
        if (!JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported()) {
            Preference disableBuiltInAECPreference = this.settingsFragment.findPreference(this.disableBuiltInAecKey);
            disableBuiltInAECPreference.setSummary(this.getString(R.string.pref_built_in_aec_not_available));
            disableBuiltInAECPreference.setEnabled(false);
        }
        if (!JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported()) {
            Preference disableBuiltInNSPreference = this.settingsFragment.findPreference(this.disableBuiltInNsKey);
            disableBuiltInNSPreference.setSummary(this.getString(R.string.pref_built_in_ns_not_available));
            disableBuiltInNSPreference.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        // This pairs with the registration in onResume, so summaries are not updated while the
        // screen is not in the foreground.
        this.settingsFragment.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The dispatch runs in order: six string keys get the raw-value summary, the two bitrate
        // value keys get " kbps", nine boolean keys get enabled or disabled text, and the
        // speakerphone key gets its list label. Any other key changes no summary.
        if (!key.equals(this.resolutionKey) &&
                !key.equals(this.fpsKey) &&
                !key.equals(this.maxVideoBitrateKey) &&
                !key.equals(this.videoCodecKey) &&
                !key.equals(this.startAudioBitrateKey) &&
                !key.equals(this.audioCodecKey)) {
            if (!key.equals(this.maxVideoBitrateValueKey) && !key.equals(this.startAudioBitrateValueKey)) {
                if (!key.equals(this.camera2Key) &&
                        !key.equals(this.hwCodecKey) &&
                        !key.equals(this.captureToTextureKey) &&
                        !key.equals(this.flexFecKey) &&
                        !key.equals(this.noAudioProcessingKey) &&
                        !key.equals(this.openSlesKey) &&
                        !key.equals(this.disableBuiltInAecKey) &&
                        !key.equals(this.disableBuiltInNsKey) &&
                        !key.equals(this.disableWebrtcAgcAndHpfKey))
                {
                    if (key.equals(this.speakerphoneKey)) {
                        this.updateListPref(sharedPreferences, key);
                    }
                } else {
                    this.updateBooleanPref(sharedPreferences, key);
                }
            } else {
                this.updateKbpsPref(sharedPreferences, key);
            }
        } else {
            this.updateStringPref(sharedPreferences, key);
        }

        // A change to a bitrate mode updates its own summary above and then enables or disables
        // the matching value field; for example, picking a non-default video bitrate mode enables
        // the max video bitrate value entry.
        if (key.equals(this.maxVideoBitrateKey)) {
            this.updateVideoBitrateSummary(sharedPreferences);
        }
        if (key.equals(this.startAudioBitrateKey)) {
            this.updateAudioBitrateSummary(sharedPreferences);
        }
    }

    /**
     * Despite its name, this changes no summary: it enables the start audio bitrate value field
     * only when the stored mode differs from the default resource string. A missing mode falls
     * back to that default, so the field is disabled.
     */
    private void updateAudioBitrateSummary(SharedPreferences sharedPreferences) {
        Preference audioPrefernce = this.settingsFragment.findPreference(this.startAudioBitrateValueKey);
        String defaultAudioBitrate = this.getString(R.string.pref_startaudiobitrate_default);
        String newAudioBitrate = sharedPreferences.getString(this.startAudioBitrateKey, defaultAudioBitrate);
        if (newAudioBitrate.equals(defaultAudioBitrate)) {
            audioPrefernce.setEnabled(false);
        } else {
            audioPrefernce.setEnabled(true);
        }
    }

    /**
     * Works like updateAudioBitrateSummary for video: the max bitrate value field is enabled only
     * when the stored mode is not the default string, including when no mode is stored.
     */
    private void updateVideoBitrateSummary(SharedPreferences sharedPreferences) {
        Preference videoBitratePreference = this.settingsFragment.findPreference(this.maxVideoBitrateValueKey);
        String defaultVideoBitrate = this.getString(R.string.pref_maxvideobitrate_default);
        String newVideoBitrate = sharedPreferences.getString(this.maxVideoBitrateKey, defaultVideoBitrate);
        if (newVideoBitrate.equals(defaultVideoBitrate)){
            videoBitratePreference.setEnabled(false);
        } else {
            videoBitratePreference.setEnabled(true);
        }
    }

    /**
     * Preferences are loaded in onCreate after super.onCreate has set up the preference manager,
     * so onCreatePreferences is left empty.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            this.addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
    }
}
