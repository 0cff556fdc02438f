package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

/**
 * Stand-in for the Umeng share SDK's share builder, which no registry serves. open() and share()
 * hand the text, title and link to Android's own share sheet (an ACTION_SEND chooser started from
 * the activity), which does the sharing, and then tell the listener onResult(MORE); if no sheet
 * can be shown the listener gets onError. The sheet lists every app that can send text, so the
 * display list is not used; the image is not sent (text only).
 */
public class ShareAction {
	private Activity activity;
	private String text, title, targetUrl;
	private UMImage image;
	private UMVideo video;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	public ShareAction withMedia(UMVideo video) {
		this.video = video;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		open();
	}

	public void open() {
		// The text, then the link (the target link, else the video's) on its own line.
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		String link = targetUrl != null ? targetUrl : video != null ? video.toUrl() : null;
		if (link != null) {
			body.append(body.length() > 0 ? "\n" : "").append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		try {
			activity.startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(SHARE_MEDIA.MORE, e);
			}
			return;
		}
		if (listener != null) {
			listener.onResult(SHARE_MEDIA.MORE);
		}
	}
}
