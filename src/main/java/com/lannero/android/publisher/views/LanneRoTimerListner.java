package com.lannero.android.publisher.views;

/**
 * Receives a delay for starting a timer.
 */
public interface LanneRoTimerListner {

	/**
	 * Starts a timer with the given delay
	 * @param delay
	 */
	void startTimer(long delay);

}
