/*
 * Robolectric tests for the Add_act hub. One image opens Next. The other checks for camera and
 * microphone permission, and once it has them it starts VideoCallActivity for a result, with
 * extras built from the default preferences. A denial shows a dialog only while a rationale is
 * due, and back shows an exit dialog. Each test builds a fresh hub through setup(), so grants made
 * on the application before that call are what the hub sees.
 */
package com.norvano.videoroom.livegirls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.norvano.videoroom.livegirls.feelfree.activity.VideoCallActivity;
import com.norvano.videoroom.livegirls.feellive.Next;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * Order matters because assertArrayEquals compares element by element, so camera must come
     * before record audio, as the hub requests them.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void liveImageOpensTheFeed() {
        Add_act hub = Robolectric.buildActivity(Add_act.class).setup().get();
        hub.findViewById(R.id.feel_liveiv).performClick();
        assertEquals(Next.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeImageStartsTheCallWithTheStoredSettings() {
        // Granting before the click takes the branch that starts the call instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        Add_act hub = Robolectric.buildActivity(Add_act.class).setup().get();
        // The preferences are written after setup and before the click, so the values the hub uses
        // are the ones present at click time; commit writes them synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(hub.getString(R.string.pref_resolution_key), "1280 x 720")
                .putString(hub.getString(R.string.pref_fps_key), "30 fps")
                .putString(hub.getString(R.string.pref_maxvideobitrate_key), "Manual")
                .putString(hub.getString(R.string.pref_maxvideobitratevalue_key), "2000")
                .putString(hub.getString(R.string.pref_startaudiobitratevalue_key), "64")
                .commit();

        hub.findViewById(R.id.feel_freeiv).performClick();

        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        Intent call = started.intent;
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        // The resolution text "1280 x 720" is split into width 1280 and height 720, and "30 fps"
        // becomes 30.
        assertEquals(1280, call.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_WIDTH", -1));
        assertEquals(720, call.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_HEIGHT", -1));
        assertEquals(30, call.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FPS", -1));
        // The video bitrate mode "Manual" makes the stored value 2000 pass through as the bitrate.
        assertEquals(2000, call.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_BITRATE", -1));
        // The audio bitrate mode stays "Default", so its stored value is not used.
        assertEquals(0, call.getIntExtra("com.norvano.videoroom.livegirls.feelfree.AUDIO_BITRATE", -1));
        // No codec preference is written, so VP8 is the value the hub falls back to.
        assertEquals("VP8", call.getStringExtra("com.norvano.videoroom.livegirls.feelfree.VIDEOCODEC"));
    }

    @Test
    public void withoutPermissionsItAsksAndADenialShowsTheDialogOnlyWhileARationaleIsDue() {
        Add_act hub = Robolectric.buildActivity(Add_act.class).setup().get();
        hub.findViewById(R.id.feel_freeiv).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(hub).getLastRequestedPermission();
        // Request code 1 must match the code passed back into onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertArrayEquals(CALL_PERMISSIONS, request.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // No rationale is flagged yet, so this denial shows no dialog at all.
        hub.onRequestPermissionsResult(1, CALL_PERMISSIONS, denied);
        assertNull(ShadowDialog.getLatestDialog());

        // Flagging a rationale for the camera alone is enough for the same denial to show the
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        hub.onRequestPermissionsResult(1, CALL_PERMISSIONS, denied);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backShowsTheExitDialogWhoseNoClosesOnlyTheDialog() {
        Add_act hub = Robolectric.buildActivity(Add_act.class).setup().get();
        hub.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());

        // bt_no dismisses the dialog but leaves the hub running, so isFinishing stays false.
        exit.findViewById(R.id.bt_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(hub.isFinishing());
    }
}
