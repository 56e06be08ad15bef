/*
 * Checks how AudioManager picks a device from the speakerphone preference. "true" selects the
 * speaker and "false" the earpiece. "auto" selects the wired headset when one is on and the
 * speaker otherwise. Each case resets the system audio state, starts the manager, and checks the
 * selected device, the available devices and communication mode. It then checks that stop puts the
 * mode and the speakerphone back.
 */
package com.norvano.videoroom.livegirls.core.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.core.rtc.AudioManager.AudioDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {

    @Test
    public void theSpeakerphoneSettingPicksTheDeviceAndStopRestoresTheState() {
        Application app = RuntimeEnvironment.getApplication();
        android.media.AudioManager system = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Object[][] cases = {
                {"true", false, AudioDevice.SPEAKER_PHONE},
                {"false", false, AudioDevice.EARPIECE},
                {"auto", true, AudioDevice.WIRED_HEADSET},
                {"auto", false, AudioDevice.SPEAKER_PHONE}};
        for (Object[] c : cases) {
            // Written before create, so the manager sees this row's value; each row overwrites the
            // one before.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.pref_speakerphone_key), (String) c[0]).commit();
            system.setWiredHeadsetOn((Boolean) c[1]);
            // Resetting mode and speakerphone every round makes the restore after stop comparable
            // to known values rather than to what the previous row left.
            system.setMode(android.media.AudioManager.MODE_NORMAL);
            system.setSpeakerphoneOn(false);
            Set<AudioDevice> available = new HashSet<>();
            AudioDevice[] selected = new AudioDevice[1];

            AudioManager audio = AudioManager.create(app);
            // The results are asserted right after start returns, so the callback must fire within
            // start itself.
            audio.start((device, devices) -> {
                selected[0] = device;
                available.addAll(devices);
            });
            String label = c[0] + (((Boolean) c[1]) ? " with headset" : "");
            assertEquals(label, c[2], selected[0]);
            assertTrue(label, available.contains(selected[0]));
            // The headset is listed as available exactly when the system reports one plugged in.
            assertEquals(label, c[1], available.contains(AudioDevice.WIRED_HEADSET));
            assertEquals(label, android.media.AudioManager.MODE_IN_COMMUNICATION, system.getMode());
            // The speakerphone is on only for rows whose expected device is SPEAKER_PHONE.
            assertEquals(label, c[2] == AudioDevice.SPEAKER_PHONE, system.isSpeakerphoneOn());

            audio.stop();
            assertEquals(label, android.media.AudioManager.MODE_NORMAL, system.getMode());
            assertFalse(label, system.isSpeakerphoneOn());
        }
    }
}
