/*
 * Holds a low-pass cutoff and resonance, starting at 5000 hz and 1.0, each read and written as a
 * plain float with no range check.
 */
package com.qualavel.entity;

public class FmodDspLowPassEntity {
	/**
	 * Low-pass cutoff frequency in hz.
	 */
	private float lowPassCutoff = 5000;
	/**
	 * Low-pass resonance Q value.
	 */
	private float lowPassResonance = 1.0f;
	public float getLowPassCutoff() {
		return lowPassCutoff;
	}
	public float getLowPassResonance() {
		return lowPassResonance;
	}
	public void setLowPassCutoff(float lowPassCutoff) {
		this.lowPassCutoff = lowPassCutoff;
	}
	public void setLowPassResonance(float lowPassResonance) {
		this.lowPassResonance = lowPassResonance;
	}
}
