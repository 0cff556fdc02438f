package io.vov.vitamio;

import android.media.PlaybackParams;

/**
 * Stand-in for Vitamio's media player, which no registry serves: a thin face on Android's own
 * android.media.MediaPlayer, which io.vov.vitamio.widget.VideoView drives and whose events it
 * passes on through the listener interfaces below. It adds the playback speed: set through
 * android.media.PlaybackParams while the player plays, otherwise kept and set when start() runs
 * (a speed set on a paused player would start it).
 */
public class MediaPlayer {
	private final android.media.MediaPlayer player;
	private float speed = 1f;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public void setPlaybackSpeed(float speed) {
		this.speed = speed;
		try {
			if (player.isPlaying()) {
				applySpeed();
			}
		} catch (IllegalStateException e) {
			// The player was released (stopPlayback): there is nothing to speed up.
		}
	}

	/** Starts the prepared player at the speed last set. */
	public void start() {
		player.start();
		applySpeed();
	}

	private void applySpeed() {
		try {
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		} catch (RuntimeException e) {
			// A player or decoder that cannot change speed keeps playing at normal speed.
		}
	}
}
