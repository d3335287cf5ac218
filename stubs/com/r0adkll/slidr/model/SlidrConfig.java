package com.r0adkll.slidr.model;

import android.graphics.Color;

/**
 * Stand-in for the swipe-back library's configuration (the library is not served by any registry here): drag
 * sensitivity, scrim colour and its alpha at the start and end of the slide, and the fling velocity (px/s) and
 * distance (fraction of the width) past which the activity closes.
 */
public class SlidrConfig {

	private float sensitivity = 1f, scrimStartAlpha = 0.8f, scrimEndAlpha = 0f, velocityThreshold = 2400f, distanceThreshold = 0.25f;
	private int scrimColor = Color.BLACK;

	public float getSensitivity() {
		return sensitivity;
	}

	public int getScrimColor() {
		return scrimColor;
	}

	public float getScrimStartAlpha() {
		return scrimStartAlpha;
	}

	public float getScrimEndAlpha() {
		return scrimEndAlpha;
	}

	public float getVelocityThreshold() {
		return velocityThreshold;
	}

	public float getDistanceThreshold() {
		return distanceThreshold;
	}

	/** Builds a {@link SlidrConfig}; unset values keep their defaults. */
	public static class Builder {

		private final SlidrConfig c = new SlidrConfig();

		public Builder sensitivity(float v) {
			c.sensitivity = v;
			return this;
		}

		public Builder scrimColor(int v) {
			c.scrimColor = v;
			return this;
		}

		public Builder scrimStartAlpha(float v) {
			c.scrimStartAlpha = v;
			return this;
		}

		public Builder scrimEndAlpha(float v) {
			c.scrimEndAlpha = v;
			return this;
		}

		public Builder velocityThreshold(float v) {
			c.velocityThreshold = v;
			return this;
		}

		public Builder distanceThreshold(float v) {
			c.distanceThreshold = v;
			return this;
		}

		public SlidrConfig build() {
			return c;
		}
	}
}
