package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's video view, which no registry serves: a SurfaceView (like Android's own
 * VideoView) that plays through Android's own android.media.MediaPlayer. Positions are long
 * milliseconds. One player lives from the first setVideoPath to stopPlayback; each new path resets
 * it, so the io.vov.vitamio.MediaPlayer handed to onPrepared stays valid across videos. Android's
 * prepared, completion, error, info and buffering events reach the listeners set here. start()
 * before the video is prepared starts it once prepared. The view fills the box its layout gives
 * it (the "stretch" layout, 2, the only one callers ask for).
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	private android.media.MediaPlayer player;
	private MediaPlayer face;
	private SurfaceHolder surface;
	private boolean prepared, startWhenPrepared;
	private int bufferPercent;
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdate;
	private MediaPlayer.OnErrorListener onError;
	private MediaPlayer.OnInfoListener onInfo;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		if (player == null) {
			player = new android.media.MediaPlayer();
			face = new MediaPlayer(player);
			Relay relay = new Relay();
			player.setOnPreparedListener(relay);
			player.setOnCompletionListener(relay);
			player.setOnBufferingUpdateListener(relay);
			player.setOnErrorListener(relay);
			player.setOnInfoListener(relay);
		}
		prepared = false;
		startWhenPrepared = false;
		bufferPercent = 0;
		try {
			player.reset();
			player.setDataSource(getContext(), uri);
			if (surface != null) {
				player.setDisplay(surface);
			}
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("VideoView", "cannot open " + uri, e);
			if (onError != null) {
				onError.onError(face, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	public void start() {
		if (prepared) {
			face.start();
		} else {
			startWhenPrepared = true;
		}
	}

	public void pause() {
		startWhenPrepared = false;
		if (isPlaying()) {
			player.pause();
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public void seekTo(long msec) {
		if (prepared) {
			player.seekTo((int) msec);
		}
	}

	public long getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	/** The length in milliseconds, or -1 before the video is prepared. */
	public long getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	public int getBufferPercentage() {
		return player != null ? bufferPercent : 0;
	}

	public void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
			face = null;
		}
		prepared = false;
		startWhenPrepared = false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdate = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfo = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}

	/** Passes Android's player events on to the Vitamio-style listeners. */
	private class Relay implements android.media.MediaPlayer.OnPreparedListener,
			android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnBufferingUpdateListener,
			android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnInfoListener {

		@Override
		public void onPrepared(android.media.MediaPlayer mp) {
			prepared = true;
			if (onPrepared != null) {
				onPrepared.onPrepared(face);
			}
			if (startWhenPrepared && player != null && !player.isPlaying()) {
				start();
			}
		}

		@Override
		public void onCompletion(android.media.MediaPlayer mp) {
			if (onCompletion != null) {
				onCompletion.onCompletion(face);
			}
		}

		@Override
		public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
			bufferPercent = percent;
			if (onBufferingUpdate != null) {
				onBufferingUpdate.onBufferingUpdate(face, percent);
			}
		}

		@Override
		public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
			prepared = false;
			return onError != null && onError.onError(face, what, extra);
		}

		@Override
		public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
			return onInfo != null && onInfo.onInfo(face, what, extra);
		}
	}
}
