/*
 * Groups one settings object per effect kind together with a playback speed, so a single object
 * can describe a whole set of effects. It only stores references: no value is checked, combined or
 * copied, and each getter returns exactly what the matching setter last stored.
 */
package com.qualavel.entity;

public class FmodDspEntity {
	/**
	 * Every effect reference starts as null, so a getter returns null for any effect whose setter
	 * was never called, and a caller must check before reading its values.
	 */
	private FmodDspChorusEntity chorusEntity;
	private FmodDspFlangeEntity flangeEntity;
	private FmodDspITEchoEntity itEchoEntity;
	private FmodDspITLowPassEntity itLowPassEntity;
	private FmodDspOscillatorEntity oscillatorEntity;
	private FmodDspPitchShiftEntity pitchShiftEntity;
	private FmodDspSfxReverbEntity sfxReverbEntity;
	/**
	 * Speed starts at 1.0f; the setter accepts any float, including zero or negative.
	 */
	private float speed = 1.0f;
	private FmodDspTremoloEntity tremoloEntity;
	public FmodDspChorusEntity getChorusEntity() {
		return chorusEntity;
	}
	public FmodDspFlangeEntity getFlangeEntity() {
		return flangeEntity;
	}
	public FmodDspITEchoEntity getItEchoEntity() {
		return itEchoEntity;
	}
	public FmodDspITLowPassEntity getItLowPassEntity() {
		return itLowPassEntity;
	}
	public FmodDspOscillatorEntity getOscillatorEntity() {
		return oscillatorEntity;
	}
	public FmodDspPitchShiftEntity getPitchShiftEntity() {
		return pitchShiftEntity;
	}
	public FmodDspSfxReverbEntity getSfxReverbEntity() {
		return sfxReverbEntity;
	}
	public float getSpeed() {
		return speed;
	}
	public FmodDspTremoloEntity getTremoloEntity() {
		return tremoloEntity;
	}
	
	/**
	 * Each effect setter stores the given object itself, so later changes made through that object
	 * show up here, and passing null clears the effect.
	 */
	public void setChorusEntity(FmodDspChorusEntity chorusEntity) {
		this.chorusEntity = chorusEntity;
	}
	public void setFlangeEntity(FmodDspFlangeEntity flangeEntity) {
		this.flangeEntity = flangeEntity;
	}
	public void setItEchoEntity(FmodDspITEchoEntity itEchoEntity) {
		this.itEchoEntity = itEchoEntity;
	}
	public void setItLowPassEntity(FmodDspITLowPassEntity itLowPassEntity) {
		this.itLowPassEntity = itLowPassEntity;
	}
	public void setOscillatorEntity(FmodDspOscillatorEntity oscillatorEntity) {
		this.oscillatorEntity = oscillatorEntity;
	}
	public void setPitchShiftEntity(FmodDspPitchShiftEntity pitchShiftEntity) {
		this.pitchShiftEntity = pitchShiftEntity;
	}
	public void setSfxReverbEntity(FmodDspSfxReverbEntity sfxReverbEntity) {
		this.sfxReverbEntity = sfxReverbEntity;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public void setTremoloEntity(FmodDspTremoloEntity tremoloEntity) {
		this.tremoloEntity = tremoloEntity;
	}
}
