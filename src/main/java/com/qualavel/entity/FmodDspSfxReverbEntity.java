/*
 * Holds thirteen reverb settings as floats, covering decay, reflection delays, frequency shaping,
 * density and output levels. Each field has a default, so an object built with the no-argument
 * constructor is usable as is. The twelve-argument constructor replaces every value except the dry
 * level, which only its setter can change. No getter or setter checks, converts or links values:
 * each reads or writes exactly one field.
 */
package com.qualavel.entity;

public class FmodDspSfxReverbEntity {
	/**
	 * Reverberation decay time in ms.
	 */
	private float sfxReverbDecayTime = 3900f;
	/**
	 * Initial reflection delay time in ms.
	 */
	private float sfxReverbEarlyDelay =20;
	/**
	 * Late reverberation delay time relative to initial reflection.
	 */
	private float sfxReverbLateDelay = 29f;
	/**
	 * Reference high frequency in hz.
	 */
	private float sfxReverbHFReference = 5000.0f;
	/**
	 * High-frequency to mid-frequency decay time ratio.
	 */
	private float sfxReverbHFDecayRatio = 70.0f;
	/**
	 * Value that controls the echo density in the late reverberation decay.
	 */
	private float sfxReverbDiffusion = 100.0f;
	/**
	 * Value that controls the modal density in the late reverberation decay.
	 */
	private float sfxReverbDensity = 100.0f;
	/**
	 * Reference low frequency in hz.
	 */
	private float sfxReverbLowshelfFrequency = 250.0f;
	/**
	 * Relative room effect level at low frequencies.
	 */
	private float sfxReverbLowshelfGain = 0.0f;
	/**
	 * High cut frequency in hz.
	 */
	private float sfxReverbHighCut = 5650f;
	/**
	 * Mix of early reflections and late reverberation.
	 */
	private float sfxReverbEarlyLateMix = 80f;
	/**
	 * Room effect level in dB.
	 */
	private float sfxReverbWetLevel = -9.8f;
	/**
	 * Original sound volume in dB.
	 */
	private float sfxReverbDryLevel = 0;
	/**
	 * Keeps every default: decay 3900 ms, early delay 20 ms, late delay 29, HF reference 5000 hz,
	 * HF ratio 70, diffusion 100, density 100, low shelf 250 hz at gain 0, high cut 5650 hz,
	 * early/late mix 80, wet -9.8 dB and dry 0 dB.
	 */
	public FmodDspSfxReverbEntity() {
		super();
	}
	/**
	 * Takes the values in field declaration order, leaving out the dry level, which stays at 0 dB.
	 * Because every parameter is a float, passing two values in swapped order compiles without
	 * error, so a caller must match this order exactly.
	 */
	public FmodDspSfxReverbEntity(float sfxReverbDecayTime,
			float sfxReverbEarlyDelay, float sfxReverbLateDelay,
			float sfxReverbHFReference, float sfxReverbHFDecayRatio,
			float sfxReverbDiffusion, float sfxReverbDensity,
			float sfxReverbLowshelfFrequency, float sfxReverbLowshelfGain,
			float sfxReverbHighCut, float sfxReverbEarlyLateMix,
			float sfxReverbWetLevel) {
		super();
		// Each assignment mirrors its parameter position, so adding a field means updating the
		// parameter list and this block together.
		this.sfxReverbDecayTime = sfxReverbDecayTime;
		this.sfxReverbEarlyDelay = sfxReverbEarlyDelay;
		this.sfxReverbLateDelay = sfxReverbLateDelay;
		this.sfxReverbHFReference = sfxReverbHFReference;
		this.sfxReverbHFDecayRatio = sfxReverbHFDecayRatio;
		this.sfxReverbDiffusion = sfxReverbDiffusion;
		this.sfxReverbDensity = sfxReverbDensity;
		this.sfxReverbLowshelfFrequency = sfxReverbLowshelfFrequency;
		this.sfxReverbLowshelfGain = sfxReverbLowshelfGain;
		this.sfxReverbHighCut = sfxReverbHighCut;
		this.sfxReverbEarlyLateMix = sfxReverbEarlyLateMix;
		this.sfxReverbWetLevel = sfxReverbWetLevel;
	}
	/**
	 * Getters and setters are listed alphabetically, not in field order, so their order here says
	 * nothing about the constructor's argument order.
	 */
	public float getSfxReverbDecayTime() {
		return sfxReverbDecayTime;
	}
	public float getSfxReverbDensity() {
		return sfxReverbDensity;
	}
	public float getSfxReverbDiffusion() {
		return sfxReverbDiffusion;
	}
	public float getSfxReverbDryLevel() {
		return sfxReverbDryLevel;
	}
	public float getSfxReverbEarlyDelay() {
		return sfxReverbEarlyDelay;
	}
	public float getSfxReverbEarlyLateMix() {
		return sfxReverbEarlyLateMix;
	}
	public float getSfxReverbHFDecayRatio() {
		return sfxReverbHFDecayRatio;
	}
	public float getSfxReverbHFReference() {
		return sfxReverbHFReference;
	}
	public float getSfxReverbHighCut() {
		return sfxReverbHighCut;
	}
	public float getSfxReverbLateDelay() {
		return sfxReverbLateDelay;
	}
	public float getSfxReverbLowshelfFrequency() {
		return sfxReverbLowshelfFrequency;
	}
	public float getSfxReverbLowshelfGain() {
		return sfxReverbLowshelfGain;
	}
	public float getSfxReverbWetLevel() {
		return sfxReverbWetLevel;
	}
	public void setSfxReverbDecayTime(float sfxReverbDecayTime) {
		this.sfxReverbDecayTime = sfxReverbDecayTime;
	}
	public void setSfxReverbDensity(float sfxReverbDensity) {
		this.sfxReverbDensity = sfxReverbDensity;
	}
	public void setSfxReverbDiffusion(float sfxReverbDiffusion) {
		this.sfxReverbDiffusion = sfxReverbDiffusion;
	}
	/**
	 * Only this setter can change the dry level after construction, because neither constructor
	 * takes it.
	 */
	public void setSfxReverbDryLevel(float sfxReverbDryLevel) {
		this.sfxReverbDryLevel = sfxReverbDryLevel;
	}
	public void setSfxReverbEarlyDelay(float sfxReverbEarlyDelay) {
		this.sfxReverbEarlyDelay = sfxReverbEarlyDelay;
	}
	public void setSfxReverbEarlyLateMix(float sfxReverbEarlyLateMix) {
		this.sfxReverbEarlyLateMix = sfxReverbEarlyLateMix;
	}
	public void setSfxReverbHFDecayRatio(float sfxReverbHFDecayRatio) {
		this.sfxReverbHFDecayRatio = sfxReverbHFDecayRatio;
	}
	public void setSfxReverbHFReference(float sfxReverbHFReference) {
		this.sfxReverbHFReference = sfxReverbHFReference;
	}
	public void setSfxReverbHighCut(float sfxReverbHighCut) {
		this.sfxReverbHighCut = sfxReverbHighCut;
	}
	public void setSfxReverbLateDelay(float sfxReverbLateDelay) {
		this.sfxReverbLateDelay = sfxReverbLateDelay;
	}
	public void setSfxReverbLowshelfFrequency(float sfxReverbLowshelfFrequency) {
		this.sfxReverbLowshelfFrequency = sfxReverbLowshelfFrequency;
	}
	public void setSfxReverbLowshelfGain(float sfxReverbLowshelfGain) {
		this.sfxReverbLowshelfGain = sfxReverbLowshelfGain;
	}
	/**
	 * Wet and dry levels are both in dB, so with the defaults of -9.8 and 0 the room effect sits
	 * 9.8 dB below the original sound.
	 */
	public void setSfxReverbWetLevel(float sfxReverbWetLevel) {
		this.sfxReverbWetLevel = sfxReverbWetLevel;
	}
}
