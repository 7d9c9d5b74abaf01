/*
 * Holds an oscillator waveform type and start rate; the no-argument constructor keeps type 0 and
 * 220 hz.
 */
package com.qualavel.entity;

public class FmodDspOscillatorEntity {
	/**
	 * Waveform type.
	 */
	private int oscillatorType = 0;

	/**
	 * Start frequency of oscillator in hz.
	 */
	private float oscillatorRate = 220;
	public FmodDspOscillatorEntity() {
		super();
	}

	/**
	 * The type is an int passed through unchecked; its meaning is decided wherever the value is
	 * read.
	 */
	public FmodDspOscillatorEntity(int oscillatorType, float oscillatorRate) {
		super();
		this.oscillatorType = oscillatorType;
		this.oscillatorRate = oscillatorRate;
	}

	public float getOscillatorRate() {
		return oscillatorRate;
	}

	public int getOscillatorType() {
		return oscillatorType;
	}

	public void setOscillatorRate(float oscillatorRate) {
		this.oscillatorRate = oscillatorRate;
	}

	public void setOscillatorType(int oscillatorType) {
		this.oscillatorType = oscillatorType;
	}
}
