package com.qualavel.entity;

/**
 * Defaults are 30 wet/dry mix, 20 feedback, and equal 500 ms delays on both channels.
 */
public class FmodDspITEchoEntity {
	/**
	 * Ratio of wet (processed) signal to dry (unprocessed) signal.
	 */
	private float itEchoWetdryMix = 30;
	/**
	 * Percentage of output fed back into input.
	 */
	private float itEchoFeedback = 20;
	/**
	 * Delay for left channel in ms.
	 */
	private float itEchoLeftDelay = 500;
	/**
	 * Delay for right channel in ms.
	 */
	private float itEchoRightDelay = 500;
	public FmodDspITEchoEntity() {
		super();
	}
	/**
	 * The parameter order is mix, feedback, left delay, right delay. All four are float, so a
	 * transposed argument compiles without warning.
	 */
	public FmodDspITEchoEntity(float itEchoWetdryMix, float itEchoFeedback,
			float itEchoLeftDelay, float itEchoRightDelay) {
		super();
		this.itEchoWetdryMix = itEchoWetdryMix;
		this.itEchoFeedback = itEchoFeedback;
		this.itEchoLeftDelay = itEchoLeftDelay;
		this.itEchoRightDelay = itEchoRightDelay;
	}
	public float getItEchoFeedback() {
		return itEchoFeedback;
	}
	public float getItEchoLeftDelay() {
		return itEchoLeftDelay;
	}
	public float getItEchoRightDelay() {
		return itEchoRightDelay;
	}
	public float getItEchoWetdryMix() {
		return itEchoWetdryMix;
	}
	public void setItEchoFeedback(float itEchoFeedback) {
		this.itEchoFeedback = itEchoFeedback;
	}
	/**
	 * Left and right delays are independent; setting one leaves the other unchanged.
	 */
	public void setItEchoLeftDelay(float itEchoLeftDelay) {
		this.itEchoLeftDelay = itEchoLeftDelay;
	}
	public void setItEchoRightDelay(float itEchoRightDelay) {
		this.itEchoRightDelay = itEchoRightDelay;
	}
	public void setItEchoWetdryMix(float itEchoWetdryMix) {
		this.itEchoWetdryMix = itEchoWetdryMix;
	}
}
