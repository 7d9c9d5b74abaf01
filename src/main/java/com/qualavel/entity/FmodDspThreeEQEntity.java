package com.qualavel.entity;

/**
 * All three gains start at 0 dB, giving a flat response by default, with bands split at 400 Hz and
 * 4000 Hz.
 */
public class FmodDspThreeEQEntity {

	/**
	 * Low frequency gain in dB.
	 */
	private float threeEQLowGain = 0.0f;

	/**
	 * Mid frequency gain in dB.
	 */
	private float threeEQMidGain = 0.0f;

	/**
	 * High frequency gain in dB.
	 */
	private float threeEQHighGain = 0.0f;

	/**
	 * Cutoff frequency between low and mid frequencies in hz.
	 */
	private float threeEQLowCrossOver = 400f;

	/**
	 * Cutoff frequency between mid and high frequencies in hz.
	 */
	private float threeEQHighCrossOver = 4000f;

	/**
	 * Crossover slope.
	 */
	private float threeEQCrossOverSlope = 1.0f;
	public float getThreeEQCrossOverSlope() {
		return threeEQCrossOverSlope;
	}
	public float getThreeEQHighCrossOver() {
		return threeEQHighCrossOver;
	}
	public float getThreeEQHighGain() {
		return threeEQHighGain;
	}
	public float getThreeEQLowCrossOver() {
		return threeEQLowCrossOver;
	}
	public float getThreeEQLowGain() {
		return threeEQLowGain;
	}
	public float getThreeEQMidGain() {
		return threeEQMidGain;
	}
	public void setThreeEQCrossOverSlope(float threeEQCrossOverSlope) {
		this.threeEQCrossOverSlope = threeEQCrossOverSlope;
	}
	/**
	 * Nothing here keeps the high crossover above the low one. Callers changing both crossovers
	 * must keep that order themselves, or the mid band has no valid range.
	 */
	public void setThreeEQHighCrossOver(float threeEQHighCrossOver) {
		this.threeEQHighCrossOver = threeEQHighCrossOver;
	}
	public void setThreeEQHighGain(float threeEQHighGain) {
		this.threeEQHighGain = threeEQHighGain;
	}
	public void setThreeEQLowCrossOver(float threeEQLowCrossOver) {
		this.threeEQLowCrossOver = threeEQLowCrossOver;
	}
	public void setThreeEQLowGain(float threeEQLowGain) {
		this.threeEQLowGain = threeEQLowGain;
	}
	public void setThreeEQMidGain(float threeEQMidGain) {
		this.threeEQMidGain = threeEQMidGain;
	}
}
