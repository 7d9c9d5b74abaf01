package com.qualavel.entity;

/**
 * Holder for echo settings. Dry and wet levels both start at 0, while delay starts at 500 and
 * feedback at 50. Setters apply no range checks.
 */
public class FmodDspEchoEntity {
	/**
	 * Echo delay in ms.
	 */
	private float echoDelay = 500;
	/**
	 * Echo decay per delay in percent.
	 */
	private float echoFeedback = 50;
	
	/**
	 * Original sound volume.
	 */
	private float echoDryLevel = 0;
	
	/**
	 * Volume of echo signal to pass to output.
	 */
	private float echoWetLevel = 0;
	public float getEchoDelay() {
		return echoDelay;
	}
	public float getEchoDryLevel() {
		return echoDryLevel;
	}
	public float getEchoFeedback() {
		return echoFeedback;
	}
	public float getEchoWetLevel() {
		return echoWetLevel;
	}
	public void setEchoDelay(float echoDelay) {
		this.echoDelay = echoDelay;
	}
	public void setEchoDryLevel(float echoDryLevel) {
		this.echoDryLevel = echoDryLevel;
	}
	public void setEchoFeedback(float echoFeedback) {
		this.echoFeedback = echoFeedback;
	}
	public void setEchoWetLevel(float echoWetLevel) {
		this.echoWetLevel = echoWetLevel;
	}
}
