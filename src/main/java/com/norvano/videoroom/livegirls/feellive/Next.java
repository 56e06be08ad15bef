/*
 * Home screen that fetches a JSON list of videos, shuffles it and shows one full-screen
 * VideoFragment per page in a ViewPager. Each fragment registers its VideoView in the static
 * videoViews list at its page position. The page listener, onResume, the pause broadcast receiver
 * and startFirstVid all index that list by currentPosition to pause or start playback. The pager
 * stays hidden until startFirstVid removes the blur cover. After that, a page change either starts
 * the new page's video or, once every five changes, calls ActivityNavigator instead.
 */
package com.norvano.videoroom.livegirls.feellive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvano.videoroom.livegirls.Add_act;
import com.norvano.videoroom.livegirls.R;
import com.norvano.videoroom.livegirls.ads.ActivityNavigator;
import com.norvano.videoroom.livegirls.ads.BannerAdLoader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Next extends CommanMenu
{

    /**
     * Static so that VideoFragment, a static nested class, can move to the next page when a video
     * completes.
     */
    static ViewPager viewPager;
    ImageView blurImage;

    /**
     * Static, and filled by each VideoFragment as its view is created, at its page position, so a
     * page made anew replaces its old player. Emptied when the screen is created.
     */
    public static ArrayList<VideoView> videoViews = new ArrayList<>();
    /**
     * Counts page changes, starting at 1. It is static and onCreate does not reset it, so the
     * count carries over to later instances of this screen.
     */
    public static int pageCounter = 1;
    /**
     * Set back to -1 when the screen is created and stays so until startFirstVid runs, which keeps
     * prepared videos from starting on their own.
     */
    public static int currentPosition = -1;
    public ArrayList<VideoItem> videoItems = new ArrayList<>();

    String endpointUrl = "https://media.example/videos_newly/Webservices/getdata.php";

    /**
     * Post-increment: returns the value before adding one. The caller ignores the result.
     */
    static int incrementPageCounter() {
        return pageCounter++;
    }

    /**
     * currentPage and previousPage track the pager's selection; previousPage is the page being
     * left.
     */
    public int currentPage = 0;
    public int previousPage = 0;

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this screen by itself; the navigator gets
        // an Add_act intent.
        Intent nextPage = new Intent(Next.this, Add_act.class);
        new ActivityNavigator(Next.this, nextPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the list is static, players left by an earlier instance must be dropped before
        // the new fragments register.
        videoViews.clear();
        currentPosition = -1;

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_next);

        ImageView imageView = findViewById(R.id.imageSwipe);
        viewPager = findViewById(R.id.viewPager);
        blurImage = findViewById(R.id.imageBlur);
        // Stays hidden until startFirstVid makes it visible.
        viewPager.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // previousPage is taken before currentPage is overwritten, so the page being left
                // can be paused.
                previousPage = currentPage;
                currentPage = position;
                currentPosition = position;

                if (videoViews.get(previousPage) != null) {
                    // Pausing the old page keeps two videos from playing at once.
                    videoViews.get(previousPage).pause();
                }

                if (videoViews.get(currentPage) != null) {

                    // every fifth page change goes through the navigator instead of playing
                    if ((pageCounter % 5) == 0) {
                        new ActivityNavigator(Next.this, null);
                    } else {
                        videoViews.get(currentPage).start();
                    }
                }
                // Counted on every change, including when the new page has no player. Example:
                // starting from 1, changes one to four start playback; the fifth change sees 5 and
                // calls the navigator instead; the tenth sees 10 and does the same.
                incrementPageCounter();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The request is asynchronous; the pager gets its adapter only when the response arrives.
        loadVideos();

    }

    @Override
    protected void onResume() {
        // Done before super.onResume so CommanMenu.onResume finds the bar set.
        setupNavigation(0);

        // Nothing is started while currentPosition is still -1, which is the case until
        // startFirstVid runs. The size check keeps a position with no registered player from being
        // indexed.
        if (currentPosition > -1 && currentPosition < videoViews.size() && (videoViews.get(currentPosition) != null)) {
            videoViews.get(currentPosition).start();
            // The tag holds the page's loading bar, set in VideoFragment. It is shown again here,
            // and the fragment's video-size callback hides it.
            ContentLoadingProgressBar preloader = (ContentLoadingProgressBar) videoViews.get(currentPosition).getTag();
            if (preloader != null) {
                preloader.setVisibility(View.VISIBLE);
            }
            Log.d("MKU", "Start Resume : " + currentPosition);
        }

        // Registered on every resume and unregistered on pause.
        IntentFilter intentFilter = new IntentFilter("PACKAGE_NAME.android.action.broadcast");
        registerReceiver(pauseReceiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(pauseReceiver);
        super.onPause();
    }


    /**
     * Acts only on a broadcast that carries extras. It pauses the current page and the page before
     * it; for example, currentPosition 3 pauses pages 2 and 3, and -1 pauses neither.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null && videoViews != null && videoViews.size() > 0) {
                if (currentPosition > 0) {
                    videoViews.get(currentPosition - 1).pause();
                }
                if (currentPosition >= 0) {
                    videoViews.get(currentPosition).pause();
                }
            }
        }
    };


    /**
     * Load videos remotely.
     */
    public void loadVideos() {
        // Cleared first so that a repeated call does not append to the old list.
        videoItems.clear();

        Request<String> stringRequest = new StringRequest(Request.Method.GET, endpointUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The response must be an object with a "Randomvideo" array whose
                            // elements each have a "Video_Name".
                            JSONArray videoArray = obj.getJSONArray("Randomvideo");

                            for (int i = 0; i < videoArray.length(); i++) {
                                VideoItem videoItem = new VideoItem();
                                JSONObject video = videoArray.getJSONObject(i);
                                String videoName = video.getString("Video_Name");
                                // The folder is the name up to its first dot. Example: "clip.mp4"
                                // gives folder "clip" and the URL .../videos/clip/clip.mp4.
                                String fileNameWithOutExt = videoName.split("\\.")[0];
                                videoItem.setUrl("https://media.example/videos_newly/videos/" + fileNameWithOutExt + "/" + video.getString("Video_Name"));
                                videoItems.add(videoItem);
                            }
                            // Shuffled so the page order differs on each load.
                            Collections.shuffle(videoItems);
                        } catch (JSONException e) {
                            // A parse error stops the loop, but items added before it stay and are
                            // still shown.
                            e.printStackTrace();
                        }

                        // An empty or failed result sets no adapter, so the pager stays empty.
                        if (videoItems.size() > 0) {
                            viewPager.setAdapter(new VideoPagerAdapter(getSupportFragmentManager(), videoItems));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Volley Error: ", String.valueOf(error));
            }
        });
        // Each attempt waits up to 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // A new request queue is created on every call.
        Volley.newRequestQueue(Next.this).add(stringRequest);
    }

    /**
     * The pager asks getItem for a fragment only when it needs that page. The state adapter
     * destroys far-off pages and rebuilds them later from their arguments, and a rebuilt page
     * registers its new player again.
     */
    public class VideoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The same list object that loadVideos filled, passed in without a copy.
         */
        private final ArrayList<VideoItem> videoList;

        VideoPagerAdapter(FragmentManager fm, ArrayList<VideoItem> videoList) {
            super(fm);
            this.videoList = videoList;
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Fragment getItem(int i) {
            // The position and URL travel as arguments so a fragment rebuilt by the state adapter
            // can set itself up again.
            Fragment fragment = new VideoFragment();
            Bundle args = new Bundle();
            args.putInt("position", i);
            args.putString("video", videoList.get(i).getUrl());
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static class VideoFragment extends Fragment {
        private Bundle args;
        private ContentLoadingProgressBar progressBar;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.video_view, container, false);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            // With no arguments, the page shows its layout but registers no player.
            args = getArguments();
            if (args != null) {
                //Get references to the views.
                final VideoView videoView = view.findViewById(R.id.videoView);
                progressBar = view.findViewById(R.id.videoPreload);

                // Set at its page position, which Next reads this list by.
                while (videoViews.size() <= args.getInt("position")) {
                    videoViews.add(null);
                }
                // Example: with a list of size 1 and position 3, nulls are added at indexes 1, 2
                // and 3 until the size is 4, then index 3 is set.
                videoViews.set(args.getInt("position"), videoView);
                videoView.setVideoURI(Uri.parse(args.getString("video")));
                // The tag carries the loading bar so that Next.onResume can reach it from the
                // player alone.
                videoView.setTag(progressBar);
                LinearLayout adViewBottom = view.findViewById(R.id.adddview);
                // Every page loads its own banner at the bottom.
                new BannerAdLoader(getActivity(), adViewBottom);

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // A page prepared off-screen does not start here; the page listener starts
                        // it once it is selected.
                        if (args.getInt("position") == currentPosition) {
                            mp.start();
                        }

                        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                                // The loading bar stays visible until the player reports a video
                                // size.
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Moves to the next page, which runs onPageSelected. On the last page
                        // ViewPager clamps the index, so it stays where it is.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                });
            }
        }
    }

    /**
     * The passed view is removed from the blur image's parent along with the blur image, so it
     * must share that parent. This runs only while the blur image is non-null.
     */
    public void startFirstVid(View view) {

        if (blurImage != null) {
            ViewManager vm = (ViewManager) blurImage.getParent();
            vm.removeView(blurImage);
            vm.removeView(view);
        }

        viewPager.setVisibility(View.VISIBLE);
        // From here, a page 0 player that finishes preparing later starts itself, because its
        // position now matches.
        currentPosition = 0;

        if (videoViews != null && videoViews.size() > 0) {
            if (videoViews.get(currentPosition) != null) {
                // If page 0 has not registered yet, nothing starts here; its prepared listener
                // starts it instead.
                videoViews.get(currentPosition).start();
            }
        }

    }
}
