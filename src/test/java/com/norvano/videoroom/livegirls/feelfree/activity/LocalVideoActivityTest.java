/*
 * Covers LocalVideoActivity, which plays AppConfig.videoUrl over a camera preview. The clip starts
 * once prepared, and a call timer counts up. The mic and camera buttons toggle their state. The
 * block dialog either cancels or reports and finishes. Clip end or disconnect opens Add_act.
 * Without a clip the screen closes at once, and formatDuration is checked as plain arithmetic.
 */
package com.norvano.videoroom.livegirls.feelfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.Looping;
import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.core.config.AppConfig;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {

    private static String nextScreen(LocalVideoActivity screen) {
        // getNextStartedActivity consumes the intent it returns, so each call sees only activities
        // started since the previous call.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static int icon(ImageView view) {
        // Compares the resource id the drawable was created from, because the ImageView keeps only
        // the drawable itself.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog askToBlock(LocalVideoActivity screen) {
        screen.findViewById(R.id.linBlockUser).performClick();
        // The newest dialog is the one this click just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsTheClipOverTheCameraAndEndsTheCall() throws Exception {
        // Set before setup because the activity reads it while starting.
        AppConfig.videoUrl = "http://media.example/videos/video_1.mp4";
        LocalVideoActivity screen = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        UniversalVideoView player = screen.findViewById(R.id.videoView);
        ShadowVideoView playerShadow = shadowOf(player);
        // The activity hands the player the same address with the http scheme turned into https.
        assertEquals("https://media.example/videos/video_1.mp4", playerShadow.getVideoURIString());
        // Robolectric never prepares media, so the test fires onPrepared itself, and the activity
        // then starts playback.
        playerShadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, playerShadow.getCurrentVideoState());

        TextView duration = screen.findViewById(R.id.txtCallduration);
        // The timer must reach two seconds in HH:MM:SS, which needs real time to pass while
        // Looping pumps the main looper.
        assertTrue(Looping.until(() -> duration.getText().toString().equals("00:00:02")));

        ImageView mic = screen.findViewById(R.id.button_call_toggle_mic);
        mic.performClick();
        assertEquals(R.drawable.ic_mic_off_icon, icon(mic));
        mic.performClick();
        assertEquals(R.drawable.ic_mic_on_icon, icon(mic));

        CameraView camera = screen.findViewById(R.id.camera);
        Facing before = camera.getFacing();
        screen.findViewById(R.id.button_call_switch_camera).performClick();
        // One press flips the facing, so whichever side the camera opened on, the other one is
        // expected.
        assertEquals(before == Facing.BACK ? Facing.FRONT : Facing.BACK, camera.getFacing());

        askToBlock(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal posted to the main looper finish before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        // Completion and disconnect each start Add_act; nextScreen consumes the first intent, so
        // the second assertion proves a fresh start.
        playerShadow.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(Add_act.class.getName(), nextScreen(screen));
        screen.findViewById(R.id.button_call_disconnect).performClick();
        assertEquals(Add_act.class.getName(), nextScreen(screen));
        assertEquals(ShadowVideoView.STOP, playerShadow.getCurrentVideoState());

        // Confirming the block shows the success toast and finishes the screen.
        askToBlock(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.report_user_sucess_message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAClipTheScreenClosesAtOnce() {
        AppConfig.videoUrl = null;
        // A null clip makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(LocalVideoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void durationsAreHoursMinutesAndSecondsWithUncappedHours() {
        // Built directly without the lifecycle, since formatDuration is called without any views.
        LocalVideoActivity screen = new LocalVideoActivity();
        // 3725 s is 1 h, 2 min and 5 s; 360000 s is 100 h, so hours grow past two digits instead
        // of wrapping.
        assertEquals("01:02:05", screen.formatDuration(3725));
        assertEquals("100:00:00", screen.formatDuration(360000));
    }
}
