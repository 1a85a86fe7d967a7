/*
 * Drives one MediaPlayer and four views of an audio bar. playUrl resets the player and prepares it
 * asynchronously; onPrepared writes the total time and calls play, which starts the sound, shows
 * the pause icon and starts a main-thread tick that moves the seek bar and played time every
 * second. pause, stop, completion and errors all cancel the tick first, and completion and errors
 * also reset the bar. isFirstPlay is only stored here, for the caller to choose between playUrl
 * and play.
 */
package com.sylefen.saas_reconfiguration.modules.examination;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;

/**
 * Plays one audio (a course, a question) with its bar: the seek bar and the played time follow
 * the sound each second, the total time shows once it is known, and the play button shows
 * loading, pause (while playing) or play. The caller keeps isFirstPlay: true until the address
 * has been handed to playUrl, after which play() resumes.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Delay between progress refreshes, in milliseconds.
     */
    private static final int TICK = 1000;

    public MediaPlayer player;
    /**
     * Starts true and is never changed in this class.
     */
    public boolean isFirstPlay = true;
    private final SeekBar seekBar;
    private final TextView allTime;
    private final TextView hasTime;
    private final ImageView playBtn;
    /**
     * Bound to the main looper so tick runs on the UI thread and may touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes once and schedules itself again, so it keeps running until a removeCallbacks(tick)
     * stops it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showProgress();
            handler.postDelayed(this, TICK);
        }
    };

    public Player(SeekBar seekBar, TextView allTime, TextView hasTime, ImageView playBtn) {
        this.seekBar = seekBar;
        this.allTime = allTime;
        this.hasTime = hasTime;
        this.playBtn = playBtn;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /** The play button shows that the sound is loading. */
    public void showLoadingAnim() {
        playBtn.setImageResource(R.drawable.course_audio_loading);
    }

    /** Loads the address (or local file) and plays it once it is ready. */
    public void playUrl(String url) {
        try {
            // reset returns the player to its idle state, which setDataSource requires after an
            // earlier load.
            player.reset();
            player.setDataSource(url);
            // Returns at once; onPrepared starts playback when the data is ready.
            player.prepareAsync();
        } catch (Exception e) {
            onStateStopPlayChange();
            Toast.makeText(playBtn.getContext(), playBtn.getContext().getString(R.string.course_audio_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void play() {
        try {
            player.start();
        } catch (IllegalStateException e) {
            // start is not allowed before preparation; the button and the tick are then left
            // unchanged.
            return;
        }
        playBtn.setImageResource(R.drawable.course_pause);
        // Removing the tick first keeps a repeated play from running two tick loops.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        handler.removeCallbacks(tick);
        try {
            player.pause();
        } catch (IllegalStateException e) {
            // not playing
        }
        playBtn.setImageResource(R.drawable.course_play);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // not started
        }
    }

    /** The bar goes back to its stopped look: play button, nothing played. */
    public void onStateStopPlayChange() {
        handler.removeCallbacks(tick);
        playBtn.setImageResource(R.drawable.course_play);
        seekBar.setProgress(0);
        hasTime.setText(Utils.formatTime(0));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Duration is in milliseconds and formatTime gets whole seconds, e.g. 125400 gives 125.
        allTime.setText(Utils.formatTime(mp.getDuration() / 1000));
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onStateStopPlayChange();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onStateStopPlayChange();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void showProgress() {
        int duration = player.getDuration();
        // Guards the division, since before preparation the duration is not positive.
        if (duration > 0) {
            int position = player.getCurrentPosition();
            // Multiplied as a long to avoid int overflow: 30000 ms of 120000 ms on a bar with max
            // 100 gives 25.
            seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
            hasTime.setText(Utils.formatTime(position / 1000));
        }
    }
}
