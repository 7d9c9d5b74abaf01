package com.qualavel.entity;

/**
 * Neither field has an initializer, so cutoff and resonance both start at 0 until set, unlike
 * FmodDspLowPassEntity.
 */
public class FmodDspITLowPassEntity {
	/**
	 * Low pass cutoff frequency in hz.
	 */
	private float ITLowPassCutoff;
	/**
	 * Low pass resonance Q value.
	 */
	private float ITLowPassResonance;
	public float getITLowPassCutoff() {
		return ITLowPassCutoff;
	}
	public float getITLowPassResonance() {
		return ITLowPassResonance;
	}
	public void setITLowPassCutoff(float cutoff) {
		ITLowPassCutoff = cutoff;
	}
	public void setITLowPassResonance(float resonance) {
		ITLowPassResonance = resonance;
	}
}
