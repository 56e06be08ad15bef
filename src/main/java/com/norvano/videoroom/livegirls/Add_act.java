/*
 * Acts as a menu screen that shows a banner ad and a native ad, then either opens the Next screen
 * through ActivityNavigator or launches VideoCallActivity. The video-call path first makes sure
 * the camera and microphone permissions are held via checkPermissions, which asks the system for
 * any missing ones under request code 1. onRequestPermissionsResult can explain a refusal and ask
 * again. startVideoCall gathers codec, audio-processing, resolution, frame-rate and bitrate
 * settings from shared preferences, or from the launching intent when its flag is set, and
 * forwards them all as extras. A back press opens an exit dialog that ends the whole process.
 */
package com.norvano.videoroom.livegirls;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.norvano.videoroom.livegirls.ads.ActivityNavigator;
import com.norvano.videoroom.livegirls.ads.BannerAdLoader;
import com.norvano.videoroom.livegirls.ads.NativeAdLoader;
import com.norvano.videoroom.livegirls.feelfree.activity.VideoCallActivity;
import com.norvano.videoroom.livegirls.feellive.Next;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Add_act extends AppCompatActivity {


    /**
     * Default shared preferences read by startVideoCall and the two pref helpers; it is assigned
     * in onCreate, so those methods must only run after it.
     */
    private SharedPreferences preferences;
    ImageView  liveImage,freeImage;
    LinearLayout adViewContainer,adViewContainer1;
    /**
     * These preference keys are resolved from string resources in onCreate and used only inside
     * startVideoCall to look up the resolution, fps and bitrate settings.
     */
    private String startAudioBitrateKey;
    private String startAudioBitrateValueKey;
    private String fpsKey;
    private String resolutionKey;
    private String maxVideoBitrateKey;
    private String maxVideoBitrateValueKey;

    /**
     * Back does not close the screen directly; it opens the exit dialog, which either ends the
     * process or is dismissed.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_act);

        liveImage=findViewById(R.id.feel_liveiv);
        freeImage=findViewById(R.id.feel_freeiv);
        // With readAgain false, the XML defaults are written only for keys not yet set, so later
        // lookups find values even on first launch.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        resolutionKey = getString(R.string.pref_resolution_key);
        fpsKey = getString(R.string.pref_fps_key);

        maxVideoBitrateKey = getString(R.string.pref_maxvideobitrate_key);
        maxVideoBitrateValueKey = getString(R.string.pref_maxvideobitratevalue_key);

        startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
        startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);
        getSharedPreferences("PREFERENCE", MODE_PRIVATE);

        //banner Ad
        adViewContainer=findViewById(R.id.ad_view);
        // Only the container is handed over; the loader instance itself is not kept in a field.
        new BannerAdLoader(this, adViewContainer);

        //native Ad
        adViewContainer1=findViewById(R.id.ad_view1);
        new NativeAdLoader(this, adViewContainer1);

        liveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent=new Intent(Add_act.this,Next.class);
                // The intent for Next is built here but started by ActivityNavigator rather than
                // by startActivity.
                new ActivityNavigator(Add_act.this, mainIntent);

            }
        });

        freeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a permission is missing, checkPermissions has already fired the request and
                // returns false, so no call starts now. The permission callback never calls
                // startVideoCall, so the user must tap again after granting.
                if (checkPermissions()) {
                    // Passing false makes every setting come from preferences and skips copying
                    // extras from this activity's own intent.
                    startVideoCall(false);
                }
            }
        });
    }
    /**
     * Builds the call intent in fixed stages: boolean and codec flags through the helpers, then
     * resolution, fps, and video and audio start bitrates, then optional file extras that are
     * copied only in intent mode. For each numeric value, a zero from the intent, or no intent
     * lookup at all, falls back to preferences. Keys are read and written under the same names, so
     * intent values pass through unchanged.
     */
    private void startVideoCall(boolean useValuesFromIntent) {
        // Get default codecs.
        boolean useCamera2 =
                getBooleanPref(R.string.pref_camera2_key, "com.norvano.videoroom.livegirls.feelfree.CAMERA2", R.string.pref_camera2_default, useValuesFromIntent);
        String videoCodec =
                getStringPref(R.string.pref_videocodec_key, "com.norvano.videoroom.livegirls.feelfree.VIDEOCODEC", R.string.pref_videocodec_default, useValuesFromIntent);
        String audioCodec =
                getStringPref(R.string.pref_audiocodec_key, "com.norvano.videoroom.livegirls.feelfree.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);
        // Check HW codec flag.
        boolean hwCodec =
                getBooleanPref(R.string.pref_hwcodec_key, "com.norvano.videoroom.livegirls.feelfree.HWCODEC", R.string.pref_hwcodec_default, useValuesFromIntent);
        // Check Capture to texture.
        boolean captureToTexture = getBooleanPref(R.string.pref_capturetotexture_key, "com.norvano.videoroom.livegirls.feelfree.CAPTURETOTEXTURE",
                R.string.pref_capturetotexture_default, useValuesFromIntent);
        // Check FlexFEC.
        boolean flexfecEnabled =
                getBooleanPref(R.string.pref_flexfec_key, "com.norvano.videoroom.livegirls.feelfree.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);
        // Check Disable Audio Processing flag.
        boolean noAudioProcessing =
                getBooleanPref(R.string.pref_noaudioprocessing_key, "com.norvano.videoroom.livegirls.feelfree.NOAUDIOPROCESSING",
                        R.string.pref_noaudioprocessing_default, useValuesFromIntent);
        // Check OpenSL ES enabled flag.
        boolean useOpenSLES =
                getBooleanPref(R.string.pref_opensles_key, "com.norvano.videoroom.livegirls.feelfree.OPENSLES", R.string.pref_opensles_default, useValuesFromIntent);
        // Check Disable built-in AEC flag.
        boolean disableBuiltInAEC =
                getBooleanPref(R.string.pref_disable_built_in_aec_key, "com.norvano.videoroom.livegirls.feelfree.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default, useValuesFromIntent);
        // Check Disable built-in NS flag.
        boolean disableBuiltInNS =
                getBooleanPref(R.string.pref_disable_built_in_ns_key, "com.norvano.videoroom.livegirls.feelfree.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default, useValuesFromIntent);
        // Check Disable gain control
        boolean disableWebRtcAGCAndHPF = getBooleanPref(R.string.pref_disable_webrtc_agc_and_hpf_key, "com.norvano.videoroom.livegirls.feelfree.DISABLE_WEBRTC_GAIN_CONTROL",
                R.string.pref_disable_webrtc_agc_and_hpf_default, useValuesFromIntent);

        // Get video resolution from settings.
        int videoWidth = 0;
        int videoHeight = 0;
        if (useValuesFromIntent) {
            videoWidth = getIntent().getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_WIDTH", 0);
            videoHeight = getIntent().getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_HEIGHT", 0);
        }
        // Zero means unset, and preferences are parsed only when both dimensions are 0. For
        // example, "1280 x 720" splits on runs of spaces and x characters into 1280 and 720.
        if (videoWidth == 0 && videoHeight == 0) {
            String resolution =
                    preferences.getString(resolutionKey, getString(R.string.pref_resolution_default));
            String[] dimensions = resolution.split("[ x]+");
            // Any other piece count, or a piece that is not a number, leaves 0 by 0, which is
            // passed on as is.
            if (dimensions.length == 2) {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                }
            }
        }

        // Get camera fps from settings.
        int cameraFps = 0;
        if (useValuesFromIntent) {
            cameraFps = getIntent().getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FPS", 0);
        }
        if (cameraFps == 0) {
            String fps = preferences.getString(fpsKey, getString(R.string.pref_fps_default));
            // Only the first token is used: "30 fps" splits into "30" and "fps" and gives 30,
            // while a bare "30" yields one piece, so cameraFps stays 0.
            String[] fpsValues = fps.split("[ x]+");
            if (fpsValues.length == 2) {
                try {
                    cameraFps = Integer.parseInt(fpsValues[0]);
                } catch (NumberFormatException e) {
                    cameraFps = 0;
                }
            }
        }

        // Get video and audio start bitrate.
        int videoStartBitrate = 0;
        if (useValuesFromIntent) {
            videoStartBitrate = getIntent().getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_BITRATE", 0);
        }
        if (videoStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);
            String bitrateType = preferences.getString(maxVideoBitrateKey, bitrateTypeDefault);
            // While the bitrate type preference still equals its default string, the start bitrate
            // stays 0. Only a different type makes the separate value key get parsed, so a stored
            // value of "1700" gives 1700.
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = preferences.getString(
                        maxVideoBitrateValueKey, getString(R.string.pref_maxvideobitratevalue_default));
                videoStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        int audioStartBitrate = 0;
        if (useValuesFromIntent) {
            audioStartBitrate = getIntent().getIntExtra("com.norvano.videoroom.livegirls.feelfree.AUDIO_BITRATE", 0);
        }
        if (audioStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
            String bitrateType = preferences.getString(startAudioBitrateKey, bitrateTypeDefault);
            // Same rule as for video: the audio value key is read only when the type preference
            // differs from its default; otherwise 0 is sent.
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = preferences.getString(
                        startAudioBitrateValueKey, getString(R.string.pref_startaudiobitratevalue_default));
                audioStartBitrate = Integer.parseInt(bitrateValue);
            }
        }



        // Start the video call activity.
        Intent intent = new Intent(this, VideoCallActivity.class);
        // Every computed setting goes out under the same key it would be read from in intent mode,
        // so VideoCallActivity receives 0 for any size, fps or bitrate left unresolved.
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.CAMERA2", useCamera2);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_WIDTH", videoWidth);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FPS", cameraFps);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_BITRATE", videoStartBitrate);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.VIDEOCODEC", videoCodec);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.HWCODEC", hwCodec);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.CAPTURETOTEXTURE", captureToTexture);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.FLEXFEC", flexfecEnabled);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.NOAUDIOPROCESSING", noAudioProcessing);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.OPENSLES", useOpenSLES);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.DISABLE_BUILT_IN_NS", disableBuiltInNS);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);

        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.AUDIO_BITRATE", audioStartBitrate);
        intent.putExtra("com.norvano.videoroom.livegirls.feelfree.AUDIOCODEC", audioCodec);

        // Pass extras from the incoming intent on to the call activity.
        if (useValuesFromIntent) {
            // These file-related extras are forwarded only when the incoming intent actually
            // carries them, so the call activity never sees them otherwise.
            if (getIntent().hasExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FILE_AS_CAMERA")) {
                String videoFileAsCamera =
                        getIntent().getStringExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FILE_AS_CAMERA");
                intent.putExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
            }

            if (getIntent().hasExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE")) {
                String saveRemoteVideoToFile =
                        getIntent().getStringExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE");
                intent.putExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
            }

            if (getIntent().hasExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
                int videoOutWidth =
                        getIntent().getIntExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
                intent.putExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
            }

            if (getIntent().hasExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
                int videoOutHeight =
                        getIntent().getIntExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
                intent.putExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
            }

        }
        // Request code 1 here is the same number the permission request uses.
        startActivityForResult(intent, 1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by checkPermissions, code 1, is handled.
        if (requestCode == 1) {
            // Both permissions are pre-marked as granted, so one that is absent from the result
            // arrays because only the other was requested does not count as denied.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            // An empty result, as when the request is interrupted, skips all handling.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The rationale dialog appears only when the system says an explanation should
                    // be shown. If neither permission qualifies, as after a permanent refusal, the
                    // denial passes without any message.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission));
                        builder.setMessage(getString(R.string.permission_message));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK runs the check again, which requests whatever is still
                                // missing and brings this callback back.
                                checkPermissions();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }
    }
    /**
     * Returns true only when camera and microphone are both already granted. Otherwise it requests
     * just the missing ones under code 1 and returns false, and the outcome arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        int camera = ContextCompat.checkSelfPermission(Add_act.this, android.Manifest.permission.CAMERA);
        int audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        List<String> permissions = new ArrayList<String>();

        if (camera != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (audio != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissions.isEmpty()) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);
            return false;
        }
    }

    //exit dialog
    public void showExitDialog() {
        // A new dialog is built on each back press, with its own native ad loaded into the
        // dialog's ad container.
        final Dialog dialog = new Dialog(this, R.style.creativeDialogTheme);
        dialog.setContentView(R.layout.exit_dialog);
        // Because it is cancelable, back or an outside tap closes it the same way the No button
        // does.
        dialog.setCancelable(true);
        LinearLayout adContainer=dialog.findViewById(R.id.ad);
        new NativeAdLoader(this, adContainer);

        ImageView ivYes=dialog.findViewById(R.id.bt_yes);
        ivYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity exists only from API 16, where it closes this task's activities;
                // System.exit then ends the process on every version.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }
                System.exit(0);
                dialog.dismiss();

            }
        });
        ImageView ivno=dialog.findViewById(R.id.bt_no);
        ivno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Reads one flag either from an intent extra or from preferences. The default comes from a
     * string resource through Boolean.parseBoolean, so only "true", in any case, gives true and
     * anything else gives false. In intent mode the preference key is not consulted.
     */
    private boolean getBooleanPref(int keyId, String intent, int defaultId, boolean useFromIntent) {
        String defaultString = getString(defaultId);
        boolean defaultValue = Boolean.parseBoolean(defaultString);
        if (useFromIntent) {
            return getIntent().getBooleanExtra(intent, defaultValue);
        } else {
            String attributeName = getString(keyId);
            return preferences.getBoolean(attributeName, defaultValue);
        }
    }

    /**
     * Get a value from the shared preference or from the intent, if it does not
     * exist the default is used.
     */
    private String getStringPref(int keyId, String intent, int defaultId, boolean useFromIntent) {
        // In intent mode an absent extra falls back to the resource default, while in preference
        // mode the stored value wins whenever the key exists.
        String defaultString = getString(defaultId);
        if (useFromIntent) {
            String value = getIntent().getStringExtra(intent);
            if (value != null) {
                return value;
            }
            return defaultString;
        } else {
            String attributeName = getString(keyId);
            return preferences.getString(attributeName, defaultString);
        }
    }
}
