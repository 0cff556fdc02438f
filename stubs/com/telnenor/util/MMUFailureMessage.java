package com.telnenor.util;

/**
 * Stand-in for the ad SDK's failure report, which no registry serves: why an ad request failed
 * (the platform said so, or it did not answer in time) and the message that came with it.
 */
public class MMUFailureMessage {

	public enum TYPE {
		AdPlatform_Fail, RequestTimeOut
	}

	private TYPE type;
	private String message;

	public MMUFailureMessage(TYPE type, String message) {
		this.type = type;
		this.message = message;
	}

	public TYPE getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
