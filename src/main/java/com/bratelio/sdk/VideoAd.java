/*
 * Shows a muted, looping video ad inside a view inflated from bratelio_video_ad, with the entry
 * name as caption; clicking it opens the ad. The public methods only record state and post
 * messages to a handler, which does the view work: 0 attaches to a container, 1 tries to play, 2
 * stops and hides, and 3 resizes. To play, it asks VideoAdManager for the next prepared entry and
 * its cached file. Each ready notification retries playback, so the ad appears once a file is
 * available.
 */
package com.bratelio.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Displays the video
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class VideoAd {
    private int width;
    private int height;

    private View rootView = null;
    private VideoView videoView = null;
    private TextView nameView = null;
    private ViewGroup container = null;
    private ViewGroup.LayoutParams layoutParams = null;

    // Set by show and by attaching to a container, and cleared by hide. Playback is skipped while
    // it is false.
    private boolean visible;

    // Prevents restarting a video while one is running. Only message 2 clears it.
    private boolean videoStarted;

    // Index of the entry currently shown, or -1 until playVideo picks one. Clicks use it to open
    // the ad.
    private int adIndex;

    private Context context;

    /**
     * constructor
     *
     * @param context context
     */
    @SuppressWarnings("ConstantConditions")
    public VideoAd(Context context) {
        int defaultSize = AppUtils.getDefaultVideoSize(context);
        init(context, defaultSize, defaultSize);
    }

    /**
     * constructor
     *
     * @param context context
     * @param width   width
     * @param height  height
     */
    public VideoAd(Context context, int width, int height) {
        init(context, width, height);
    }

    // Called by both constructors. It resets every state field so the view starts hidden and
    // detached.
    @SuppressLint("InflateParams")
    public void init(Context context, int width, int height) {
        this.context = context;

        // Inflated without a parent; appendTo attaches it later using the caller's layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.bratelio_video_ad, null);
        videoView = rootView.findViewById(R.id.video_ad_View);
        nameView = rootView.findViewById(R.id.video_ad_name);

        this.width = width;
        this.height = height;
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(this.width, this.height));
        videoView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);

        visible = false;
        adIndex = -1;
        videoStarted = false;
        container = null;
        layoutParams = null;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Runs each time a new path is prepared, so every ad plays muted and loops until
                // message 2 stops it.
                player.setVolume(0, 0);
                player.start();
                player.setLooping(true);
            }
        });


        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoAdManager.openAd(context, adIndex);
            }
        });

        // Each instance registers its own listener, and every ready video posts message 1 so
        // playback is retried on the handler's thread.
        VideoAdManager.addListener(new VideoReadyListener() {
            @Override
            public void onReady() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    // Plays only when visible, attached to a parent, and not already playing or started. If there
    // is no entry or no cached file, message 2 hides the view instead.
    private void playVideo() {
        if (!visible) {
            return;
        }

        if (rootView.getParent() == null) {
            return;
        }

        if (!videoView.isPlaying() && !videoStarted) {
            adIndex = VideoAdManager.prepareNext(context);
            if (adIndex >= 0) {
                String localFileName = VideoAdManager.getCachedPath(context, adIndex);
                if (!TextUtils.isEmpty(localFileName)) {
                    videoStarted = true;
                    rootView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(localFileName);
                    videoView.start();
                    videoView.setBackground(null);
                    nameView.setText(VideoAdManager.getEntryName(adIndex));
                    VideoAdManager.sendClickTracking(context, adIndex);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Assigns the video view to the container and lay this view on top
     *
     * @param container    container
     * @param parentParams parent view layout parameters
     */
    public void appendTo(ViewGroup container, ViewGroup.LayoutParams parentParams) {
        this.container = container;
        layoutParams = parentParams;
        // The layout work runs on the handler, which removes the view from any earlier parent
        // before adding it to the new container.
        handler.sendEmptyMessage(0);
    }

    /**
     * Shows video
     */
    public void show() {
        visible = true;
        handler.sendEmptyMessage(1);
    }

    /**
     * Hides video
     */
    public void hide() {
        visible = false;
        handler.sendEmptyMessage(2);
    }

    /**
     * Set the width and the height of the video view
     *
     * @param w width
     * @param h height
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        // The new size is applied later by message 3, without reinflating the view.
        handler.sendEmptyMessage(3);
    }

    // Created with the no-argument constructor, so messages run on the looper of the thread that
    // constructs this VideoAd.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (rootView != null && rootView.getParent() != null) {
                        ((ViewGroup) rootView.getParent()).removeView(rootView);
                    }
                    if (rootView != null && layoutParams != null) {
                        rootView.setLayoutParams(layoutParams);
                    }
                    if (container != null) {
                        container.addView(rootView);
                        // Attaching counts as showing, so the ad starts without a separate call to
                        // show.
                        visible = true;
                        playVideo();
                    }
                    break;
                case 1:
                    playVideo();
                    break;
                case 2:
                    if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                        }
                        videoView.setVisibility(View.GONE);
                        rootView.setVisibility(View.GONE);
                    }
                    // Reset even when the view was already hidden, so the next message 1 can pick
                    // a new entry.
                    videoStarted = false;
                    break;
                case 3:
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    break;
            }
        }
    };
}
