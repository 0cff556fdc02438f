package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's video, which no registry serves: the link to a video that goes
 * with a share. ShareAction sends its link when the share has no target link of its own.
 */
public class UMVideo {
	private String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMVideo(String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
