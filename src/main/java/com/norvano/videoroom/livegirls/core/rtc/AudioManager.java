/*
 * Wraps the platform AudioManager for one call: create builds it, and start must come before stop,
 * because stop restores the state that start saved in fields. The listener hears the chosen device
 * once, synchronously, at the end of start.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.norvano.videoroom.livegirls.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * Routes a call's audio. start takes audio focus, puts the device in communication mode and picks
 * the output from the speakerphone setting; stop gives back the mode and speaker state it found.
 */
public class AudioManager {

    /**
     * start always offers SPEAKER_PHONE and EARPIECE, and offers WIRED_HEADSET only while one is
     * plugged in; start never chooses NONE.
     */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    public interface AudioManagerListener {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final android.media.AudioManager audioManager;
    /**
     * Ignores every focus change, so losing focus neither moves nor mutes the audio. The same
     * instance must go to abandonAudioFocus so that the release matches the request.
     */
    private final android.media.AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> { };
    /**
     * Zero and false until start runs; a stop before any start restores those values.
     */
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;

    private AudioManager(Context context) {
        this.context = context;
        audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioManager create(Context context) {
        return new AudioManager(context);
    }

    /**
     * The setting is "true" (speaker), "false" (earpiece) or "auto": a plugged wired headset, else
     * the speaker.
     */
    public void start(AudioManagerListener listener) {
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        audioManager.requestAudioFocus(focusListener, android.media.AudioManager.STREAM_VOICE_CALL,
                android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);

        boolean hasWiredHeadset = audioManager.isWiredHeadsetOn();
        Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE);
        if (hasWiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String speakerphone = preferences.getString(context.getString(R.string.pref_speakerphone_key),
                context.getString(R.string.pref_speakerphone_default));
        // Any value other than "true" or "false" falls to the auto branch. Example: "auto" with a
        // headset plugged in gives WIRED_HEADSET and the speaker off; without one it gives
        // SPEAKER_PHONE and the speaker on.
        AudioDevice selected;
        if (speakerphone.equals("true")) {
            selected = AudioDevice.SPEAKER_PHONE;
        } else if (speakerphone.equals("false")) {
            selected = AudioDevice.EARPIECE;
        } else {
            selected = hasWiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        }
        // Earpiece and headset both mean speaker off, so those two choices differ only in what the
        // listener is told.
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        listener.onAudioDeviceChanged(selected, available);
    }

    public void stop() {
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(focusListener);
    }
}
