/*
 * Simulates a video call: it plays a remote video in a player over the user's own camera preview
 * and shows a running call clock. onCreate wires everything up, and it closes the screen at once
 * when AppConfig has no video URL. startCallTimer and stopCallTimer bracket a background Timer
 * whose ticks are posted to the main-thread handler, so the elapsed count and its text view change
 * only on the UI thread. When the video completes or disconnect is tapped, endCall stops playback
 * and hands an Add_act intent to ActivityNavigator. Block-user and back presses take their own
 * exit paths.
 */
package com.norvano.videoroom.livegirls.feelfree.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.core.config.AppConfig;
import com.norvano.videoroom.livegirls.ads.ActivityNavigator;
import com.norvano.videoroom.livegirls.ads.BannerAdLoader;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.universalvideoview.UniversalVideoView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocalVideoActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {

    private CameraView cameraView;
    UniversalVideoView videoPlayer;
    ImageView disconnectButton;
    ImageView switchCameraButton,micToggleButton;
    LinearLayout adContainer;
    LinearLayout blockUserLayout;


    /**
     * Created in startCallTimer and nulled in stopCallTimer, so a null value means no ticks are
     * scheduled.
     */
    Timer callTimer;
    TimerTask callTimerTask;
    TextView callDurationText;
    long elapsedSeconds = 0;
    /**
     * Built during field initialization on the main thread, so it posts to the main looper.
     */
    final Handler uiHandler = new Handler();
    boolean micMuted=false;

    /**
     * Splits a second count into zero-padded hours, minutes and seconds; for example 3725 gives
     * seconds 5, totalMinutes 62, minutes 2, hours 1, so "01:02:05". Hours are not wrapped, so 100
     * hours print as "100".
     */
    public String formatDuration(long totalSeconds) {
        int seconds = (int) totalSeconds % 60;
        long totalMinutes = (totalSeconds - seconds)/60;
        long minutes = totalMinutes%60;
        long hours = (totalMinutes - minutes)/60;

        String hoursStr = String.format(Locale.getDefault(), "%02d", hours);
        String minutesStr = String.format(Locale.getDefault(), "%02d", minutes);
        String secondsStr = String.format(Locale.getDefault(), "%02d", seconds);


        return hoursStr+":"+minutesStr + ":" + secondsStr;
    }
    @Override
    public void onBackPressed() {

        // The navigator's back handling runs first, then super.onBackPressed closes this activity.
        new ActivityNavigator(this).handleBack();

        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_video);


        String url = AppConfig.videoUrl;

        // A null or empty URL leaves nothing to play, so the activity finishes before any camera,
        // ad or timer setup runs.
        if(url == null || url.equals("")) {
            finish();
            return;
        }

        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);

        // Initialize camera view.
        cameraView = findViewById(R.id.camera);
        // Binding to this lifecycle lets CameraView open and close the camera with the activity's
        // start and stop.
        cameraView.setLifecycleOwner(this);

        // A front-facing camera is flipped, so the preview starts on the back camera.
        if (cameraView != null && cameraView.getFacing() == Facing.FRONT) {
            switchCamera();
        }

        adContainer = findViewById(R.id.ad_view);
        new BannerAdLoader(this, adContainer);

        callDurationText = findViewById(R.id.txtCallduration);
        blockUserLayout = findViewById(R.id.linBlockUser);

        micToggleButton =  findViewById(R.id.button_call_toggle_mic);
        disconnectButton =  findViewById(R.id.button_call_disconnect);
        switchCameraButton =  findViewById(R.id.button_call_switch_camera);

        videoPlayer = findViewById(R.id.videoView);
        videoPlayer.setVideoURI(Uri.parse(url.replace("http://","https://")));
        videoPlayer.setVideoViewCallback(this);


        // The clock starts as soon as the views exist, not when playback begins.
        startCallTimer();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoPlayer.setSecure(true);
            }

            // Playback starts on its own once the player has prepared the stream.
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoPlayer.start();
                }
            });
            videoPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    endCall();
                }
            });

        micToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag and the icon change; nothing else in this class reads micMuted.
                if(micMuted) {
                    micMuted = false;
                    micToggleButton.setImageResource(R.drawable.ic_mic_on_icon);
                }
                else {
                    micMuted = true;
                    micToggleButton.setImageResource(R.drawable.ic_mic_off_icon);
                }
            }
        });

        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disconnect from call

                endCall();
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }

        });
        blockUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBlockUserDialog();
            }

        });
    }

    @Override
    public void onDestroy() {
        // The camera is released before the timer stops and before super.onDestroy.
        if (cameraView != null) cameraView.destroy();

        stopCallTimer();
        super.onDestroy();
    }


    /**
     * Used both by the disconnect button and by video completion, so the call ends the same way
     * either way. Playback is stopped first; the move to Add_act is left to ActivityNavigator.
     */
    public void endCall() {
        if(videoPlayer!=null) {
            videoPlayer.stopPlayback();
        }

        Intent intent = new Intent(LocalVideoActivity.this, Add_act.class);
        new ActivityNavigator(this, intent);

    }

    /**
     * Each tick posts to uiHandler instead of touching views from the Timer thread, which cannot
     * update views.
     */
    public void createTimerTask(){

        callTimerTask = new TimerTask() {
            @Override
            public void run() {
              uiHandler.post(new Runnable(){
                @Override
                public void run() {
                  elapsedSeconds+=1;
                  callDurationText.setText(formatDuration(elapsedSeconds));
                  }
           });
        }
    };
    }

    /**
     * These empty VideoViewCallback methods are required by the interface; this activity ignores
     * them.
     */
    @Override
    public void onPause(MediaPlayer mp) {

    }
    public void showBlockUserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LocalVideoActivity.this);

        builder.setTitle(getResources().getString(R.string.block_user_title));
        builder.setMessage(getResources().getString(R.string.block_user_message));

        String positiveText = getString(R.string.yes);
        builder.setPositiveButton(positiveText,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(LocalVideoActivity.this, getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
                // Yes closes this screen after the toast; No only dismisses the dialog.
                LocalVideoActivity.this.finish();
            }
        });
        String negativeText = getString(R.string.no);
        builder.setNegativeButton(negativeText,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    public void startCallTimer() {
        elapsedSeconds = 0;
        callTimer = new Timer();
        createTimerTask();
        // Delay 0 and period 1000 ms, so the first tick runs at once and the clock shows
        // "00:00:01" right away.
        callTimer.schedule(callTimerTask,0,1000);
    }
    public void stopCallTimer() {
        if(callTimer!=null) {
            // Cancel stops future runs, although a tick already posted may still run once; nulling
            // the field makes a second call do nothing.
            callTimer.cancel();
            callTimer = null;
        }
    }


    @Override
    public void onStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {

    }


    /**
     * Maps each Facing ordinal to a code used by switchCamera: BACK is 1, FRONT is 2, and any
     * other value keeps the default 0.
     */
    static class CameraFacingMap {
        static final int[] facingIndexMap;

        static {
            facingIndexMap = new int[Facing.values().length];
            facingIndexMap[Facing.BACK.ordinal()] = 1;
            facingIndexMap[Facing.FRONT.ordinal()] = 2;
        }
    }

    public void switchCamera() {
        // The camera is not switched while a picture or video is being taken.
        if (cameraView.isTakingPicture() || cameraView.isTakingVideo()) return;
        int facingIndex = CameraFacingMap.facingIndexMap[cameraView.getFacing().ordinal()];
        // Code 1 (back) switches to front and code 2 (front) switches to back; a code of 0 leaves
        // the facing unchanged.
        if (facingIndex == 1) {
            cameraView.setFacing(Facing.FRONT);
        } else if (facingIndex == 2) {
            cameraView.setFacing(Facing.BACK);
        }
    }
}
