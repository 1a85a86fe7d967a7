/*
 * Turns a user's drag on a seek bar into a position in milliseconds and seeks the Player's
 * MediaPlayer there only when the drag ends.
 */
package com.sylefen.saas_reconfiguration.modules.examination;

import android.widget.SeekBar;

/**
 * Seeking in a question's audio: the position dragged to is applied when the finger lifts.
 */
public class SeekBarEvent implements SeekBar.OnSeekBarChangeListener {

    private final Player player;
    private int position;

    public SeekBarEvent(Player player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as Player's tick, is ignored; a max of 0 would divide by
        // zero.
        if (fromUser && seekBar.getMax() > 0) {
            // The long product avoids overflow: a duration of 120000 ms with progress 25 of 100
            // gives 30000.
            position = (int) ((long) player.player.getDuration() * progress / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            player.player.seekTo(position);
        } catch (IllegalStateException e) {
            // nothing loaded yet
        }
    }
}
