/*
 * Runs a one-to-one WebRTC video call screen. onCreate sets up the two renderers and reads capture
 * and codec settings from Intent extras, then shows a waiting view with a ten-second countdown and
 * asks the server for room info over Retrofit. A successful room response fills the call fields
 * and the shared ICE server list, and initializeConnection then creates the WebSocket signaling
 * client and the PeerConnectionClient and connects to the room. Signaling callbacks are moved onto
 * the UI thread and drive the offer, answer and ICE exchange through peerClient. Teardown goes
 * through disconnectAll, which onDestroy also calls, and which releases everything and finishes
 * the activity.
 */
package com.norvano.videoroom.livegirls.feelfree.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.ads.BannerAdLoader;
import com.norvano.videoroom.livegirls.ads.NativeAdLoader;
import com.norvano.videoroom.livegirls.core.config.AppConfig;
import com.norvano.videoroom.livegirls.core.model.RoomResponse;
import com.norvano.videoroom.livegirls.core.model.RoomUser;
import com.norvano.videoroom.livegirls.core.network.ApiService;
import com.norvano.videoroom.livegirls.core.network.RetrofitClient;
import com.norvano.videoroom.livegirls.core.rtc.AudioManager;
import com.norvano.videoroom.livegirls.core.rtc.AudioManager.AudioDevice;
import com.norvano.videoroom.livegirls.core.rtc.AudioManager.AudioManagerListener;
import com.norvano.videoroom.livegirls.core.rtc.PeerConnectionClient;
import com.norvano.videoroom.livegirls.core.rtc.PeerConnectionClient.PeerConnectionEvents;
import com.norvano.videoroom.livegirls.core.rtc.PeerConnectionClient.PeerConnectionParams;
import com.norvano.videoroom.livegirls.core.rtc.SignalingClient;
import com.norvano.videoroom.livegirls.core.rtc.SignalingClient.ConnectionParams;
import com.norvano.videoroom.livegirls.core.rtc.SignalingClient.SignalingListener;
import com.norvano.videoroom.livegirls.core.rtc.SignalingClient.SignalingParams;
import com.norvano.videoroom.livegirls.core.rtc.WebSocketSignalingClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for peer connection call setup, call waiting
 * and call view.
 */
