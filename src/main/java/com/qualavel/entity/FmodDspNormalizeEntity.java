package com.qualavel.entity;

/**
 * Defaults are a 5000 ms fade, 0.1 threshold and 20 maximum amplification. The accessors spell it
 * ThreshHold, so the bean property name is normalizeThreshHold.
 */
public class FmodDspNormalizeEntity {
	/**
	 * Time to ramp the silence to full in ms.
	 */
	private float normalizeFadeTime = 5000f;
	/**
	 * Lower volume range threshold to ignore. Raise higher to stop amplification of very quiet signals.
	 */
	private float normalizeThreshHold = 0.1f;
	/**
	 * Maximum amplification allowed. Higher values allow more boost.
	 */
	private float normalizeMaxAmp = 20f;

	public float getNormalizeFadeTime() {
		return normalizeFadeTime;
	}

	public float getNormalizeMaxAmp() {
		return normalizeMaxAmp;
	}

	public float getNormalizeThreshHold() {
		return normalizeThreshHold;
	}

	public void setNormalizeFadeTime(float normalizeFadeTime) {
		this.normalizeFadeTime = normalizeFadeTime;
	}

	public void setNormalizeMaxAmp(float normalizeMaxAmp) {
		this.normalizeMaxAmp = normalizeMaxAmp;
	}

	public void setNormalizeThreshHold(float normalizeThreshHold) {
		this.normalizeThreshHold = normalizeThreshHold;
	}
}
