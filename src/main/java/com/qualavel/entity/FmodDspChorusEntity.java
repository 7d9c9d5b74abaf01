package com.qualavel.entity;

/**
 * Plain holder for chorus settings. The setters store any value unchecked, so range limits must be
 * enforced wherever these settings are applied.
 */
public class FmodDspChorusEntity {
	/**
	 * Volume of original signal to pass to output.
	 */
	private float chorusMix = 50f;
	/**
	 * Chorus modulation rate in hz.
	 */
	private float chorusRate = 0.80f;
	/**
	 * Chorus modulation depth.
	 */
	private float chorusDepth = 3.0f;
	public float getChorusDepth() {
		return chorusDepth;
	}
	public float getChorusMix() {
		return chorusMix;
	}
	public float getChorusRate() {
		return chorusRate;
	}
	public void setChorusDepth(float chorusDepth) {
		this.chorusDepth = chorusDepth;
	}
	public void setChorusMix(float chorusMix) {
		this.chorusMix = chorusMix;
	}
	public void setChorusRate(float chorusRate) {
		this.chorusRate = chorusRate;
	}
}
