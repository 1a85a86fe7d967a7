/*
 * Wraps a VideoView with a thumbnail, a play button and a loading note, and keeps a running total
 * of time watched. Inline play goes through loadVideo, which starts the stream and a one-second
 * tick on the main thread. The tick adds a second while playing, the prepared listener supplies
 * the duration, and the page feeds full-screen time back through onActivityResult. Each path ends
 * in checkHalf. The page must call onPause and onRestart from its own lifecycle, and the tick
 * follows window attachment.
 */
package com.sylefen.saas_reconfiguration.modules.base.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.course.activity.ShowVideoActivity;

/**
 * Plays a course or data video inside the page, 16:9, with a play button over a thumbnail and a
 * full screen button (ShowVideoActivity, for a result). The time watched, inline and full screen,
 * is added up; once it reaches half the video the SendWatchEven hears onWatchHalfTime, once.
 */
public class MyVideoView extends FrameLayout implements View.OnClickListener {

    /** The page hears that half the video has been watched. */
    public interface SendWatchEven {
        void onWatchHalfTime();
    }

    /** Request code of the full screen player; the page hands its results on to onActivityResult. */
    public static final int REQUEST_FULL_SCREEN = 0x5601;
    /**
     * Tick period in ms and also the amount added to watched per tick while playing, so watched
     * grows in whole seconds.
     */
    private static final int TICK = 1000;

    private final VideoView videoView;
    private final ImageView iv_thumb;
    private final ImageView iv_play;
    private final View loading;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SendWatchEven sendWatchEven;
    private String videoUrl;
    /** The course the video belongs to, by which the full screen player finds its downloaded copy. */
    private String courseId = "";
    /**
     * True once a stream has been handed to the VideoView, so a play tap only resumes instead of
     * loading again. setVideoUrl, errors and stopPlayback clear it.
     */
    private boolean loaded;
    /**
     * Set on the first callback and never reset, so one view reports half time at most once in its
     * life, even after a new URL.
     */
    private boolean halfSent;
    /** Length of the video in ms, 0 until known. */
    private int duration;
    /** Time watched in ms, inline and full screen. */
    private long watched;
    /**
     * Position in ms saved by onPause; -1 means there is nothing to restore.
     */
    private int pausedPosition = -1;

    /**
     * Reposts itself every tick whether or not the video plays, until loadVideo, stopPlayback or a
     * detach removes it. A paused or buffering video adds nothing.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                watched += TICK;
                checkHalf();
            }
            handler.postDelayed(this, TICK);
        }
    };

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_my_video, this);
        videoView = (VideoView) findViewById(R.id.vv_my_video);
        iv_thumb = (ImageView) findViewById(R.id.iv_my_video_thumb);
        iv_play = (ImageView) findViewById(R.id.iv_my_video_play);
        loading = findViewById(R.id.tv_my_video_loading);
        iv_play.setOnClickListener(this);
        findViewById(R.id.iv_my_video_full).setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading.setVisibility(View.GONE);
                // The duration is known only now; checkHalf runs at once because full-screen time
                // may already have reached half.
                duration = mp.getDuration();
                checkHalf();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_play.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                // Returning true marks the error handled. With loaded false, the next play tap
                // loads the URL again from scratch.
                loaded = false;
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is always forced to 9/16 of the offered width, whatever the layout asks; for
        // example, 720 px wide gives 405 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
    }

    public void setSendWatchEven(SendWatchEven sendWatchEven) {
        this.sendWatchEven = sendWatchEven;
    }

    /** The video to play when the play button is tapped. */
    public void setVideoUrl(String url) {
        videoUrl = url;
        // A new address is only armed: loaded false makes the next play tap call loadVideo.
        loaded = false;
        iv_play.setVisibility(View.VISIBLE);
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setThumbnail(String url) {
        iv_thumb.setVisibility(View.VISIBLE);
        ImageUtils.LoadImgWithErr(iv_thumb, url, R.drawable.default_img);
    }

    /** Plays the video (an address or a local file) now. */
    public void loadVideo(String url) {
        videoUrl = url;
        loaded = true;
        iv_thumb.setVisibility(View.GONE);
        iv_play.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        // Removing before posting keeps a single tick chain when loadVideo is called again.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK);
    }

    public void stopPlayback() {
        handler.removeCallbacks(tick);
        videoView.stopPlayback();
        loaded = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_my_video_play) {
            if (loaded) {
                iv_play.setVisibility(View.GONE);
                videoView.start();
            } else if (videoUrl != null) {
                loadVideo(videoUrl);
            }
        } else if (v.getId() == R.id.iv_my_video_full && videoUrl != null && getContext() instanceof Activity) {
            if (videoView.isPlaying()) {
                videoView.pause();
                iv_play.setVisibility(View.VISIBLE);
            }
            Intent intent = new Intent(getContext(), ShowVideoActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("resUrl", videoUrl);
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_FULL_SCREEN);
        }
    }

    /** The full screen player's answer: video_time (its length) and read_time count as watched. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FULL_SCREEN || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The full-screen length is used only when the inline player has not yet supplied one.
        if (duration <= 0) {
            duration = data.getIntExtra("video_time", 0);
        }
        // read_time is added straight to watched, so it must be in ms; a negative value adds
        // nothing.
        watched += Math.max(0, data.getLongExtra("read_time", 0));
        checkHalf();
    }

    /** The page goes to the background: the video pauses where it is. */
    public void onPause() {
        if (videoView.isPlaying()) {
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /** The page comes back: the video waits at its place for the play button. */
    public void onRestart() {
        if (pausedPosition >= 0) {
            videoView.seekTo(pausedPosition);
            pausedPosition = -1;
            iv_play.setVisibility(View.VISIBLE);
        }
    }

    private void checkHalf() {
        // watched is a long, so watched * 2 can't overflow. A 120000 ms video fires once watched
        // reaches 60000 ms, after sixty playing ticks.
        if (!halfSent && duration > 0 && watched * 2 >= duration) {
            halfSent = true;
            if (sendWatchEven != null) {
                sendWatchEven.onWatchHalfTime();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