public class VideoCallActivity extends AppCompatActivity implements SignalingListener,
		PeerConnectionEvents {
	/**
	 * Checked in order in onCreate; the first one that is not granted cancels the activity before
	 * any peer connection parameters are built.
	 */
	private static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET};
	/**
	 * Read together with errorReported in disconnectAll to choose RESULT_OK over RESULT_CANCELED;
	 * onCreate resets it to false.
	 */
	public boolean callConnected;
	public PeerConnectionClient peerClient;
	public PeerConnectionParams peerConnectionParams;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so countdown ticks posted through it may touch views.
	 */
	@SuppressLint("HandlerLeak")
	final Handler uiHandler = new Handler();
	AppCompatImageView toggleMicButton;
	AppCompatImageView disconnectButton;
	AppCompatImageView switchCameraButton;
	/**
	 * Each timer is paired with its task; the stop methods cancel and null both, because a
	 * cancelled java.util.Timer cannot be scheduled again and a new one must be built.
	 */
	Timer uiTimer, countdownTimer;
	TimerTask uiTimerTask, countdownTask;
	/**
	 * Seconds left on the waiting counter; startCountdown sets it to 10 and only tick, run on the
	 * UI thread, changes it.
	 */
	long countdownSeconds;
	TextView waitingTimeCounter;
	/**
	 * Mirrors the mic button icon and is the value handed to peerClient.setAudioEnabled; true
	 * means the microphone is live.
	 */
	Boolean micEnabled = true;
	LinearLayout adContainer, adContainer1;
	/**
	 * When true, fullscreenSink draws into fullscreenRenderer and pipSink into pipRenderer; taps
	 * on the pip view flip it.
	 */
	public boolean isSwappedFeeds;
	LinearLayout waitingMessageLayout;
	LinearLayout blockUserLayout;
	// sinks handed to the peer client for the remote video
	private final ProxyVideoSink fullscreenSink = new ProxyVideoSink();
	private final ProxyVideoSink pipSink = new ProxyVideoSink();
	/**
	 * Always holds pipSink, plus remoteVideoFileRecorder when onCreate got a save-to-file extra;
	 * passed as the second argument of createPeerConnection.
	 */
	private final List<VideoSink> sinks = new ArrayList<>();
	/**
	 * Upper bound of the rotating video counter in saveVideoAndOpenPreview; filled from the room
	 * response.
	 */
	int videoFileCount = 0;
	/**
	 * Filled by fetchRoomInfo; userName goes into ConnectionParams and callId into the block and
	 * report requests.
	 */
	String userName, contactName, avatarUrl, callId;
	private SurfaceViewRenderer pipRenderer;
	private AudioManager audioManager;
	private SurfaceViewRenderer fullscreenRenderer;
	/**
	 * One EGL context shared by both renderers, the file recorder and the peer client, so it must
	 * exist before any of them is set up.
	 */
	private EglBase eglBaseHolder;
	private VideoFileRenderer remoteVideoFileRecorder;
	private ConnectionParams connectionParams;
	public SignalingClient signalingClient;
	public SignalingParams signalingParams;
	/**
	 * True between onStart and onStop; handleCriticalError tears the call down only while this is
	 * false.
	 */
	private boolean isActivityStarted;
	/**
	 * Latch set on the first reported error, so later errors are ignored and the result becomes
	 * RESULT_CANCELED.
	 */
	public boolean errorReported;
	/**
	 * Set each time startCall connects to the room.
	 */
	private long callStartTime;
	private View.OnClickListener fullscreenClickListener;

	/**
	 * Called by taps on the fullscreen renderer through fullscreenClickListener; the body is
	 * empty, so such taps change nothing.
	 */
	public void onFullscreenClick() {
	}

	/**
	 * Create abstarct camera capturer to use camera1 or camera2 api according to availabiliyu and code configuration
	 *
	 * @return VideoCapturer
	 */
	private VideoCapturer createCameraCapturer() {
		// Order of choice: the VIDEO_FILE_AS_CAMERA extra wins; otherwise camera1 is used when
		// camera2 is unsupported or the CAMERA2 extra is false; otherwise camera2. Each failure
		// calls reportError and returns null, and createPeerConnection then gets a null capturer.
		VideoCapturer videoCapturer = null;
		String videoFileAsCamera = getIntent().getStringExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FILE_AS_CAMERA");
		if (videoFileAsCamera != null) {
			try {
				videoCapturer = new FileVideoCapturer(videoFileAsCamera);
			} catch (IOException e) {
				reportError("Failed to open video file for emulated camera");
				return null;
			}
		} else if (!isCamera2Supported()) {
			Logging.d("CallRTCClient", "Creating capturer using camera1 API.");
			videoCapturer = findCameraCapturer(new Camera1Enumerator(isCaptureToTexture()));
		} else {
			// Camera2 is used only with capture-to-texture; with the default CAPTURETOTEXTURE of
			// false, a camera2-capable device with CAMERA2 left true ends in the texture-only
			// error.
			if (isCaptureToTexture()) {
				Logging.d("CallRTCClient", "Creating capturer using camera2 API.");
				videoCapturer = findCameraCapturer(new Camera2Enumerator(this));
			} else {
				reportError(getString(R.string.camera2_texture_only_error));
				return null;
			}
		}
		// Null here means findCameraCapturer found no device whose capturer could be created.
		if (videoCapturer != null) {
			return videoCapturer;
		}
		reportError("Failed to open camera");
		return null;
	}

	/**
	 * check the permission and save the bundle data
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_call);
		// Reset before anything else so a fresh call starts not connected and with no signaling
		// parameters.
		callConnected = false;
		signalingParams = null;
		// Must run first, since the renderers and buttons used below are only looked up there.
		findViews();
		fullscreenClickListener =
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFullscreenClick();
					}
				};

		pipRenderer.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each tap on the small view swaps which renderer shows which feed.
						setSwappedFeeds(!isSwappedFeeds);
					}
				});

		fullscreenRenderer.setOnClickListener(fullscreenClickListener);
		// pipSink is always in the list; the file recorder is appended below only when requested.
		sinks.add(pipSink);
		Intent intent = getIntent();
		// Created before either renderer is initialised, because both init calls use its context.
		eglBaseHolder = EglBase.create();
		pipRenderer.init(eglBaseHolder.getEglBaseContext(), null);
		pipRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		String saveRemoteVideoToFile = intent.getStringExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE");
		// Width and height fall back to 0 when their extras are missing.
		if (saveRemoteVideoToFile != null) {
			int videoOutWidth = intent.getIntExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
			int videoOutHeight = intent.getIntExtra("com.norvano.videoroom.livegirls.feelfree.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
			try {
				remoteVideoFileRecorder =
						new VideoFileRenderer(saveRemoteVideoToFile, videoOutWidth, videoOutHeight, eglBaseHolder.getEglBaseContext());
				sinks.add(remoteVideoFileRecorder);
			} catch (IOException e) {
				// A file that cannot be opened is rethrown unchecked, so activity creation fails
				// instead of the call going on without the recorder.
				throw new RuntimeException(
						"Failed to open video file for output: " + saveRemoteVideoToFile, e);
			}
		}
		fullscreenRenderer.init(eglBaseHolder.getEglBaseContext(), null);
		fullscreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
		// Puts the small surface above the fullscreen one so it stays visible.
		pipRenderer.setZOrderMediaOverlay(true);
		pipRenderer.setEnableHardwareScaler(true /* enabled */);
		fullscreenRenderer.setEnableHardwareScaler(false /* enabled */);
		// Starts swapped: fullscreenSink goes to fullscreenRenderer, pipSink to pipRenderer, and
		// only the fullscreen view is mirrored.
		setSwappedFeeds(true /* isSwappedFeeds */);

		// Check for mandatory permissions.
		for (String permission : REQUIRED_PERMISSIONS) {
			// The renderers are already set up when this check fails; finish leads to onDestroy,
			// whose disconnectAll releases them.
			if (checkCallingOrSelfPermission(permission)
					!= PackageManager.PERMISSION_GRANTED) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}

		// Missing int extras become 0 and missing codec names null; HWCODEC defaults to true and
		// the other boolean flags to false, while video is always enabled here.
		peerConnectionParams =
				new PeerConnectionParams(
						true /* videoCallEnabled */, intent.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_WIDTH", 0),
						intent.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_HEIGHT", 0),
						intent.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_FPS", 0),
						intent.getIntExtra("com.norvano.videoroom.livegirls.feelfree.VIDEO_BITRATE", 0),
						intent.getStringExtra("com.norvano.videoroom.livegirls.feelfree.VIDEOCODEC"),
						intent.getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.HWCODEC", true),
						intent.getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.FLEXFEC", false),
						intent.getIntExtra("com.norvano.videoroom.livegirls.feelfree.AUDIO_BITRATE", 0),
						intent.getStringExtra("com.norvano.videoroom.livegirls.feelfree.AUDIOCODEC"),
						intent.getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.NOAUDIOPROCESSING", false),
						false /* aecDump */,
						false, intent.getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.OPENSLES", false),
						intent.getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.DISABLE_BUILT_IN_AEC", false),
						intent.getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.DISABLE_BUILT_IN_NS", false),
						intent.getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.DISABLE_WEBRTC_GAIN_CONTROL", false));
		// The countdown starts before the room request is sent; the two run side by side, so the
		// countdown can reach zero whatever the request is doing.
		showWaiting();
		fetchRoomInfo();
	}

	/**
	 * initialize signaling client
	 */
	public void initializeConnection() {
		// Reached only from a successful room response, after userName is set; the signaling
		// client must exist before startCall, which returns early when it is null.
		signalingClient = new WebSocketSignalingClient(this);
		connectionParams = new ConnectionParams(AppConfig.serverUrl, userName, false);
		// Button listeners are attached only here, so the call buttons do nothing until room info
		// has arrived.
		setupListeners();
		// Create peer connection client.
		peerClient = new PeerConnectionClient(getApplicationContext(), eglBaseHolder, peerConnectionParams, VideoCallActivity.this);
		// Default factory options are passed unchanged.
		PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
		peerClient.setPeerConnectionFactoryOptions(options);
		startCall();
	}

	/**
	 * method to start counter on screen
	 */
	public void startCountdown() {
		// An earlier timer is cancelled first so two timers never drive the same counter.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
		countdownSeconds = 10;
		countdownTimer = new Timer();
		createCountdownTask();
		// With no delay the first tick runs at once: 10 becomes 9 and shows "09"; the tenth tick
		// shows "00", and the eleventh, about ten seconds after start, sees 0, stops the timer and
		// reports.
		countdownTimer.schedule(countdownTask, 0, 1000);//every second
	}

	/**
	 * create count down task
	 */
	public void createCountdownTask() {
		countdownTask =
				new TimerTask() {
					@Override
					public void run() {
						// TimerTask.run is on the timer's own thread, so the tick is posted to the
						// main thread, where views and countdownSeconds are touched.
						uiHandler.post(() -> {
							tick();
						});
					}

					public void tick() {
						if (countdownSeconds == 0) {
							stopCountdown();
							// Stopping first keeps later ticks from calling reportUser again.
							reportUser();
						} else {
							countdownSeconds--;
						}
						waitingTimeCounter.setText(String.format(Locale.getDefault(), "%02d", countdownSeconds));
					}
				};
	}

	/**
	 * find id's of views on layout
	 */
	public void findViews() {
		disconnectButton = findViewById(R.id.button_call_disconnect);
		switchCameraButton = findViewById(R.id.button_call_switch_camera);
		toggleMicButton = findViewById(R.id.button_call_toggle_mic);
		LinearLayout callActionsContainer = findViewById(R.id.buttons_call_container);
		FrameLayout callFragmentContainer = findViewById(R.id.call_fragment_container);
		TextView callTopLabel = findViewById(R.id.contact_name_call);
		pipRenderer = findViewById(R.id.pip_video_view);
		fullscreenRenderer = findViewById(R.id.fullscreen_video_view);
		TextView txtCallduration = findViewById(R.id.txtCallduration);
		waitingMessageLayout = findViewById(R.id.relWaitingMessage);
		waitingTimeCounter = findViewById(R.id.txtWaitingTimeCounter);
		blockUserLayout = findViewById(R.id.linBlockUser);
		// setSecure needs API 17 or later, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Mark the video views as secure surfaces.
			fullscreenRenderer.setSecure(true);
			pipRenderer.setSecure(true);
		}
		adContainer = findViewById(R.id.ad_view);
		// Each loader gets its container when it is built and is not kept in a field.
		new BannerAdLoader(this, adContainer);
		adContainer1 = findViewById(R.id.ad_view1);
		new NativeAdLoader(this, adContainer1);
	}

	private void setupListeners() {
		disconnectButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						endCall();
					}
				}
		);

		switchCameraButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switchCamera();
					}
				}
		);

		toggleMicButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// micEnabled starts true, as the microphone is live when the call starts,
						// so the first tap mutes it.
						if (micEnabled) {
							micEnabled = false;
							toggleMicButton.setImageResource(R.drawable.ic_mic_off_icon);
						} else {
							micEnabled = true;
							toggleMicButton.setImageResource(R.drawable.ic_mic_on_icon);
						}
						// The flag and icon flip even when no peer client exists yet, and the
						// saved state is applied only if it does.
						if (peerClient != null) {
							peerClient.setAudioEnabled(micEnabled);
						}
					}
				}
		);

		blockUserLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showBlockUserDialog();
					}
				}
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 restarts the call flow; startCall does nothing if the signaling client is
		// gone.
		if (requestCode == 1) {
			startCall();
		}
	}

	/**
	 * Start the call flow:
	 * connect the signaling client to the room
	 * and start the audio manager
	 */
	private void startCall() {
		// Null before initializeConnection and after disconnectAll has run.
		if (signalingClient == null) {
			Log.e("CallRTCClient", "AppRTC client is not allocated for a call.");
			return;
		}
		callStartTime = System.currentTimeMillis();
		// Connect connection client.
		signalingClient.connectToRoom(connectionParams);
		// A new audio manager is made for each call; disconnectAll stops it and drops the
		// reference.
		audioManager = AudioManager.create(getApplicationContext());
		Log.d("CallRTCClient", "Starting the audio manager...");
		audioManager.start(new AudioManagerListener() {
			@Override
			public void onAudioDeviceChanged(AudioDevice audioDevice, Set<AudioDevice> audioDevices) {
				// Forwards device changes to the activity, which only logs them.
				VideoCallActivity.this.onAudioDevicesChanged(audioDevice, audioDevices);
			}
		});
	}

	public void onAudioDevicesChanged(AudioDevice audioDevice,
									  Set<AudioDevice> audioDevices) {
		Log.d("CallRTCClient",
				"onAudioManagerDevicesChanged: " + audioDevices + ", "
						+ "selected: " + audioDevice);
	}

	@Override
	public void onBackPressed() {
		// The default behaviour finishes the activity, and onDestroy then releases the call
		// through disconnectAll.
		super.onBackPressed();
	}

	/**
	 * release the call resources before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		// Clears the process-wide default uncaught exception handler before teardown.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Fields are nulled as they are released, so this is harmless even when endCall has
		// already run.
		disconnectAll();
		isActivityStarted = false;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		isActivityStarted = true;
		if (peerClient != null) {
			// The video source exists only once peerClient is created, so an early onStart skips
			// it.
			peerClient.startVideoSource();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isActivityStarted = false;
		if (peerClient != null) {
			peerClient.stopVideoSource();
		}
	}

	/**
	 * end the call on the UI thread
	 */
	@Override
	public void onChannelClose() {
		// The signaling client may call back on another thread, so teardown is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VideoCallActivity.this.disconnectAll();
			}
		});
	}

	/**
	 * cal this method to end the call
	 */
	public void endCall() {
		disconnectAll();
	}

	/**
	 * Switch camera for peer client
	 */
	public void switchCamera() {
		if (peerClient != null) {
			peerClient.switchCamera();
		}
	}

	public void showBlockUserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.block_user_title));
		builder.setMessage(getResources().getString(R.string.block_user_message));
		builder.setPositiveButton(this.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button goes on to block; the negative one just closes
						// the dialog.
						onBlockDialogConfirmed(dialog, which);
					}
				});
		builder.setNegativeButton(this.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@SuppressLint("WrongConstant")
	public void onBlockDialogConfirmed(DialogInterface dialog, int which) {
		dialog.dismiss();
		// blockOnServer comes from the room response; when false the call ends locally with no
		// request.
		if (AppConfig.blockOnServer) {
			blockUserOnServer();
		} else {
			endCall();
			Toast.makeText(VideoCallActivity.this, getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
		}
	}

	public void blockUserOnServer() {
		ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
		// Identifies the call by callId and this device by AppConfig.getDeviceId.
		Call<RoomResponse> call = apiService.blockUser(callId, AppConfig.getDeviceId(this));
		call.enqueue(new Callback<RoomResponse>() {
			@Override
			public void onResponse(Call<RoomResponse> call, Response<RoomResponse> response) {
				// Both outcomes end the call and show the same message.
				endCall();
				Toast.makeText(VideoCallActivity.this, getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
			}

			@Override
			@SuppressLint("WrongConstant")
			public void onFailure(Call<RoomResponse> call, Throwable t) {
				endCall();
				Toast.makeText(VideoCallActivity.this, getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * stop the UI timer
	 */
	public void stopUiTimer() {
		// Safe to call repeatedly, since each field is checked and then nulled.
		if (uiTimer != null) {
			uiTimer.cancel();
			uiTimer = null;
		}
		if (uiTimerTask != null) {
			uiTimerTask.cancel();
			uiTimerTask = null;
		}
	}

	public void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	/**
	 * Method to swap the rendered video feeds between the fullscreen and pip views
	 *
	 * @param isSwappedFeeds
	 */
	public void setSwappedFeeds(boolean isSwappedFeeds) {
		// Passing false routes fullscreenSink to pipRenderer and pipSink to fullscreenRenderer,
		// and mirrors only the pip view.
		Logging.d("CallRTCClient", "setSwappedFeeds: " + isSwappedFeeds);
		this.isSwappedFeeds = isSwappedFeeds;
		fullscreenSink.setTarget(isSwappedFeeds ? fullscreenRenderer : pipRenderer);
		pipSink.setTarget(isSwappedFeeds ? pipRenderer : fullscreenRenderer);
		fullscreenRenderer.setMirror(isSwappedFeeds);
		pipRenderer.setMirror(!isSwappedFeeds);
	}

	@Override
	public void onIceConnected() {
	}

	/**
	 * release all call resources and finish the activity
	 */
	public void disconnectAll() {
		// Timers stop first so no countdown tick can start a report during teardown.
		stopUiTimer();
		stopCountdown();
		isActivityStarted = false;
		// Sinks are detached before the renderers are released, so frames still arriving are
		// dropped instead of drawn into a released renderer.
		pipSink.setTarget(null);
		fullscreenSink.setTarget(null);
		if (signalingClient != null) {
			signalingClient.disconnectFromRoom();
			signalingClient = null;
		}
		if (pipRenderer != null) {
			pipRenderer.release();
			pipRenderer = null;
		}
		if (remoteVideoFileRecorder != null) {
			remoteVideoFileRecorder.release();
			remoteVideoFileRecorder = null;
		}
		if (fullscreenRenderer != null) {
			fullscreenRenderer.release();
			fullscreenRenderer = null;
		}
		if (peerClient != null) {
			peerClient.close();
			peerClient = null;
		}
		if (audioManager != null) {
			audioManager.stop();
			audioManager = null;
		}
		// RESULT_OK only when the call was marked connected and no error was reported.
		if (callConnected && !errorReported) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Check whether camera2 is supported or not
	 *
	 * @return boolean
	 */
	private boolean isCamera2Supported() {
		// Camera2 needs both device support and the CAMERA2 extra, which defaults to true.
		return Camera2Enumerator.isSupported(this) && getIntent().getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.CAMERA2", true);
	}

	private boolean isCaptureToTexture() {
		// Defaults to false when the extra is absent.
		return getIntent().getBooleanExtra("com.norvano.videoroom.livegirls.feelfree.CAPTURETOTEXTURE", false);
	}

	/**
	 * iterate cameras to find the required camera
	 *
	 * @param enumerator
	 * @return
	 */
	private VideoCapturer findCameraCapturer(CameraEnumerator enumerator) {
		// The first pass tries names for which enumerator.isFrontFacing(name) is true, and the second pass
		// tries the rest. A null capturer moves on to the next name, and the method returns null
		// when none succeed.
		final String[] deviceNames = enumerator.getDeviceNames();
		// First, try to find front facing camera
		Logging.d("CallRTCClient", "Looking for front facing cameras.");
		for (String deviceName : deviceNames) {
			if (enumerator.isFrontFacing(deviceName)) {
				Logging.d("CallRTCClient", "Creating front facing camera capturer.");
				// The null second argument gives the capturer no camera event handler.
				CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
				if (videoCapturer != null) {
					return videoCapturer;
				}
			}
		}
		// Front facing camera not found, try something else
		Logging.d("CallRTCClient", "Looking for other cameras.");
		for (String deviceName : deviceNames) {
			if (!enumerator.isFrontFacing(deviceName)) {
				Logging.d("CallRTCClient", "Creating other camera capturer.");
				CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
				if (videoCapturer != null) {
					return videoCapturer;
				}
			}
		}
		return null;
	}

	/**
	 * show about waiting for other user
	 */
	public void showWaiting() {
		// Makes the waiting message visible and restarts the ten-second countdown.
		waitingMessageLayout.setVisibility(View.VISIBLE);
		startCountdown();
	}

	/**
	 * Method to report errors to UI
	 *
	 * @param errorMessage
	 */
	private void reportError(final String errorMessage) {
		// The latch is read and set only on the UI thread, so two errors cannot both pass the
		// check.
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (!errorReported) {
							errorReported = true;
							handleCriticalError(errorMessage);
						}
					}
				});
	}

	/**
	 * log a critical error and end the call if the activity is not started
	 *
	 * @param errorMessage
	 */
	public void handleCriticalError(String errorMessage) {
		// While the activity is visible the error is only logged and the call keeps running; once
		// it is stopped the call is torn down.
		if (!isActivityStarted) {
			Log.e("CallRTCClient", "Critical error: " + errorMessage);
			disconnectAll();
		} else {
			Log.e("CallRTCClient", "Critical error: " + errorMessage);
		}
	}

	/**
	 * call api to get the room and ICE server info
	 */
	public void fetchRoomInfo() {
		// Retrofit delivers these callbacks on the Android main thread, so they can touch views
		// and start the call directly.
		ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
		Call<RoomResponse> call = apiService.getRoomInfo(AppConfig.getDeviceId(this), "RJ");
		call.enqueue(new Callback<RoomResponse>() {
			@Override
			public void onResponse(Call<RoomResponse> call, Response<RoomResponse> response) {
				// A null body, as for an unsuccessful HTTP response, ends the call just like a
				// network failure.
				RoomResponse roomResp = response.body();
				if (roomResp != null) {
					callId = roomResp.getCallId();
					userName = roomResp.getUserName();
					contactName = roomResp.getContactName();
					videoFileCount = roomResp.getVideoFileCount();
					ArrayList<RoomUser> roomUsers = roomResp.getRoomUsers();
					// The shared list is replaced every time, so an empty or missing user list
					// leaves no ICE servers.
					AppConfig.iceServers = new LinkedList<PeerConnection.IceServer>();
					if (roomUsers != null && roomUsers.size() > 0) {
						for (int k = 0; k < roomUsers.size(); k++) {
							RoomUser roomUser = roomUsers.get(k);
							// Each room user becomes one ICE server built from its URL, username
							// and password.
							PeerConnection.IceServer.Builder iceServerBuilder = PeerConnection.IceServer.builder(roomUser.getUrl());
							iceServerBuilder.setUsername(roomUser.getUsername());
							iceServerBuilder.setPassword(roomUser.getPassword());
							AppConfig.iceServers.add(iceServerBuilder.createIceServer());
						}
					}
					AppConfig.blockOnServer = roomResp.isBlockEnabled();
					AppConfig.videoUrl = roomResp.getVideoUrl();
					// A null avatar URL keeps the previous value.
					if (roomResp.getAvatarUrl() != null) {
						avatarUrl = roomResp.getAvatarUrl();
					}
					// Starts signaling only after userName and the ICE servers are in place.
					initializeConnection();
				} else {
					disconnectAll();
				}
			}

			@Override
			public void onFailure(Call<RoomResponse> call, Throwable t) {
				disconnectAll();
			}
		});
	}

	/**
	 * point the video url to the next local video by rotating the counter
	 * and open the video preview
	 */
	public void saveVideoAndOpenPreview() {
		SharedPreferences videoCounterPreferences = getSharedPreferences("video_c", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = videoCounterPreferences.edit();
		// Rotates through 1..videoFileCount: a stored 0 with videoFileCount 3 gives 1, and a
		// stored 3 gives 4, which wraps to 1; with videoFileCount 0 it is always 1.
		int videoCounter = videoCounterPreferences.getInt("count", 0);
		videoCounter += 1;
		if (videoCounter > videoFileCount) {
			videoCounter = 1;
		}
		// The file name is everything after the last slash, such as "video_2.mp4".
		String fileName = AppConfig.videoUrl.substring(AppConfig.videoUrl
				.lastIndexOf("/") + 1);
		// An extension is taken only when a dot appears after the first character; "video_2.mp4"
		// gives "mp4", so with counter 3 the name becomes "video_3.mp4".
		int i = fileName.lastIndexOf('.');
		String fileExt = "";
		if (i > 0) {
			fileExt = fileName.substring(i + 1);
		}
		// String.replace swaps every occurrence of the old file name, not only the last path
		// segment.
		AppConfig.videoUrl = AppConfig.videoUrl.replace(fileName, "video_" + videoCounter + "." + fileExt);
		editor.putInt("count", videoCounter);
		// commit writes synchronously, so the new count is stored before the preview starts.
		editor.commit();
		// The preview activity is started before endCall finishes this one.
		startActivity(new Intent(this, LocalVideoActivity.class));
		endCall();
	}

	/**
	 * report the call to the server, then open the local video preview
	 */
	public void reportUser() {
		ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
		Call<RoomResponse> call = apiService.reportUser(callId);
		call.enqueue(new Callback<RoomResponse>() {
			@Override
			public void onResponse(Call<RoomResponse> call, Response<RoomResponse> response) {
				// The preview opens whether or not the report request succeeds.
				saveVideoAndOpenPreview();
			}

			@Override
			public void onFailure(Call<RoomResponse> call, Throwable t) {
				saveVideoAndOpenPreview();
			}
		});
	}

	/**
	 * create the peer connection and apply the signaling parameters
	 *
	 * @param params
	 */
	public void applySignalingParams(final SignalingParams params) {

		// Stored so that onRemoteDescription can later check the initiator flag.
		signalingParams = params;
		// The capturer is created here, when the room is joined, so camera errors show up through
		// reportError at that point; peerClient was created in initializeConnection before the
		// room connection.
		peerClient.createPeerConnection(
				fullscreenSink, sinks, peerConnectionParams.videoCallEnabled ? createCameraCapturer() : null, signalingParams);

		// The initiator sends an offer; otherwise an offer in the params is applied and answered,
		// and any ICE candidates already received are added.
		if (signalingParams.initiator) {
			peerClient.createOffer();
		} else {
			if (params.offerSdp != null) {
				peerClient.setRemoteDescription(params.offerSdp);
				peerClient.createAnswer();
			}
			if (params.iceCandidates != null) {
				for (IceCandidate iceCandidate : params.iceCandidates) {
					peerClient.addRemoteIceCandidate(iceCandidate);
				}
			}
		}
	}

	@Override
	public void onConnectedToRoom(SignalingParams params) {
		// Signaling callbacks can come from a non-UI thread; applying the parameters is posted to
		// the UI thread like the other peer client calls.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VideoCallActivity.this.applySignalingParams(params);
			}
		});
	}

	@Override
	public void onRemoteDescription(SessionDescription desc) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (peerClient == null) {
							Log.e("CallRTCClient", "Received remote SDP for non-initilized peer connection.");
							return;
						}
						peerClient.setRemoteDescription(desc);
						// The initiator only applies the remote answer; the other side answers the
						// offer it just received.
						if (!signalingParams.initiator) {
							peerClient.createAnswer();
						}
					}
				});
	}

	@Override
	public void onRemoteIceCandidate(IceCandidate candidate) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (peerClient == null) {
							Log.e("CallRTCClient", "Received ICE candidate for a non-initialized peer connection.");
							return;
						}
						peerClient.addRemoteIceCandidate(candidate);
					}
				});
	}

	@Override
	public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (peerClient == null) {
							Log.e("CallRTCClient", "Received ICE candidate removals for a non-initialized peer connection.");
							return;
						}
						peerClient.removeRemoteIceCandidates(candidates);
					}
				});
	}

	@Override
	public void onChannelError(String error) {
		// Signaling and peer connection errors both go through the same one-time latch in
		// reportError.
		reportError(error);
	}

	@Override
	public void onPeerConnectionError(String errorMessage) {
		reportError(errorMessage);
	}

	/**
	 * Holds the sink that a video feed is routed to.
	 */
	private static class ProxyVideoSink implements VideoSink {
		/**
		 * A renderer, or null while no feed should be drawn.
		 */
		private VideoSink target;

		/**
		 * Synchronized with onFrame, so once this returns no frame is handed to the old target.
		 */
		synchronized public void setTarget(VideoSink target) {
			this.target = target;
		}

		/**
		 * Hands the frame to target under the same lock; frames that come while target is null are
		 * dropped.
		 */
		@Override
		synchronized public void onFrame(VideoFrame frame) {
			if (target == null) {
				Logging.d("CallRTCClient", "Dropping frame in proxy because target is null.");
				return;
			}
			// The frame is delivered while the lock is held, so setTarget waits until this
			// delivery has finished.
			target.onFrame(frame);
		}
	}

}
