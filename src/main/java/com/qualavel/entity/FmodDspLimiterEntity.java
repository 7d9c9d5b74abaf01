package com.qualavel.entity;

/**
 * Defaults are a 10 ms release, 0 ceiling, 0 maximizer gain and limit mode (false).
 */
public class FmodDspLimiterEntity {
	/**
	 * Release time in ms until gain returns to 0dB.
	 */
	private float limiterReleasetime = 10f;
	/**
	 * Maximum level allowed for signal output.
	 */
	private float limiterCeiling = 0;
	
	/**
	 * Amount of gain applied before limiting occurs.
	 */
	private float limiterMaximizerGain = 0;
	/**
	 * true = maximize the output by normalizing the loudest peaks and applying the maximizer gain, false = limit the output.
	 */
	private boolean limiterMode = false;
	public float getLimiterCeiling() {
		return limiterCeiling;
	}
	public float getLimiterMaximizerGain() {
		return limiterMaximizerGain;
	}
	public float getLimiterReleasetime() {
		return limiterReleasetime;
	}
	public boolean isLimiterMode() {
		return limiterMode;
	}
	/**
	 * Ceiling and maximizer gain are stored as given, with no unit conversion or range check.
	 */
	public void setLimiterCeiling(float limiterCeiling) {
		this.limiterCeiling = limiterCeiling;
	}
	public void setLimiterMaximizerGain(float limiterMaximizerGain) {
		this.limiterMaximizerGain = limiterMaximizerGain;
	}
	/**
	 * The mode only selects behaviour; setting it leaves the gain and ceiling untouched.
	 */
	public void setLimiterMode(boolean limiterMode) {
		this.limiterMode = limiterMode;
	}
	public void setLimiterReleasetime(float limiterReleasetime) {
		this.limiterReleasetime = limiterReleasetime;
	}
}
