/*
 * Holds a pitch ratio and an FFT window size, defaulting to 1.0 and 1024.
 */
package com.qualavel.entity;

public class FmodDspPitchShiftEntity {
	/**
	 * Pitch value. 1.0 leaves the pitch unchanged.
	 */
	private float pitchShiftPitch = 1f;
	/**
	 * FFT window size.
	 */
	private float pitchShiftFftSize = 1024.0f;
	public FmodDspPitchShiftEntity() {
		super();
	}

	/**
	 * Sets only the pitch; the FFT size stays at 1024 unless its own setter is called.
	 */
	public FmodDspPitchShiftEntity(float pitchShiftPitch) {
		super();
		this.pitchShiftPitch = pitchShiftPitch;
	}

	public float getPitchShiftFftSize() {
		return pitchShiftFftSize;
	}

	public float getPitchShiftPitch() {
		return pitchShiftPitch;
	}

	/**
	 * The size is kept as a float, not an int, and any value is accepted.
	 */
	public void setPitchShiftFftSize(float pitchShiftFftSize) {
		this.pitchShiftFftSize = pitchShiftFftSize;
	}

	public void setPitchShiftPitch(float pitchShiftPitch) {
		this.pitchShiftPitch = pitchShiftPitch;
	}
}
