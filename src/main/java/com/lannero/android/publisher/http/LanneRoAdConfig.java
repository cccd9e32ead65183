package com.lannero.android.publisher.http;

/**
 * An ads configuration
 * 
 */
public class LanneRoAdConfig {

	/**
	 * number of ads to display.
	 */
	private String mAdNumber;

	/**
	 * rotation period of the ads
	 */
	private String mRotationPeriod;

	/**
	 * delay before displaying the closing button
	 */
	private String mClosingBtnDelay;

	/**
	 * Background color.
	 */
	private String mBackground;
	
	/**
	 * Type.
	 */
	private String mType;

	/**
	 * Every value is kept as the raw string from the response; callers parse numbers such as the
	 * rotation period themselves.
	 */
	public String getmAdNumber() {
		return mAdNumber;
	}

	public void setmAdNumber(String mAdNumber) {
		this.mAdNumber = mAdNumber;
	}

	/**
	 * Holds whatever the server sent, or the parser's default when the key was present but null;
	 * stays null when the key was absent.
	 */
	public String getmRotationPeriod() {
		return mRotationPeriod;
	}

	public void setmRotationPeriod(String mRotationPeriod) {
		this.mRotationPeriod = mRotationPeriod;
	}

	public String getmClosingBtnDelay() {
		return mClosingBtnDelay;
	}

	public void setmClosingBtnDelay(String mClosingBtnDelay) {
		this.mClosingBtnDelay = mClosingBtnDelay;
	}

	public String getmBackground() {
		return mBackground;
	}

	public void setmBackground(String mBackground) {
		this.mBackground = mBackground;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}
}
