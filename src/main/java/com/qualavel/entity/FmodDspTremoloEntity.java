/*
 * Holds eight tremolo LFO settings in primitive float fields, while its getters return and its
 * setters take boxed Float values. The no-argument constructor keeps the defaults, and the
 * eight-argument constructor replaces all of them. No value is checked against a range.
 */
package com.qualavel.entity;

public class FmodDspTremoloEntity {

	/**
	 * LFO frequency in Hertz.
	 */
	private float tremoloFrequency = 6f;
	/**
	 * Tremolo depth.
	 */
	private float tremoloDepth = 0.5f;
	/**
	 * LFO shape morph between triangle and sine.
	 */
	private float tremoloShape = 0.55f;
	/**
	 * Time-skewing of the LFO cycle.
	 */
	private float tremoloSkew = -0.5f;
	/**
	 * LFO on time.
	 */
	private float tremoloDuty = 0.5f;
	/**
	 * Rectangular-ness of the LFO shape.
	 */
	private float tremoloSquare = 0.8f;

	/**
	 * Instantaneous LFO phase.
	 */
	private float tremoloPhase = 0.8f;
	/**
	 * Rotation / auto-pan effect.
	 */
	private float tremoloSpread = 0.0f;
	/**
	 * Keeps the defaults: frequency 6 hz, depth 0.5, shape 0.55, skew -0.5, duty 0.5, square 0.8,
	 * phase 0.8 and spread 0.
	 */
	public FmodDspTremoloEntity() {
		super();
	}
	/**
	 * Arguments follow field order: frequency, depth, shape, skew, duty, square, phase, spread.
	 * All are floats, so a swapped pair still compiles.
	 */
	public FmodDspTremoloEntity(float tremoloFrequency, float tremoloDepth,
			float tremoloShape, float tremoloSkew, float tremoloDuty,
			float tremoloSquare, float tremoloPhase, float tremoloSpread) {
		super();
		this.tremoloFrequency = tremoloFrequency;
		this.tremoloDepth = tremoloDepth;
		this.tremoloShape = tremoloShape;
		this.tremoloSkew = tremoloSkew;
		this.tremoloDuty = tremoloDuty;
		this.tremoloSquare = tremoloSquare;
		this.tremoloPhase = tremoloPhase;
		this.tremoloSpread = tremoloSpread;
	}
	/**
	 * Each getter autoboxes the stored float into a Float, so it never returns null.
	 */
	public Float getTremoloDepth() {
		return tremoloDepth;
	}
	public Float getTremoloDuty() {
		return tremoloDuty;
	}
	public Float getTremoloFrequency() {
		return tremoloFrequency;
	}
	public Float getTremoloPhase() {
		return tremoloPhase;
	}
	public Float getTremoloShape() {
		return tremoloShape;
	}
	public Float getTremoloSkew() {
		return tremoloSkew;
	}
	public Float getTremoloSpread() {
		return tremoloSpread;
	}
	public Float getTremoloSquare() {
		return tremoloSquare;
	}
	/**
	 * Each setter unboxes its Float into the primitive field, so passing null throws a
	 * NullPointerException and leaves the old value in place.
	 */
	public void setTremoloDepth(Float depth) {
		this.tremoloDepth = depth;
	}
	public void setTremoloDuty(Float duty) {
		this.tremoloDuty = duty;
	}
	public void setTremoloFrequency(Float frequency) {
		this.tremoloFrequency = frequency;
	}
	public void setTremoloPhase(Float phase) {
		this.tremoloPhase = phase;
	}
	public void setTremoloShape(Float shape) {
		this.tremoloShape = shape;
	}
	public void setTremoloSkew(Float skew) {
		this.tremoloSkew = skew;
	}
	public void setTremoloSpread(Float spread) {
		this.tremoloSpread = spread;
	}
	public void setTremoloSquare(Float square) {
		this.tremoloSquare = square;
	}
}
