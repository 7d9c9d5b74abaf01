/*
 * Holds three flanger settings (mix, depth and rate) whose defaults 70, 0.5 and 7.0 the
 * no-argument constructor keeps and the three-argument constructor replaces.
 */
package com.qualavel.entity;

public class FmodDspFlangeEntity {
	/** 
	 * Volume of original signal to pass to output.
	 */
	private float flangeMix = 70f;
	/**
	 * Flanger modulation depth.
	 */
	private float flangeDepth = 0.50f;
	/**
	 * Flanger modulation rate in hz.
	 */
	private float flangeRate = 7.0f;
	public FmodDspFlangeEntity() {
		super();
	}
	/**
	 * Arguments go in the order mix, depth, rate; since all three are floats, a swapped order
	 * still compiles.
	 */
	public FmodDspFlangeEntity(float flangeMix, float flangeDepth,
			float flangeRate) {
		super();
		this.flangeMix = flangeMix;
		this.flangeDepth = flangeDepth;
		this.flangeRate = flangeRate;
	}
	public float getFlangeDepth() {
		return flangeDepth;
	}
	public float getFlangeMix() {
		return flangeMix;
	}
	public float getFlangeRate() {
		return flangeRate;
	}
	public void setFlangeDepth(float flangeDepth) {
		this.flangeDepth = flangeDepth;
	}
	/**
	 * No range is checked, so any float is stored.
	 */
	public void setFlangeMix(float flangeMix) {
		this.flangeMix = flangeMix;
	}
	public void setFlangeRate(float flangeRate) {
		this.flangeRate = flangeRate;
	}
}
